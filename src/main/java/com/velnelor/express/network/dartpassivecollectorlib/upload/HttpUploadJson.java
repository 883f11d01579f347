/*
 * Builds an upload payload from the Logger and sends it as an HTTP POST with a JSON body on a new
 * background thread, then reports the outcome to an HttpUploadListener. The API key is appended
 * straight onto the upload URL. A 201 response counts as success. Any other status, or any
 * exception while building or sending, reports failure with the same flag. A null or empty payload
 * sends nothing and triggers no callback at all. Each startUpload call starts its own thread, so
 * the listener callbacks run on that thread rather than on the caller's.
 */
package com.velnelor.express.network.dartpassivecollectorlib.upload;

import android.util.Log;

import com.velnelor.express.network.dartpassivecollectorlib.log.Logger;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUploadJson {
    private static final String LOG = "DART";

    private Logger logger;
    private HttpUploadListener listener;
    private String apiKey, version;

    public HttpUploadJson(Logger l, HttpUploadListener li, String apiKey, String version) {
        logger = l;
        listener = li;
        this.apiKey = apiKey;
        this.version = version;
    }

    public void startUpload(final String customerId, final String miscId, final String testerId, final String uploadUrl, final int flag) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The payload is built on the worker thread, so any exception from the Logger
                    // takes the same failure path as a network error.
                    String json = logger.getUploadPayload(customerId, miscId, testerId, version, flag);
                    if (json != null && json.length() > 0) {
                        // Post the json payload via HTTP POST
                        String targetUrl = uploadUrl + apiKey;
                        Log.i(LOG, "**Uploading to DART server");
                        // The key is joined to uploadUrl with no separator, so uploadUrl must
                        // already end where the key belongs.
                        URL url = new URL(targetUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        // Connect and read each wait up to 20000 ms before throwing, which lands
                        // in the catch block as a failed upload.
                        urlConnection.setReadTimeout(20000);
                        urlConnection.setConnectTimeout(20000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.setRequestProperty("Content-Type", "application/json");

                        // Write JSON data to connection.
                        OutputStream os = urlConnection.getOutputStream();
                        // The body is written as UTF-8 to match the JSON content type declared
                        // above.
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(json.toCharArray());
                        writer.flush();
                        writer.close();
                        os.close();

                        urlConnection.connect();

                        // getResponseCode sends the request if needed and blocks until the
                        // server's status line is read.
                        finishUpload(urlConnection.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(LOG, e.toString());
                    String progressMsg = "Error during upload! Please try again. " + e.toString();
                    // Progress is reset to 0 and the exception text is appended to the message.
                    listener.updateProgressBar(0, true, progressMsg);
                    listener.onHttpUploadFailed(flag);
                }
            }

            private void finishUpload(int status) {
                // Only 201 is treated as success; a 200 or 204, for example, goes to the failure
                // branch.
                boolean allOk = status == 201;
                if (allOk) {
                    listener.updateProgressBar(100, true, "Done");
                    listener.onHttpUploadSuccess(flag);
                } else {
                    String progressMsg = "Records failed upload. Status: " + status;
                    listener.updateProgressBar(0, true, progressMsg);
                    listener.onHttpUploadFailed(flag);
                }
            }

        });
        thread.start();
    }
}
