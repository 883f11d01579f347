/*
 * Callbacks the Uploader makes after each upload attempt, echoing back the caller's flag.
 */
package com.velnelor.express.network.dartpassivecollectorlib.upload;

import android.content.Context;

public interface UploaderListener {
    void onUploadSuccess(int flag);
    void onUploadFailed(int flag);
    Context getContext();
}
