/*
 * Shows a full-screen spinning animation while other work runs, with the orientation locked to
 * whatever the device had on entry. It closes itself when a broadcast with the
 * LOADING_ACTIVITY_RECEIVER action arrives, or as soon as it is paused. The receiver is registered
 * in onResume and unregistered in onPause, so it listens only while the screen is in the
 * foreground. Because onPause also finishes the activity, this screen never comes back from the
 * background.
 */
package com.torbezo.virginusagemeter.dva;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.widget.ImageView;

import com.torbezo.virginusagemeter.R;

public class LoadingActivity extends Activity {

    /**
     * The broadcast action that other components send to close this screen.
     */
    public static String LOADING_ACTIVITY_RECEIVER = "LOADING_ACTIVITY_RECEIVER";
    private ImageView mAnimLogo;
    public AnimationDrawable mAnimation;
    /**
     * Portrait stays the lock on API levels below HONEYCOMB_MR2, where getPreferredOrientation is
     * skipped.
     */
    int lock = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public BroadcastReceiver loadingActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API check guards getPreferredOrientation, which uses Display.getSize and is marked
        // for HONEYCOMB_MR2.
        if (Build.VERSION_CODES.HONEYCOMB_MR2 <= Build.VERSION.SDK_INT) {
            getPreferredOrientation();
        }
        setRequestedOrientation(lock);

        setContentView(R.layout.activity_dvaanimation);
        mAnimLogo = (ImageView) findViewById(R.id.spinning_wheel_image);
        // The image's background must be an AnimationDrawable, or this cast fails before the
        // animation starts.
        mAnimation = (AnimationDrawable) mAnimLogo.getBackground();
        mAnimation.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void getPreferredOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        // At ROTATION_0 or ROTATION_180 the screen is in its natural orientation or upside down.
        // For example, a phone held upside down reports ROTATION_180 and is taller than wide, so
        // it locks to REVERSE_PORTRAIT.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            if (size.x > size.y) {
                if (rotation == Surface.ROTATION_0) {
                    lock = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    lock = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else {
                if (rotation == Surface.ROTATION_0) {
                    lock = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    lock = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            }
        } else {
            // At ROTATION_90 a natural-portrait phone is wider than tall and locks to LANDSCAPE,
            // while at ROTATION_270 it locks to REVERSE_LANDSCAPE. A tall screen here comes from a
            // natural-landscape device that has been turned.
            if (size.x > size.y) {
                if (rotation == Surface.ROTATION_90) {
                    lock = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    lock = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else {
                if (rotation == Surface.ROTATION_90) {
                    lock = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    lock = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This must pair with the registration in onResume, since Android throws when
        // unregistering a receiver that is not registered.
        unregisterReceiver(loadingActivityReceiver);
        mAnimation.stop();
        // Finishing on pause means the screen never returns if the user leaves it, even when no
        // close broadcast was sent.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(loadingActivityReceiver, new IntentFilter(LOADING_ACTIVITY_RECEIVER));
    }
}
