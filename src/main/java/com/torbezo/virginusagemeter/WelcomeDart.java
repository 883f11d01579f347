package com.torbezo.virginusagemeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.velnelor.express.network.dartcrowdsourcinglib.DartMain;

public class WelcomeDart extends Activity {

	RelativeLayout topBox;
	Intent intent;
	Long mAccountId;
	String mPin;
	PreferenceStore mStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStore = new PreferenceStore(this);
		setContentView(R.layout.welcome_dart_view);
		Intent gen = getIntent();

		intent = new Intent(this,VirginUsageActivity.class);

		// Retrieve the extras and pass it to the stored intent
		mPin = gen.getStringExtra(LoginActivity.EXTRA_PIN);
		// -1 stands for a missing account id and is forwarded unchanged.
		mAccountId = gen.getLongExtra(LoginActivity.EXTRA_ACCOUNTID, -1);

		intent.putExtra(LoginActivity.EXTRA_ACCOUNTID,mAccountId);
		// The PIN is forwarded only when present, so the next screen can tell a missing PIN apart
		// from one that was set.
		if(mPin!=null)
		{
			intent.putExtra(LoginActivity.EXTRA_PIN, mPin);
		}

		Button gotIt = (Button)findViewById(R.id.gotit);
		gotIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//When the user presses "Got it", enables DART collection and registers the customer ids
				mStore.setdoDartOptIn(true);
				DartMain.enableCollection(WelcomeDart.this);
				DartMain.setCustomerIdMiscId(WelcomeDart.this,
						mStore.getCustomerid(),
						mStore.getMscsdnId());
				// finish comes before startActivity but both still run; the preference write
				// happens before the next screen starts.
				finish();
				mStore.setdopressedGotIt(true);
				startActivity(intent);
			}
		});
		topBox = (RelativeLayout) findViewById(R.id.logo);
		topBox.setBackgroundResource(R.drawable.bg_grad);


	}

	/**
	 * Left empty on purpose so Back does nothing and the user must press Got It.
	 */
	@Override
	public void onBackPressed() {
		//This activity should not be return on back pressed
		//So that only Got It button leads you to the next activity
		
	}

}
