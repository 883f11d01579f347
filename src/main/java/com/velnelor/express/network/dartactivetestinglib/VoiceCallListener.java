/*
 * Supplies a Context and receives call state changes, dropped calls and the voice test's end.
 */
package com.velnelor.express.network.dartactivetestinglib;

import android.content.Context;

public interface VoiceCallListener {
    Context getContext();
    void onCallStateIdle(boolean offHook);
    void onCallStateOffhook();
    void onCallDrop();
    void onVoiceCallTestFinished();
}
