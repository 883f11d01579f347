package com.torbezo.virginusagemeter;

import android.content.ContentValues;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.fragments.PaymentGatewayFragment;
import com.torbezo.virginusagemeter.fragments.PaymentGatewayReceiptFragment;
import com.torbezo.virginusagemeter.fragments.PaymentWizardPage;

/**
 * The bill payment wizard: the gateway page, then the receipt once the gateway reports a payment.
 * The pages share one session of values held here.
 */
public class BillPaymentActivity extends SherlockFragmentActivity implements PaymentWizardPage.OnWizardPageStateChange {

	public static final String EXTRA_ACCOUNTID = "948e86edc31c48d9972db007172a079c";

	private final ContentValues mSession = new ContentValues();
	private long mAccountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_payment_view);
		// This is -1 when the intent carries no account id; it is passed on unchanged to the
		// gateway page.
		mAccountId = getIntent().getLongExtra(EXTRA_ACCOUNTID, -1);
		showPage((PaymentWizardPage) PaymentGatewayFragment.newInstance(mAccountId));
	}

	private void showPage(PaymentWizardPage page) {
		// The listener is set on every page before it is shown, so its finish reaches
		// onWizardPageFinished.
		page.setPaymentWizardStateListener(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutPaymentPage, page).commit();
	}

	@Override
	public void onWizardPageFinished(PaymentWizardPage finishedPage) {
		if (finishedPage instanceof PaymentGatewayFragment) {
			// The bill banner stays hidden while the payment is processed.
			new PreferenceStore(this).setBillPayedEpoch(mAccountId, System.currentTimeMillis());
			showPage((PaymentWizardPage) PaymentGatewayReceiptFragment.newInstance());
		} else {
			// The receipt page finishing closes the wizard.
			finish();
		}
	}

	@Override
	public ContentValues onRetrieveWizardSession() {
		// Always the same instance, so values one page puts are seen by the next.
		return mSession;
	}
}
