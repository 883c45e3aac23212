package com.gallazo.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers for the car photo upload.
 */
public class DataUtil {

    /** Longest side, in pixels, of a scaled-down image. */
    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * The file path behind a picked image's content Uri; a file Uri (no provider) gives its own
     * path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Decodes the image at sourcePath shrunk by a power of two until its longest side is at most
     * MAX_IMAGE_SIDE, and writes it as a JPEG to destinationPath (which may be the same file).
     */
    public static void scaleDownImage(String sourcePath, String destinationPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);

        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);

        FileOutputStream outputStream = new FileOutputStream(destinationPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        } finally {
            outputStream.close();
            bitmap.recycle();
        }
    }
}
