/*
 * Shows one of the user's cars, read from shared RawData, and lets the user sell it, buy an AMC,
 * replace its photo or delete it. A new photo goes from takePhoto's chooser to onActivityResult,
 * which hands the chosen image and the capture file path to DataUtil.scaleDownImage;
 * refreshLayoutImage then shows that file and starts UploadMultipart, whose image name goes to
 * updateUserCarStatusAPICall with status 1. Deleting runs through deleteCar's confirmation, clears
 * the temporary cart first via deleteTempCart when the car is the default one, then calls
 * updateUserCarStatusAPICall with status 0. One ProgressDialog is shared by every network step and
 * is shown and dismissed by different methods, and lastCaptureRequestUri must be set by takePhoto
 * before a result is handled.
 */
package com.gallazo.navicaranausers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.connection.MultipartUtility;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.DataUtil;
import com.gallazo.data.MyCarsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarDetailsActivity extends AppCompatActivity {

    /**
     * Index of this car in RawData's car list, from the "carPosition" extra, or -1 when the extra
     * is absent; used to remove the car after deletion and to store the uploaded image name.
     */
    int carPosition;
    MyCarsDataModel carsDetailDataModel;
    DateFormat sdfOnlyYear;
    TextView txtvCarManufacturer, txtvCarModel, txtvcarYear, txtvCarFuelType, txtvCarRegisterNo;
    Button btnSellCar, btnBuyAMC;
    Context context;
    /**
     * Passed as the "FromActivity" extra when SellCarFormActivity is opened from this screen.
     */
    public static int MY_CAR_DETAILS = 130;
    FloatingActionButton fabEdit;
    /**
     * Request code for the image chooser; onActivityResult only reacts to results carrying this
     * code.
     */
    static final int REQUEST_IMAGE_CAPTURE = 3;
    ImageView imgvMyCar;
    /**
     * One dialog shared by the upload and both API calls, so whichever step finishes last is the
     * one that dismisses it.
     */
    ProgressDialog progress;
    RequestQueue queue;
    AppPreferenceData appPreferenceData;
    /**
     * Set in refreshLayoutImage to the capture file and handed to UploadMultipart.
     */
    File imgFile = null;
    /**
     * File Uri of the empty image file made in takePhoto; used as EXTRA_OUTPUT for the camera and
     * as the destination path when the result is scaled, so every result path depends on it being
     * set.
     */
    Uri lastCaptureRequestUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_my_car_details);
        this.setTitle(getString(R.string.my_car_details));

        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // -1 marks a missing extra.
        carPosition = getIntent().getIntExtra("carPosition", -1);

        appPreferenceData = new AppPreferenceData(context);

        // init must run first because addData reads the model and the views that init assigns.
        init();
        addData();
    }

    private void init() {
        progress = new ProgressDialog(context);
        // One Volley queue for this activity, reused by deleteTempCart and
        // updateUserCarStatusAPICall.
        queue = Volley.newRequestQueue(context);

        // The car comes from shared RawData, not from the intent, so it must be set before this
        // activity starts.
        carsDetailDataModel = RawData.getMyCarsDetailDataModel();

        // Only the year is shown.
        sdfOnlyYear = new SimpleDateFormat("yyyy");

        txtvCarManufacturer = (TextView) findViewById(R.id.txtv_car_detail_manufacturer);
        txtvCarModel = (TextView) findViewById(R.id.txtv_car_detail_model);
        txtvcarYear = (TextView) findViewById(R.id.txtv_car_detail_manufacturer_year);
        txtvCarFuelType = (TextView) findViewById(R.id.txtv_car_detail_fuel);
        txtvCarRegisterNo = (TextView) findViewById(R.id.txtv_car_detail_reg_no);

        imgvMyCar = (ImageView) findViewById(R.id.imgv_car_details_my_car);

        btnSellCar = (Button) findViewById(R.id.btn_car_details_sell_car);
        btnBuyAMC = (Button) findViewById(R.id.btn_car_details_buy_amc);

        fabEdit = (FloatingActionButton) findViewById(R.id.fab_my_car_details);


        // addData disables this button when the car is already for sale, so the form only opens
        // for cars not on sale.
        btnSellCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sellCar = new Intent(context, SellCarFormActivity.class);
                sellCar.putExtra("FromActivity", MY_CAR_DETAILS);
                startActivity(sellCar);
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });

        btnBuyAMC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A car that is on sale needs a confirmation before the AMC list opens; otherwise
                // the list opens at once, with the same "initMyCar" false extra in both paths.
                if (carsDetailDataModel.isSelling()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getString(R.string.car_is_on_sale_want_to_buy_amc));
                    alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent amcList = new Intent(context, AMCListActivity.class);
                            amcList.putExtra("initMyCar", false);
                            startActivity(amcList);
                            overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                        }
                    });
                    // A null listener makes "No" just close the dialog.
                    alertDialog.setNegativeButton(getString(R.string.no), null);
                    alertDialog.create().show();
                } else {
                    Intent amcList = new Intent(context, AMCListActivity.class);
                    amcList.putExtra("initMyCar", false);
                    startActivity(amcList);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            }
        });

        // Storage permissions are requested only when neither READ nor WRITE is granted; if either
        // one is granted, takePhoto runs at once.
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // update image
                if ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {


                    // No explanation needed, we can request the permission.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MyCarDetailsActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        // The request code must match the case in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(MyCarDetailsActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, RawData.MY_PERMISSIONS_REQUEST_READ_WRITE_STORAGE);
                    } else {
                        // Both branches make the same request, so the rationale check does not
                        // change what happens.
                        ActivityCompat.requestPermissions(MyCarDetailsActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, RawData.MY_PERMISSIONS_REQUEST_READ_WRITE_STORAGE);
                    }
                } else {
                    takePhoto();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the storage request code is handled; results for any other code are ignored.
            case RawData.MY_PERMISSIONS_REQUEST_READ_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only the first result, READ_EXTERNAL_STORAGE, decides whether the photo flow
                    // starts.
                    takePhoto();
                } else {

                    // On denial the user is only told to accept; the flow starts again from the
                    // edit button.
                    Toast.makeText(context, getString(R.string.accept_permission), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private void addData() {
        // With no model in RawData the screen keeps its layout defaults and nothing is filled in.
        if (carsDetailDataModel != null) {

            // The purchase date is taken as epoch milliseconds; for example 1500000000000 is
            // formatted by sdfOnlyYear as "2017".
            Date regDate = new Date(carsDetailDataModel.getDateOfPurchase());
            String carManufacturerYear = sdfOnlyYear.format(regDate);

            // Only hasAMC == 1 hides the buy button; any other value, including 0, shows it.
            if (carsDetailDataModel.getHasAMC() == 1) {
                btnBuyAMC.setVisibility(View.GONE);
            } else {
                btnBuyAMC.setVisibility(View.VISIBLE);
            }
            // A car already for sale gets a disabled, recoloured sell button with the "already for
            // sale" text.
            if (carsDetailDataModel.isSelling()) {
                btnSellCar.setText(getString(R.string.already_for_sale));
                btnSellCar.setBackgroundColor(ContextCompat.getColor(context, R.color.location_container_bg));
                btnSellCar.setEnabled(false);
            } else {
                btnSellCar.setText(getString(R.string.sell_car));
                btnSellCar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                btnSellCar.setEnabled(true);
            }

            txtvCarManufacturer.setText(carsDetailDataModel.getMyCarManufacturer());
            txtvCarModel.setText(carsDetailDataModel.getMyCarName());
            txtvcarYear.setText(carManufacturerYear);
            // Variant and fuel share one line, for example "VXi" and "Petrol" give "VXi - Petrol".
            txtvCarFuelType.setText(carsDetailDataModel.getMyCarVariant() + " - " + carsDetailDataModel.getMyCarFuelType());
            txtvCarRegisterNo.setText(carsDetailDataModel.getMyCarRegisterNo());

            // car image
            String strImgCar;

            // When getMyCarImage is empty, the URL falls back to the car name plus "1.png".
            if (!carsDetailDataModel.getMyCarImage().equalsIgnoreCase("")) {
                strImgCar = WebConnections.api_get_used_car_image + carsDetailDataModel.getMyCarImage();
            } else {
                // For example a car named "Swift" with no stored image loads
                // api_get_used_car_image + "Swift1.png".
                strImgCar = WebConnections.api_get_used_car_image + carsDetailDataModel.getMyCarName() + "1" + ".png";
            }

            // The placeholder stays visible until Picasso finishes loading the URL, and stays if
            // loading fails.
            Picasso.with(context)
                    .load(strImgCar)
                    .placeholder(R.drawable.ic_car_logo_87)
                    .into(imgvMyCar);

        }
    }

    private void takePhoto() {
        // Collects one explicit camera intent per installed camera app, to be listed beside the
        // gallery picker.
        List<Intent> allIntents = new ArrayList<Intent>();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Flags 0 returns every activity that can handle ACTION_IMAGE_CAPTURE; an empty list just
        // leaves only the picker in the chooser.
        List<ResolveInfo> listCam = context.getPackageManager().queryIntentActivities(cameraIntent, 0);

        File file;
        try {
            // The output file is made before any intent, so a storage failure stops here with a
            // toast and no chooser is shown.
            file = createImageFile();
        } catch (IOException e) {
            Toast.makeText(context, getString(R.string.no_storage_detected), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        // Kept in the field because onActivityResult has no other way to find the file passed to
        // the camera.
        lastCaptureRequestUri = Uri.fromFile(file);

        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            // Each copy targets one camera component and carries the same EXTRA_OUTPUT, so
            // whichever app the user picks writes to the same file.
            Intent camIntent = new Intent(cameraIntent);
            camIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            camIntent.setPackage(packageName);
            camIntent.putExtra(MediaStore.EXTRA_OUTPUT, lastCaptureRequestUri);
            allIntents.add(camIntent);
        }

        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        pickIntent.putExtra("crop", "true");
        pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, lastCaptureRequestUri);

        // The chooser shows the content picker as its main choice and the camera intents through
        // EXTRA_INITIAL_INTENTS.
        Intent chooserIntent = Intent.createChooser(pickIntent, getString(R.string.select_source));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[]{}));
        chooserIntent.putExtra("crop", "true");
        chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, lastCaptureRequestUri);

        // The chosen app's result returns to onActivityResult with REQUEST_IMAGE_CAPTURE.
        startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving the empty file from createImageFile in
        // place.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            try {

                // A result without a data Uri is treated as a camera capture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Do something for N and above versions

                    Uri uri;
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                        try {
                            // The picked content is turned into a file path through DataUtil so it
                            // can be read as a file.
                            String pathFromURI = DataUtil.getRealPathFromURI(context, uri);

                            /* Resize the image and then overwrite
                                with the original file */
                            DataUtil.scaleDownImage(pathFromURI, lastCaptureRequestUri.getPath());

                            // Runs only after scaling returns, because refreshLayoutImage decodes
                            // and uploads the file at lastCaptureRequestUri.
                            refreshLayoutImage();

                        } catch (FileNotFoundException e) {
                            // Only a missing file is reported to the user; every other failure is
                            // just logged and the image stays as it was.
                            Toast.makeText(context, getString(R.string.selected_file_not_found), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            // In the camera case source and destination are the same capture file.
                            String pathFromURI = DataUtil.getRealPathFromURI(context, lastCaptureRequestUri);

                            /* Resize the image and then overwrite
                                with the original file */
                            DataUtil.scaleDownImage(pathFromURI, lastCaptureRequestUri.getPath());

                            refreshLayoutImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    Uri uri;
                    if (data == null || data.getData() == null) {
                        // no data returned, use the capture uri
                        try {
                            // Same camera handling as in the N-and-above branch.
                            String pathFromURI = DataUtil.getRealPathFromURI(context, lastCaptureRequestUri);

                            /* Resize the image and then overwrite
                                with the original file */
                            DataUtil.scaleDownImage(pathFromURI, lastCaptureRequestUri.getPath());

                            refreshLayoutImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        uri = data.getData();

                        try {
                            // Same picked-image handling as in the N-and-above branch.
                            String pathFromURI = DataUtil.getRealPathFromURI(context, uri);

                            /* Resize the image and then overwrite
                                with the original file */
                            DataUtil.scaleDownImage(pathFromURI, lastCaptureRequestUri.getPath());

                            refreshLayoutImage();

                        } catch (FileNotFoundException e) {
                            Toast.makeText(context, getString(R.string.selected_file_not_found), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Catches anything thrown outside the inner try blocks so a failed result never
                // reaches the crash handler.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the local file at once, then starts the upload. The progress dialog shown here is
     * dismissed by the UpdateUserCar response handlers, or by the upload when it hits an
     * IOException or its reply is not JSON.
     */
    void refreshLayoutImage() {

        // The local file is decoded and shown before the upload, so the new photo appears even if
        // the upload later fails.
        Bitmap bMap = BitmapFactory.decodeFile(lastCaptureRequestUri.getPath());
        imgvMyCar.setImageBitmap(bMap);

        // Same path as lastCaptureRequestUri, wrapped as a File for the multipart upload.
        imgFile = new File(lastCaptureRequestUri.getPath());

        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();
        UploadMultipart uploadMultipart = new UploadMultipart();
        // The upload runs on an AsyncTask thread; its onPostExecute continues with
        // updateUserCarStatusAPICall.
        uploadMultipart.execute(imgFile);
    }

    /**
     * Creates an empty file under the public Pictures/Gallazo directory. The name follows
     * "JPEG_yyyyMMdd_HHmmss_" plus the random part and ".jpg" added by createTempFile.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // For example a call at 14:30:05 on a given day gives the prefix "JPEG_yyyyMMdd_143005_"
        // with that day's date.
        String imageFileName = "JPEG_" + timeStamp + "_";
        String imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Gallazo";

        File storageDir = new File(imageDir);
        // The mkdirs result is ignored; if the directory cannot be made, createTempFile throws
        // IOException, which takePhoto reports as no storage.
        storageDir.mkdirs(); // creates dir

        File imagePath = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // For adding in gallery
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imagePath);
        mediaScanIntent.setData(contentUri);
        // The scan broadcast is sent while the file is still empty.
        sendBroadcast(mediaScanIntent);

        return imagePath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from piling up when the menu is built again.
        menu.clear();

        // Item id 2 is the delete action matched in onOptionsItemSelected.
        menu.add(0, 2, 1, "Del").setTitle(getString(R.string.del_car))
                .setIcon(R.drawable.ic_delete_forever_white_36dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // check AMC available
        if (carsDetailDataModel.getHasAMC() == 1) {

            // The AMC item uses an inflated action view instead of a plain title, so its clicks go
            // to the view's own listener below.
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.amc_car_name, null);

            TextView tvAMCName = (TextView) view.findViewById(R.id.txtv_amc_menu_car_name);
            ImageView amcLogo = (ImageView) view.findViewById(R.id.imgv_menu_amc_car);
            // Only the "AMC" text is shown; the logo in that layout is hidden.
            amcLogo.setVisibility(View.GONE);
            tvAMCName.setText(getString(R.string.amc));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent amcList = new Intent(context, AMCListActivity.class);
                    amcList.putExtra("initMyCar", false);
                    startActivity(amcList);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            });

            // Item id 1 is this AMC entry; onOptionsItemSelected leaves it alone because the
            // action view handles its clicks.
            MenuItem amcMenu = menu.add(0, 1, 1, getString(R.string.amc));
            amcMenu.setActionView(view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow closes the screen with the same back animation as onBackPressed.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                return true;

            case 1:
                // do nothing
                break;

            case 2:
                // car delete
                deleteCar();

                break;

        }

        // Delete still falls through to the superclass after the dialog is opened.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back animation is set after super so it applies to the finishing activity.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    private void deleteCar() {

        // The dialog has one checkbox that acts as the confirmation for deleting.
        CharSequence[] items = new CharSequence[]{getString(R.string.delete_car)};

        // Holds checked indices as Integer; with one item the only value it can hold is 0.
        final ArrayList selectedItems = new ArrayList<>();
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                        if (isChecked) {
                            selectedItems.add(which);
                        } else if (selectedItems.contains(which)) {
                            // Integer.valueOf makes remove work by value; remove(int) would treat
                            // 0 as a list index.
                            selectedItems.remove(Integer.valueOf(which));
                        }
                    }
                })
                .setPositiveButton(getString(R.string.ok), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();


        alertDialog.show();
        // The dialog's buttons exist only after show(), which is why the listener is attached
        // here.
        Button yes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A size of 1 means the single box is checked.
                if (selectedItems.size() == 1) {
                    alertDialog.dismiss();

                    // Deleting the default car also clears the temporary cart first; any other car
                    // goes straight to the status call with carStatus 0.
                    if (RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getUserCarID() == carsDetailDataModel.getUserCarID()) {
                        // will delete car and temp cart
                        deleteTempCart();
                    } else {
                        // only delete car
                        updateUserCarStatusAPICall("", 0);
                    }
                } else {
                    // OK with the box unchecked keeps the dialog open and shows a hint.
                    Toast.makeText(context, getString(R.string.select_t_c_before_selling), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void deleteTempCart() {

        // Shown here and dismissed in this request's handlers; updateUserCarStatusAPICall does not
        // show it again.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("apiKey", "YOUR_API_KEY");
            // The cart to clear is identified by the temp order ID kept in preferences.
            paramObj.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            paramObj.put("addressID", 0);
            paramObj.put("serviceIDs", "");
            paramObj.put("partIDs", "");
            paramObj.put("addonIDs", "");
            // Action 0 with empty ID lists is the request sent to clear the cart.
            paramObj.put("action", 0);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Built once and captured by the request's getBody override below.
        final String requestBody = paramObj.toString();

        StringRequest jsonTempCartUpdate = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateTempCart",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progress.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Local cart state and preference counters are reset only when the
                            // server reports success.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                // temp cart is cleared
                                RawData.setTempCartDataModel(null);

                                appPreferenceData.storeIt(AppPreferenceData.TempOrderID, (long) 0);
                                appPreferenceData.storeIt(AppPreferenceData.CartItemCount, (long) 0);
                            }

                            // The car deletion follows whatever the cart status was, but not after
                            // a network error or a reply that is not JSON.
                            updateUserCarStatusAPICall("", 0);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network error ends the chain here, so the car is not deleted.
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes uses the platform default charset for the JSON body.
                return requestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // Shared retry policy from RawData, the same one the status update uses.
        jsonTempCartUpdate.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(jsonTempCartUpdate);

    }

    /**
     * carStatus 1 saves a new image name and 0 deletes the car; the success message is chosen by
     * it. A status of 1 shows a dialog whose OK finishes this screen, and a deleted car leaves the
     * local list. Any other status only dismisses the progress dialog.
     */
    private void updateUserCarStatusAPICall(String imageName, final int carStatus) {

        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("apiKey", "YOUR_API_KEY");
            // The server finds the car by the model's userCarID, not by carPosition.
            paramObj.put("userCarID", carsDetailDataModel.getUserCarID());
            paramObj.put("imageName", imageName);
            paramObj.put("carStatus", carStatus);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        final String requestBody = paramObj.toString();

        StringRequest updateUserCar = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateUserCar",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed even when this call did not show the dialog, as on the delete
                        // path where deleteTempCart already dismissed it.
                        progress.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A non-success status shows nothing, so the user stays on this screen
                            // without a message.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                String message;

                                if(carStatus == 1){
                                    message = getString(R.string.car_updated);
                                }else {
                                    message = getString(R.string.car_deleted);
                                    // Removal goes by index, so carPosition must still point to
                                    // this car in RawData's list.
                                    RawData.getMyCarsDataModelList().remove(carPosition);
                                }

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(message);
                                alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closing is tied to the OK button because the dialog
                                        // cannot be cancelled.
                                        finish();
                                        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                                    }
                                });
                                alertDialog.create().show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network error after an upload leaves the new image name unsaved on the
                        // server, though the local model may already hold it.
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        updateUserCar.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(updateUserCar);

    }

    /**
     * Uploads the image file off the main thread and then saves the returned image name through
     * updateUserCarStatusAPICall.
     */
    public class UploadMultipart extends AsyncTask<File, Void, String> {

        /**
         * Starts empty, so a failed upload returns "" to onPostExecute.
         */
        String strResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(File... file) {

            String charset = "UTF-8";
            // Only the first file passed to execute is uploaded.
            File uploadFile = file[0];
            String requestURL = WebConnections.api_image_upload;

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addHeaderField("User-Agent", "CodeJava");
                multipart.addHeaderField("Test-Header", "Header-Value");

                multipart.addFormField("apiKey", "YOUR_API_KEY");
                // Form fields are sent with the file so the server can file the upload as a used
                // car image.
                multipart.addFormField("imageType", "usedCarsImages");

                // The image is sent under the form part name "filestream".
                multipart.addFilePart("filestream", uploadFile);

                // finish() returns the server reply as a list of lines.
                List<String> response = multipart.finish();

                for (String line : response) {
                    System.out.println(line);
                    // Lines are joined with no separator so the JSON can be parsed as one string.
                    strResponse += line;
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                // After this the empty response makes onPostExecute's JSON parse fail, which
                // dismisses the dialog once more and skips the status call.
                progress.dismiss();
            }

            // returned data is a json with status and imageName

            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Runs on the main thread, so the following API call and dialog work are done from
                // the UI thread.
                JSONObject jsonResponse = new JSONObject(result);

                String imageName = "";

                // A non-success status leaves imageName empty, but the status call below still
                // runs with it.
                if (jsonResponse.getInt("status") == RawData.SUCCESS) {

                    imageName = jsonResponse.getString("imageName");

                    // set the image
                    RawData.getMyCarsDataModelList().get(carPosition).setMyCarImage(imageName);

                }

                // update user car
                updateUserCarStatusAPICall(imageName, 1);

            } catch (JSONException e) {
                // A reply that is not JSON ends the flow here with the dialog dismissed and
                // nothing saved.
                progress.dismiss();
                e.printStackTrace();
            }
        }
    }
}
