/*
 * Schedules uploads and retries them using a countdown that heartBeat decrements once per call.
 * uploadAllRecords arms the countdown. When it expires, heartBeat posts startUpload through a
 * Handler, and the HttpUploadListener callbacks then either stop the countdown or rearm it with a
 * backoff. Success deletes all logs held by the Logger and marks the upload complete. Failures are
 * retried after 2 and then 4 ticks, and after the third failure retrying stops until
 * uploadAllRecords is called again. Every outcome is forwarded to the UploaderListener.
 */
package com.velnelor.express.network.dartpassivecollectorlib.upload;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.velnelor.express.network.dartpassivecollectorlib.log.Logger;
import com.velnelor.express.network.dartpassivecollectorlib.main.Config;

public class Uploader implements HttpUploadListener {
    private Logger logger;
    private UploaderListener listener;
    private String customerId;
    private String miscId;
    private String testerId;
    private String version;
    private int httpTimeToUpload;
    private int httpUploadFailed;
    private boolean uploadIsComplete;
    private int flag;
    private String uploadUrl;
    private HttpUploadJson httpUpload = null;
    /**
     * The Handler binds to the Looper of the thread that constructs this object, so posted uploads
     * start from that thread.
     */
    private Handler uploadHandler = new Handler();

    public Uploader(UploaderListener listener, Logger logger, String customerId, String miscId, String version) {
        this.listener = listener;
        this.logger = logger;
        this.customerId = customerId;
        this.miscId = miscId;
        this.version = version;
        // no upload scheduled yet
        this.httpTimeToUpload = -1;
    }

    /**
     * Resets the failure count and completion state and arms the countdown with secs ticks; a secs
     * of 0 or below never fires, because heartBeat requires a positive count.
     */
    public void uploadAllRecords(final int secs, final String uploadUrl, final int flag) {
        uploadIsComplete = false;
        httpUpload = new HttpUploadJson(logger, this, logger.getApiKey(), version);
        httpUploadFailed = 0;
        httpTimeToUpload = secs;
        this.uploadUrl = uploadUrl;
        this.flag = flag;
    }

    public void heartBeat() {
        // Determine if HTTP upload is due
        if(httpTimeToUpload > 0 && httpTimeToUpload-- <= 1) { // decrement timer, if zero upload
            logger.printDebugLine("Starting upload by Id: [" + customerId + "]");

            uploadHandler.post(new Runnable() {
                public void run() {
                    // testerId is only set through setTesterId, so it is null here if that was
                    // never called.
                    httpUpload.startUpload(customerId, miscId, testerId, uploadUrl, flag);
                }
            });
        }
    }

    public void setCustomerId(final String customerId) {
        this.customerId = customerId;
    }

    public void setMiscId(final String miscId) {
        this.miscId = miscId;
    }

    public void setTesterId(final String testerId) {
        this.testerId = testerId;
    }

    public boolean isUploadComplete() {
        return uploadIsComplete;
    }

    public int getHttpFailCount() {
        return httpUploadFailed;
    }

    /**
     * Delegates to the UploaderListener, which must be set for this call.
     */
    public Context getContext() {
        return listener.getContext();
    }

    public void onHttpUploadFailed(int flag) {
        Log.i(Config.DART_LOG_TAG,"Upload failed! CustomerId: "+customerId);
        httpUploadFailed++;
        // After the third consecutive failure the countdown is set to 0, so heartBeat stops
        // firing.
        if(httpUploadFailed >= 3)
            httpTimeToUpload = 0;
        else {
            //wait allows us to try again after 2 seconds and then 4 seconds
            httpTimeToUpload = (int) Math.pow(2, httpUploadFailed);
            logger.printDebugLine("HTTP upload failed. Attempt: " + httpUploadFailed + ". Try again: " + httpTimeToUpload + "s.");
        }
        // The listener is told about every failure, including attempts that will still be retried.
        if(listener != null)
            listener.onUploadFailed(flag);
    }

    /**
     * The progress value and append flag are ignored; only the message is logged.
     */
    public void updateProgressBar(int progress, boolean append, String msg) {
        logger.printDebugLine(msg);
    }

    public void onHttpUploadSuccess(int flag) {
        httpUploadFailed = 0;
        // Setting -1 stops heartBeat from scheduling further uploads.
        httpTimeToUpload = -1;
        Log.i(Config.DART_LOG_TAG,"Successfully uploaded record. CustomerId: "+customerId);
        logger.printDebugLine("All records uploaded successfully. Deleting logs on phone.");
        // in this case we can delete the logs on the device, they have been uploaded.
        logger.deleteAll();
        if(listener != null)
            listener.onUploadSuccess(flag);
        // The flag is set after the listener callback, so isUploadComplete still returns false
        // while onUploadSuccess runs.
        uploadIsComplete = true;
    }
}
