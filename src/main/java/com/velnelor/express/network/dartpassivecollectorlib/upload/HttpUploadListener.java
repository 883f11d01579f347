/*
 * Callbacks through which HttpUploadJson reports progress and outcome, echoing back the flag given
 * to startUpload.
 */
package com.velnelor.express.network.dartpassivecollectorlib.upload;

import android.content.Context;

public interface HttpUploadListener {
    void onHttpUploadSuccess(int flag);
    void onHttpUploadFailed(int flag);
    void updateProgressBar(int progress, boolean append, String msg);
    Context getContext();
}
