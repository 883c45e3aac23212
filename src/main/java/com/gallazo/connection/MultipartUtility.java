/*
 * Builds a multipart/form-data body in memory and sends it in a single POST over
 * HttpURLConnection. The constructor opens the connection and fixes the boundary. addFormField and
 * addFilePart append parts to the byte buffer in call order, and addHeaderField sets request
 * properties on the connection. finish() closes the body with the final boundary, writes the
 * buffer, checks for status 200 and reads the reply lines, so it must be called after all other
 * calls.
 */
package com.gallazo.connection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST over HttpURLConnection: add headers, fields and files, then finish()
 * sends it and returns the reply's lines.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    /** The body is collected here and sent by finish(), so headers can still be added. */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary comes from the current milliseconds. For example, 1000 gives "===1000===",
        // each part then starts with "--===1000===", and the body ends with "--===1000===--".
        boundary = "===" + System.currentTimeMillis() + "===";

        // openConnection does not connect yet; the connection is made at getOutputStream in
        // finish, so headers can be set until then.
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        // The boundary named in this header must match the one written between parts.
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public void addHeaderField(String name, String value) {
        // Must be called before finish; HttpURLConnection refuses new request properties once it
        // is connected.
        httpConn.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        // The name and value are written exactly as given, encoded in charset, and the part ends
        // with CRLF before the next boundary.
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED
                + LINE_FEED
                + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + URLConnection.guessContentTypeFromName(fileName) + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED
                + LINE_FEED);

        // The whole file is copied into the buffer in 4096-byte chunks, so it stays in memory
        // until finish sends it.
        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }
        // This CRLF ends the file data so the next boundary begins on its own line.
        write(LINE_FEED);
    }

    /**
     * Sends the request; throws IOException unless the server answers 200.
     */
    public List<String> finish() throws IOException {
        // The closing delimiter, with its trailing "--", marks the end of all parts.
        write("--" + boundary + "--" + LINE_FEED);

        OutputStream outputStream = httpConn.getOutputStream();
        try {
            body.writeTo(outputStream);
        } finally {
            // Closing the stream completes the body before the response code is read.
            outputStream.close();
        }

        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            // On a non-200 status the reply body is never read; the connection is released before
            // the exception is thrown.
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        List<String> response = new ArrayList<>();
        // The reply is decoded with the same charset, and readLine drops each line ending.
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            reader.close();
            httpConn.disconnect();
        }
        return response;
    }

    private void write(String text) throws IOException {
        body.write(text.getBytes(charset));
    }
}
