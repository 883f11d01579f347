/*
 * Lets a logged-in user change the auto-refresh interval, the remember-me choice, the network
 * improvement opt-in and service nicknames, and opens the roaming and terms screens. The access
 * PIN from the launching intent is kept for the activity's life, so turning remember-me on can
 * store it encrypted against the last used service at once. Turning remember-me off is only
 * recorded in the PreferenceStore and a pending flag. processRememberMeChange then writes it to
 * the accounts provider when the user leaves by Up or Back. The list of remembered services comes
 * from a cursor loader over accounts that have a non-null PIN. The list is rebuilt whenever that
 * loader is restarted, for example after a rename.
 */
package com.torbezo.virginusagemeter;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginContentContract;
import com.torbezo.virginusagemeter.data.VirginDataUpdateScheduler;
import com.torbezo.virginusagemeter.fragments.ConfirmationDialogFragment;
import com.torbezo.virginusagemeter.library.CryptoHelper;
import com.torbezo.virginusagemeter.roaming.RoamingEligiblePackAsyncTask;
import com.torbezo.virginusagemeter.roaming.RoamingModel;
import com.velnelor.express.network.dartcrowdsourcinglib.DartMain;

public class SettingsActivity extends SherlockFragmentActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	
	/**
	 * Request code for the rename screen; onActivityResult matches it to reload the service list.
	 */
	private static final int REQUEST_CODE_RENAME_SERVICE = 1;
	
	private PreferenceStore mStore;
	/**
	 * Plain PIN from the launching intent; it is encrypted and written only when remember-me is
	 * switched on.
	 */
	private String mPin;
	/**
	 * Flips on every confirmed remember-me change, so switching off and back on before leaving
	 * ends at false and nothing is written; processRememberMeChange clears it once a change is
	 * persisted.
	 */
	private boolean mRememberMeChanged = false;
	/**
	 * Network improvement opt-in box; onClick compares the clicked view with it to tell it apart
	 * from the remember-me box.
	 */
	CheckedTextView networkChecked;
	
	// Roaming settings

	RoamingEligiblePackAsyncTask mRoamingAsyncTask;
	/**
	 * Looked up and shown only for postpaid accounts; otherwise it stays null.
	 */
	RelativeLayout roamingSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing PIN is fatal here because processRememberMeChange needs it to store the
		// encrypted PIN.
		mPin = getIntent().getStringExtra(LoginActivity.EXTRA_PIN);
		if (mPin == null) {
			throw new RuntimeException("The settings activity must be passed the access pin");
		}
		
		mStore = new PreferenceStore(this);
		setContentView(R.layout.settings_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Spinner spinner = (Spinner)findViewById(R.id.spinnerRefreshInterval);
		spinner.setOnItemSelectedListener(this);
		
		CheckedTextView rememberMe = (CheckedTextView)findViewById(R.id.checkBoxRemembMe);
		networkChecked=(CheckedTextView)findViewById(R.id.dart_check);
		TextView headingText=(TextView)findViewById(R.id.dart_text);
		final ImageView arrowExpand=(ImageView)findViewById(R.id.arrow);
		final TextView detailText=(TextView)findViewById(R.id.dart_detailext);
		final ImageView arrowCollapse=(ImageView)findViewById(R.id.arrowUp);
		
		// The roaming row is set up only for postpaid accounts; for other accounts it keeps
		// whatever visibility the layout gives it.
		if(mStore.isPostpaid()){
			
			// Setup the roaming settings section
			roamingSettings = (RelativeLayout)findViewById(R.id.roaming_settings);
		    TextView roamingVal = (TextView)findViewById(R.id.roamingval);
		    roamingSettings.setVisibility(View.VISIBLE);
		    // Each click asks any roaming lookup that hasn't finished to cancel and starts a fresh
		    // one with the last used MSN and PIN ids; builds other than DEV also log an analytics
		    // event first, and otherwise both branches do the same.
		    roamingSettings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if(("DEV").equals(getString(R.string.build_variant))){
           				if (mRoamingAsyncTask != null && (mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
           					mRoamingAsyncTask.cancel(true);
           				}
                		mRoamingAsyncTask = new RoamingEligiblePackAsyncTask(SettingsActivity.this,PreferenceStore.getProvider(), false);
						mRoamingAsyncTask.execute(mStore.getLastUsedMSNId(), mStore.getLastPINId());
					}else{
           				GAAnalyticsManager
						.sendEventGA(getString(R.string.analytics_category),
								getString(R.string.roaming_from_settings_screen), getString(R.string.roaming_navigation), -1);
           				if (mRoamingAsyncTask != null && (mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
           					mRoamingAsyncTask.cancel(true);
           				}
                		mRoamingAsyncTask = new RoamingEligiblePackAsyncTask(SettingsActivity.this,PreferenceStore.getProvider(), false);
						mRoamingAsyncTask.execute(mStore.getLastUsedMSNId(), mStore.getLastPINId());
					}

				}
			});
		    
		    // Status is read from a newly created model: 1 shows an empty label, 2 shows "Off", 3
		    // shows "On", and any other value shows "ERROR".
		    RoamingModel mRoamingModel = new RoamingModel();
		    int roamingValue = mRoamingModel.getRoaming_status();
			switch(roamingValue){
			case 1:
				roamingVal.setText("");
				break;
			case 2:
				roamingVal.setText("Off");
				break;
			case 3:
				roamingVal.setText("On");
				break;
			default:
				roamingVal.setText("ERROR");
				break;
			}

		}
		// The heading text and the down arrow expand the details, while the up arrow and the
		// details text collapse them; each swaps which arrow is visible.
		headingText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detailText.setVisibility(View.VISIBLE);
				arrowCollapse.setVisibility(View.VISIBLE);
				arrowExpand.setVisibility(View.GONE);
			}
		});
		arrowExpand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detailText.setVisibility(View.VISIBLE);
				arrowCollapse.setVisibility(View.VISIBLE);
				arrowExpand.setVisibility(View.GONE);
			}
		});
		arrowCollapse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detailText.setVisibility(View.GONE);
				arrowCollapse.setVisibility(View.GONE);
				arrowExpand.setVisibility(View.VISIBLE);
			}
		});
		detailText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detailText.setVisibility(View.GONE);
				arrowCollapse.setVisibility(View.GONE);
				arrowExpand.setVisibility(View.VISIBLE);
			}
		});
		// The box and data collection both follow the stored opt-in every time the screen is
		// created.
		networkChecked.setChecked(mStore.doDartOptIn());
		networkChecked.setOnClickListener(this);
		if (!mStore.doDartOptIn()) {
			DartMain.disableCollection(SettingsActivity.this);
		} else {
			DartMain.enableCollection(SettingsActivity.this);
			
		}
		
		rememberMe.setChecked(mStore.doRememberMe());
		// Clicks go to onClick, which flips the box itself and handles the remember-me change.
		rememberMe.setOnClickListener(this);
		findViewById(R.id.buttonTandC).setOnClickListener(mTnCOnClickListener);
		
		// The result is OK whatever the user changes here.
		setResult(RESULT_OK);
		// With remember-me off, no services are listed, so loader 0 starts only when it is on.
		if (!mStore.doRememberMe()) {
			toggleNicknameSection(false);
		} else {
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
    protected void onStart() {
		super.onStart();
		GAAnalyticsManager.sendGAScreen(getString(R.string.settings_activity));
    }

	@Override
    protected void onStop() {
		super.onStop();
		// The same screen event is sent when the activity stops as when it starts.
		GAAnalyticsManager.sendGAScreen(getString(R.string.settings_activity));
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
		// Only a successful rename reloads the services, so the new nickname appears in the list.
		if (requestCode == REQUEST_CODE_RENAME_SERVICE && resultCode == RESULT_OK) {			
			getSupportLoaderManager().restartLoader(0, null, SettingsActivity.this);
			GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.renamed_service_action), getString(R.string.renamed_service), -1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setSpinnerLastSelection(){
		// Converts the stored milliseconds to whole hours and maps them to spinner positions: 3
		// goes to 0, 12 goes to 2, and anything else, including 6, goes to 1. Example: 10,800,000
		// / 60 / 60 / 1000 = 3, so position 0.
		long hours = mStore.getUpdateRefreshTime()/60/60/1000;
		switch((int)hours){
		case 3:
			((Spinner)findViewById(R.id.spinnerRefreshInterval)).setSelection(0);
			break;
		case 12:
			((Spinner)findViewById(R.id.spinnerRefreshInterval)).setSelection(2);
			break;
		default :
			((Spinner)findViewById(R.id.spinnerRefreshInterval)).setSelection(1);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		
		// Restores the spinner on every resume; setting the selection may deliver onItemSelected,
		// which writes the same interval back and reschedules updates.
		setSpinnerLastSelection();
		
		super.onResume();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		long hours=0;
		// Positions map to milliseconds: 0 is 3 h (10,800,000), 2 is 12 h (43,200,000), and 1 or
		// any other position is 6 h (21,600,000). This must stay the inverse of
		// setSpinnerLastSelection.
		switch(pos){
		case 0:
			mStore.setUpdateRefreshTime(1000L*60*60*3);//3 hours
			hours=3;
			break;
		case 2:
			mStore.setUpdateRefreshTime(1000L*60*60*12); //12 Hours
			hours=12;
			break;
		case 1:
		default:
			mStore.setUpdateRefreshTime(1000L*60*60*6); //6 Hours
			hours=6;
			break;
		}
		
		// The scheduler is refreshed only after the new interval is stored; the hour count is sent
		// as the analytics value.
		VirginDataUpdateScheduler.forceDataUpdateScheduleRefresh(this);
        GAAnalyticsManager
        .sendEventGA(
       	 getString(R.string.analytics_category),
       	 getString(R.string.autorefresh_action),
       	 getString(R.string.autorefresh_action),
       	 hours
             );
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		
		// Up commits any pending remember-me change before finishing; other items return false so
		// they are left unhandled.
		switch(item.getItemId()) {
		case android.R.id.home:
			processRememberMeChange();
			finish();
			ret = true;
			break;
			
		}

		return ret;
	}

	@Override
	public void onBackPressed() {
		// Commits before super, which finishes the activity.
		processRememberMeChange();
		super.onBackPressed();
	}	

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		
		// Turning off needs confirmation. Yes flips the flag, stores off and hides the nicknames,
		// leaving the database write to processRememberMeChange; Cancel re-checks the box. Turning
		// on is stored and written at once.
		if (!isChecked) {
			
			
			ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) ConfirmationDialogFragment
					.newInstance(R.string.remember_me_alert_title,
							R.string.remember_me_alert,
							R.string.remember_me_okbutton,
							R.string.remember_me_cancelbutton);
			
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {						
						mRememberMeChanged = mRememberMeChanged ? false : true;
						mStore.setDoRememberMe(false);
						toggleNicknameSection(false);
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						// Puts back the checked state the user tried to clear; the store is
						// unchanged.
						buttonView.setChecked(true);
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "dialog");
		} else {
			mRememberMeChanged = (mRememberMeChanged) ? false : true;
			mStore.setDoRememberMe(isChecked);
			processRememberMeChange();
			toggleNicknameSection(true);
		}
		
		// The event is sent right away with the requested state, before the dialog is answered, so
		// a cancelled switch-off is still logged as disabled.
		GAAnalyticsManager
				.sendEventGA(
						getString(R.string.analytics_category),
						getString(R.string.rememberme_action),
						isChecked ? getString(R.string.rememberme_enabled)
								: getString(R.string.rememberme_disabled),
						-1);				
	}
	
	/**
	 * Showing the section restarts loader 0 so the list reflects any accounts just written; hiding
	 * it leaves the loader alone.
	 */
	private void toggleNicknameSection(boolean visible) {
		if (visible) {
			findViewById(R.id.linearLayoutNicknameContainer).setVisibility(View.VISIBLE);
			getSupportLoaderManager().restartLoader(0, null, this);
		} else {
			findViewById(R.id.linearLayoutNicknameContainer).setVisibility(View.GONE);
		}
	}
	
	private void processRememberMeChange() {
		// Does nothing unless a change is pending. Off clears the PIN and nickname on every
		// account row, since there is no selection; on stores the encrypted PIN only on the row
		// whose _id is the last used service id.
		if (mRememberMeChanged) {			
			ContentValues values = new ContentValues(1);
			if (!mStore.doRememberMe()) {
				//Set the PIN and nickname to null
				values.put("access_pin", (String)null);
				values.put("nickname", (String)null);
				getContentResolver().update(VirginContentContract.ACCOUNTS_URI, values, null, null);				
			} else {
				//Store the encrypted pin
				CryptoHelper cryptoHelper = new CryptoHelper();
				String encryptedPin = cryptoHelper.encryptString(mPin);
				values.put("access_pin", encryptedPin);
				getContentResolver().update(VirginContentContract.ACCOUNTS_URI,	values, 
				        "_id=?", new String[]{Long.toString(mStore.getLastUsedServiceId())});
			}
							
			// Both widget types are told to refresh after the accounts change.
			VirginWidgetProvider.notifyWidgetOfUpdate(this);
			VirginSingleServiceWidgetProvider.notifyOfWidgetUpdate(this);
			// The change is written, so a later change counts from the stored state.
			mRememberMeChanged = false;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Lists only accounts with a stored PIN; the projection is null, so all columns come back
		// for the Accounts index constants to read.
		CursorLoader loader = new CursorLoader(this, VirginContentContract.ACCOUNTS_URI, null, "access_pin is not null", null, null);		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutServiceContainer);
        LayoutInflater layoutInflater = getLayoutInflater();
        
        // Clears the container first so a reloaded cursor does not duplicate rows; an empty cursor
        // leaves it empty.
        linearLayout.removeAllViews();
        if (data.moveToFirst()) {
            do {
            	//Add a divider
        		LinearLayout dividerView = new LinearLayout(this);
                dividerView.setBackgroundColor(getResources().getColor(R.color.background_color));            	
            	linearLayout.addView(dividerView);
            	
            	// addView gave the divider default LinearLayout params, and those are resized here
            	// to the divider height and the full width.
            	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            	layoutParams.height = getResources().getDimensionPixelSize(R.dimen.divider_height);
            	layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            	
            	//Add the row view
            	View rowView = layoutInflater.inflate(R.layout.settings_service_rowview, linearLayout, false);
            	// Row clicks open the rename screen for the account held in this row's tag.
            	rowView.setOnClickListener(mRenameServiceOnClickListener);
            	// The account id is kept as the tag and passed on to the rename screen.
            	rowView.setTag(data.getString(VirginContentContract.Accounts.ID_INDEX));
            	
            	String serviceNumber = data.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX);
            	String nickName = "";
            	// When the nickname is null the row shows an empty name.
            	if (!data.isNull(VirginContentContract.Accounts.NICKNAME_INDEX)) {
            		nickName = data.getString(VirginContentContract.Accounts.NICKNAME_INDEX);            		
            	}
            	
            	((TextView)rowView.findViewById(R.id.textViewServiceNumber)).setText(serviceNumber);
            	((TextView)rowView.findViewById(R.id.textViewServiceName)).setText(nickName);
            	            	
            	linearLayout.addView(rowView);
            	
            } while (data.moveToNext());
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * Opens the bundled terms page in WebViewActivity and logs that it was opened from settings.
	 */
	private View.OnClickListener mTnCOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(android.view.View v) {
			
            Intent finePrintIntent = new Intent(SettingsActivity.this, 
        			  WebViewActivity.class);
        	finePrintIntent.putExtra(WebViewActivity.EXTRA_WEBURI, "file:///android_asset/tandc.html");
            finePrintIntent.putExtra(WebViewActivity.EXTRA_TITLE,
            getString(R.string.login_fineprintwindowtitle));
            startActivity(finePrintIntent);
            
            GAAnalyticsManager
			.sendEventGA(
					getString(R.string.analytics_category),
					getString(R.string.termsopened_action),
					getString(R.string.termsopened_settingspage),
					-1);	
		}
	};
	
	private View.OnClickListener mRenameServiceOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActivity.this, RenameServiceActivity.class);
			// The tag was set to the account id string in onLoadFinished.
			intent.putExtra(RenameServiceActivity.EXTRA_ACCOUNTID, (String)v.getTag());
			// Started for a result so that a successful rename reloads the list in
			// onActivityResult.
			startActivityForResult(intent, REQUEST_CODE_RENAME_SERVICE);
		}
	};

	@Override
	public void onClick(View v) {
		
		
		
		// Every view given this listener is a CheckedTextView: the remember-me box or the network
		// opt-in box.
		final CheckedTextView checkBox = (CheckedTextView)v;
		if(checkBox!=networkChecked){
			// CheckedTextView keeps no toggle of its own, so the state is flipped here before it
			// is read; from here on, the remember-me branch follows the same steps as
			// onCheckedChanged.
			checkBox.setChecked(checkBox.isChecked() ? false : true);
			boolean isChecked= checkBox.isChecked();
			if (!isChecked) {
				

				ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) ConfirmationDialogFragment
						.newInstance(R.string.remember_me_alert_title,
								R.string.remember_me_alert,
								R.string.remember_me_okbutton,
								R.string.remember_me_cancelbutton);
				
				dialog.setOnClickListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {						
							mRememberMeChanged = mRememberMeChanged ? false : true;
							mStore.setDoRememberMe(false);
							toggleNicknameSection(false);
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							checkBox.setChecked(true);
						}
					}
				});
				dialog.show(getSupportFragmentManager(), "dialog");
			} else {
				mRememberMeChanged = (mRememberMeChanged) ? false : true;
				mStore.setDoRememberMe(isChecked);
				processRememberMeChange();
				toggleNicknameSection(true);
			}
			
			GAAnalyticsManager
					.sendEventGA(
							getString(R.string.analytics_category),
							getString(R.string.rememberme_action),
							isChecked ? getString(R.string.rememberme_enabled)
									: getString(R.string.rememberme_disabled),
							-1);
		
		}else{
			// The opt-in takes effect at once: the store is updated, data collection is switched,
			// and the event label joins the last used MSN id with fixed text.
			checkBox.setChecked(checkBox.isChecked() ? false : true);
			boolean isChecked= checkBox.isChecked();
			if (!isChecked) {
				mStore.setdoDartOptIn(isChecked);
				DartMain.disableCollection(SettingsActivity.this);
				GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), "Network Improvement On to Off", mStore.getLastUsedMSNId() + "_" + "LandoVer_" + getString(R.string.dva_38),
						-1);
			} else {
				mStore.setdoDartOptIn(isChecked);
				DartMain.enableCollection(SettingsActivity.this);
				GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), "Network Improvement Off to On", mStore.getLastUsedMSNId() + "_" + "LandoVer_" + getString(R.string.dva_38),
						-1);
			}
			
		}
		
		

	}
	
	
}
