/*
 * Shows a screen built from the hawkeyescreen_view layout, gives its top box a gradient background
 * and turns on the action bar's up arrow, which closes this activity when pressed.
 */
package com.torbezo.virginusagemeter.datarewards;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.virginusagemeter.R;

public class DataRewards extends SherlockFragmentActivity {
	RelativeLayout topBox;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hawkeyescreen_view);

		topBox = (RelativeLayout) findViewById(R.id.topbox_dvarewards);
		topBox.setBackgroundResource(R.drawable.bg_grad);
		setupActionBar();
	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow reports android.R.id.home; finish() returns to the activity below in the
		// back stack instead of starting a new one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	};
}
