/*
 * Base class for the payment wizard's pages. A listener set by the host is told when a page
 * finishes and supplies the shared ContentValues session, which pages use to pass data such as the
 * payment result to later pages.
 */
package com.torbezo.virginusagemeter.fragments;

import android.content.ContentValues;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class PaymentWizardPage extends SherlockFragment {

    /**
     * Must be set before pageFinished or getSessionValues is called, since both call it directly.
     */
    private OnWizardPageStateChange mOnWizardPageStateChange;

    public interface OnWizardPageStateChange {
        public void onWizardPageFinished(PaymentWizardPage finishedPage);
        public ContentValues onRetrieveWizardSession();
    }

    public void setPaymentWizardStateListener(OnWizardPageStateChange wizardStateListener) {
        mOnWizardPageStateChange = wizardStateListener;
    }

    public void pageFinished() {
        mOnWizardPageStateChange.onWizardPageFinished(this);
    }

    protected ContentValues getSessionValues() {
        return mOnWizardPageStateChange.onRetrieveWizardSession();
    }

}
