/*
 * Shows the receipt number from the payment result JSON that the gateway page stored in the wizard
 * session, and lets the user share an image of the receipt's bottom bar. onActivityCreated parses
 * the JSON, fills in the number, wires the share icon and sends an analytics event. Tapping share
 * slides the bar down. When that animation ends, the listener draws the bar into a scaled bitmap
 * and writes it to a temp file in the app's external files directory, then offers the file through
 * a share chooser. The Done menu item finishes the page.
 */
package com.torbezo.virginusagemeter.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewayReceiptFragment extends PaymentWizardPage implements View.OnClickListener {

    /**
     * Only the end callback does work; the start, cancel and repeat callbacks are empty.
     */
    public class ReceiptShareAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationEnd(Animator animation) {

            View receiptBottom = getView().findViewById(R.id.relativeLayoutReceiptBottom);

            // The icons are swapped only around the draw call, so the captured image shows the
            // logo while the screen keeps showing the share icon.
            receiptBottom.findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
            receiptBottom.findViewById(R.id.imageViewShare).setVisibility(View.INVISIBLE);

            // Resize bitmap to a suitable width for sharing
            int scaledWidth = getResources().getInteger(R.integer.max_receipt_export_width);

            // One scale factor for both axes keeps the aspect ratio; for example, a 720x120 bar
            // with an export width of 480 gives a scale of 0.667 and a 480x80 bitmap.
            float scale = scaledWidth / (float)receiptBottom.getWidth();
            int scaledHeight = Math.round(receiptBottom.getHeight() * scale);

            Bitmap bm = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            // Scaling the canvas lets the view draw at its on-screen size into the smaller bitmap.
            canvas.scale(scale, scale);

            // Draw receipt bottom (bar at the bottom of the screen) with a white background
            canvas.drawColor(Color.WHITE);
            receiptBottom.draw(canvas);

            receiptBottom.findViewById(R.id.imageViewShare).setVisibility(View.VISIBLE);
            receiptBottom.findViewById(R.id.imageViewLogo).setVisibility(View.INVISIBLE);

            // Null means writing failed, and then there is nothing to share.
            File tempFile = writeReceiptToStorage(bm);
            if (tempFile != null) {
                shareSavedReceipt(tempFile);
            }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        /**
         * The chooser lists apps that accept an image stream, and the file URI points at the temp
         * file just written.
         */
        private void shareSavedReceipt(File receiptFile) {
            Uri imageUri = Uri.fromFile(receiptFile);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT, "Virgin Mobile Australia - Receipt");
            share.putExtra(Intent.EXTRA_TEXT, "");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(share, "Share Cover Image"));
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        /**
         * createTempFile gives each share a new, uniquely named file in the app's external files
         * directory.
         */
        private File writeReceiptToStorage(Bitmap bitmap) {
            File tempFile = null;

            try {
                tempFile = File.createTempFile("receipt", ".jpg", getActivity().getExternalFilesDir(null));

                FileOutputStream fos = new FileOutputStream(tempFile);

                // The PNG encoder ignores the quality value because the format is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);

                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                tempFile = null;
            }

            return tempFile;
        }
    }

    public static Fragment newInstance() {
        Fragment gatewayReceipt = new PaymentGatewayReceiptFragment();

        return gatewayReceipt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without this, onCreateOptionsMenu is not called and the Done item never appears.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.payment_receipt_view, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            TextView receiptNumber = (TextView) getView().findViewById(R.id.textViewReceiptNumber);

            // If the value is not valid JSON or has no ReceiptNumber, a JSONException is thrown
            // and caught below, leaving the number blank and the share icon without a click
            // listener.
            String resultJsonString = getSessionValues().getAsString("paymentResultJSON");
            JSONObject resultJson = new JSONObject(resultJsonString);

            receiptNumber.setText(resultJson.getString("ReceiptNumber"));

            getView().findViewById(R.id.imageViewShare).setOnClickListener(this);

            // Send analytics event
            GAAnalyticsManager.sendEventGA(
                    getString(R.string.analytics_category),
                    getString(R.string.dva_ga_7),
                    resultJson.getString("ReceiptNumber"),
                    -1L);
        } catch (JSONException e) {
            // Unable to parse receipt number
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.payment_gateway, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Done finishes the wizard page; any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_done) {
            pageFinished();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View clickedView) {
        // The bar slides down by this dimension over 200 ms, and a new listener for each tap does
        // the capture when the slide ends.
        int receiptMovement = getResources().getDimensionPixelSize(R.dimen.receipt_movement);
        long move_duration = 200;

        View bar = getView().findViewById(R.id.relativeLayoutReceiptBottom);

        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(bar, "translationY", receiptMovement);
        downAnimator.setDuration(move_duration);
        downAnimator.addListener(new ReceiptShareAnimatorListener());

        downAnimator.start();
    }
}
