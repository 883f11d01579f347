/*
 * Shows the roaming screen: a roaming on/off switch, any excluded roaming charges, the packs
 * already held, and a list of packs that can be bought. onCreate picks one of two paths.
 * loadDemoPage fills the lists with fixed sample rows. loadPage reads the eligibility model passed
 * in the intent and a RoamingModel, and calls loadRoamingList when there are no packs yet or when
 * the add button is tapped. The switch confirmation dialogs, the pack row taps and the fine-print
 * taps share a few boolean flags, and those flags decide when the shared add button starts a
 * purchase task.
 */
package com.torbezo.virginusagemeter.roaming;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.dva.ErrorDialogHelper;
import com.torbezo.virginusagemeter.dva.ErrorDialogHelper.DialogActionCallback;
import com.torbezo.virginusagemeter.dva.ErrorDialogHelper.DialogActionCallbackNegative;
import com.torbezo.virginusagemeter.library.UsageStringFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Screen for one service number, read from PreferenceStore as the last used MSN id. The flag
 * fields are shared by the toggle dialogs, the list clicks, the fine-print clicks and
 * addPackClickListener.
 */
public class RoamingMainPageActivity extends SherlockFragmentActivity {

	RoamingMyPackAdapter myAdapter;
	RoamingPackSelectionAdapter selectAdapter;
	ExpandableHeightListView lvMain;
	ListView lvSecond;
	ScrollView scrollView;
	Button addPack;
	RoamingModel mRoamingModel;
	/**
	 * In the demo path, the lists data, dataValue and statusVal are parallel, so index i of each
	 * describes the same held pack.
	 */
	List<String> data;
	List<String> dataValue;
	List<String> statusVal;
	/**
	 * plan and duration, or plan and amount in the demo, are parallel rows of the pack selection
	 * list.
	 */
	List<String> plan;
	List<String> amount;
	List<String> duration;
	RelativeLayout excludedUsage, primary, grayedOut, secondaryAccount, mRelativePackList;
	RelativeLayout finePrint;
	TextView rateAndTips, selectAllCountries, selectAllCountries1, criticalInformation;
	ToggleButton toggleButton;
	// Suppress the confirmation dialog when the toggle is reverted programmatically
	boolean isUserIntendedTurnOff = true;
	/**
	 * Counterpart of isUserIntendedTurnOff. Set false before the switch is pushed back on, so the
	 * OFF dialog is not raised again.
	 */
	boolean isUserIntendedTurnOn = true;
	/**
	 * Flipped by each tap on the fine-print box once a pack row is selected. Together with
	 * isRoamingPackSelected it must be true before addPack starts a purchase.
	 */
	boolean istncAlreadyAccepted = false;
	/**
	 * Only ever set true, by a tap on a pack selection row.
	 */
	boolean isRoamingPackSelected = false;
	ErrorDialogHelper errorDialogHelper;
	/**
	 * At most one switch task and one purchase task are kept. A running one is cancelled before
	 * its replacement starts.
	 */
	RoamingActivateDeActivateTask mRoamingAsyncTask;
	RoaminPackPurchaseAsyncTask mRoamingPurchaseAsyncTask;
	/**
	 * Read from the "Roaming" intent extra and may be null. loadPage and loadRoamingList check it
	 * before using it.
	 */
	RoamingEligibleModel roamingEligibleModel;
	/**
	 * Scratch values rebuilt for each pack inside the loop in loadRoamingList.
	 */
	String term_type, term_value;
	private PreferenceStore mStore;
	/**
	 * Row position of the last tapped pack. It indexes dva_keys because rows and keys are appended
	 * in the same loop order.
	 */
	private int dva_index;
	/**
	 * One key per purchasable pack, in the same order as the plan rows.
	 */
	private List<String> dva_keys;
	// Kilobytes per gigabyte / megabyte
	private int GB = 1048576;
	/**
	 * kbtoMBorGB divides kilobyte amounts by these two fields.
	 */
	private int MB = 1024;
	/**
	 * Key of the pack sent to the purchase task, taken from dva_keys at dva_index.
	 */
	private String dva_key = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roamingscreen_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final Intent intent = getIntent();
		mRoamingModel = new RoamingModel();
		errorDialogHelper = new ErrorDialogHelper(this);
		// A null extra here makes loadPage show the "Status not available" state.
		roamingEligibleModel = (RoamingEligibleModel) intent.getSerializableExtra("Roaming");
		mStore = new PreferenceStore(this);
		// Records a screen-view analytics event, with the last used MSN id as its label.
		GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.roaming_screen_ga), mStore.getLastUsedMSNId(), -1);
		dva_keys = new ArrayList<String>(); 
		// A build_variant string equal to "DEV" selects the sample-data path. Any other value uses
		// the real models.
		if ("DEV".equals(getString(R.string.build_variant)))
		{
			loadDemoPage();
		}
		else
		{
			loadPage();
		}
	}

	/**
	 * Demo path: wires the same views as loadPage, but uses hard-coded lists and only changes
	 * visibility on toggle. No network task is started.
	 */
	private void loadDemoPage() {
		addPack = (Button) findViewById(R.id.getroaming);
		addPack.setOnClickListener(addPackClickListener);
		plan = new ArrayList<String>();
		amount = new ArrayList<String>();
		duration = new ArrayList<String>();
		data = new ArrayList<String>();
		dataValue = new ArrayList<String>();
		statusVal = new ArrayList<String>();
		// Roaming Pack Selection List
		mRelativePackList = (RelativeLayout) findViewById(R.id.box_roaming3);
		grayedOut = (RelativeLayout) findViewById(R.id.relative_secondary);
		scrollView = (ScrollView) findViewById(R.id.scrolllayout);
		finePrint = (RelativeLayout) findViewById(R.id.fineprint);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton1);
		lvMain = (ExpandableHeightListView) findViewById(R.id.listmypack);
		lvSecond = (ListView) findViewById(R.id.listpackselection);
		primary = (RelativeLayout) findViewById(R.id.box_roaming2);
		// The starting look follows whatever checked state the layout gives the toggle, because no
		// model is read here.
		if (toggleButton.isChecked()) {

			grayedOut.setVisibility(View.GONE);
			addPack.setVisibility(View.VISIBLE);
			addPack.setBackgroundResource(R.drawable.button_dva);
			lvSecond.setEnabled(true);

		} else {
			grayedOut.setVisibility(View.VISIBLE);
			grayedOut.setEnabled(false);
			addPack.setVisibility(View.GONE);
			lvSecond.setEnabled(false);

		}

		toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A change raises a dialog only when the matching intent flag is true. When Cancel
				// resets the switch through setChecked, the opposite flag is cleared first, so the
				// reverse dialog stays silent.
				if (isChecked && isUserIntendedTurnOn) {// ON

					String errorDesc = getString(R.string.roaming_24);
					String errorTitle = getString(R.string.roaming_23);

					DialogActionCallbackNegative callbackNegative = new DialogActionCallbackNegative() {

						@Override
						public void actionCallback() {
							// Stays false until the next confirmed turn-on sets it back to true.
							isUserIntendedTurnOff = false;
							toggleButton.setChecked(false);

						}
					};

					errorDialogHelper.showDialog(false, false, errorDesc,
							errorTitle, new DialogActionCallback() {

								@Override
								public void actionCallback() {

									isUserIntendedTurnOff = true;
									grayedOut.setVisibility(View.GONE);
									addPack.setVisibility(View.VISIBLE);
									addPack.setBackgroundResource(R.drawable.button_dva);
									addPack.setBackgroundDrawable(getBaseContext()
											.getResources().getDrawable(R.drawable.button_dva));
									lvSecond.setEnabled(true);

								}
							}, callbackNegative, "Cancel", "Confirm");

				} else if (!isChecked && isUserIntendedTurnOff) {
					// OFF
					String errorDesc = getString(R.string.roaming_9);
					String errorTitle = getString(R.string.roaming_10);

					DialogActionCallbackNegative callbackNegative = new DialogActionCallbackNegative() {

						@Override
						public void actionCallback() {
							isUserIntendedTurnOn = false;
							toggleButton.setChecked(true);
						}
					};

					errorDialogHelper.showDialog(false, false, errorDesc,
							errorTitle, new DialogActionCallback() {

								@Override
								public void actionCallback() {

									isUserIntendedTurnOn = true;
									grayedOut.setVisibility(View.VISIBLE);
									addPack.setVisibility(View.GONE);
									lvSecond.setEnabled(false);
									grayedOut.setEnabled(false);

								}
							}, callbackNegative, "Cancel", "Confirm");

				}
			}
		});

		// Four held packs and five purchasable plans. The adapters pair these lists by index.
		data.add("Valid until 30th November 2015");
		data.add("Valid until 30th November 2015");
		data.add("Valid until 31st December 2015");
		data.add("Valid until 31st December 2015");

		dataValue.add("30 days/2GB - $20");
		dataValue.add("30 days/4GB - $30");
		dataValue.add("60 days/2GB - $40");
		dataValue.add("60 days/4GB - $60");

		statusVal.add("Used");
		statusVal.add("In use");
		statusVal.add("Ready");
		statusVal.add("Ready");

		amount.add("$20");
		amount.add("$30");
		amount.add("$40");
		amount.add("$60");
		amount.add("$100");

		plan.add("30 days/2GB");
		plan.add("30 days/4GB");
		plan.add("60 days/2GB");
		plan.add("60 days/4GB");
		plan.add("60 days/10GB");

		myAdapter = new RoamingMyPackAdapter(RoamingMainPageActivity.this, data, dataValue, statusVal, 2);

		selectAdapter = new RoamingPackSelectionAdapter(RoamingMainPageActivity.this, plan, amount, 2);

		criticalInformation = (TextView) findViewById(R.id.roaming_text16);
		rateAndTips = (TextView) findViewById(R.id.roaming_text3);

		rateAndTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.roam_url_1)));
				startActivity(i);
			}
		});

		selectAllCountries = (TextView) findViewById(R.id.roaming_text11);
		selectAllCountries.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.roam_url_2)));
				startActivity(i);
			}
		});

		selectAllCountries1 = (TextView) findViewById(R.id.roaming_text14);
		selectAllCountries1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.roam_url_2)));
				startActivity(i);
			}
		});

		ViewGroup.LayoutParams lp = lvMain.getLayoutParams();
		// The height is fixed to row height times row count, so with four demo rows the list is
		// four rows tall and shows every entry inside the ScrollView.
		lp.height = (int) (getResources().getDimension(R.dimen.roaming_list_row_1) * data.size());
		lvMain.setLayoutParams(lp);
		lvMain.setAdapter(myAdapter);

		ViewGroup.LayoutParams lp2 = lvSecond.getLayoutParams();
		lp2.height = (int) (getResources().getDimension(R.dimen.roaming_list_row_2) * plan.size());
		lvSecond.setLayoutParams(lp2);
		lvSecond.setAdapter(selectAdapter);

		addPack.setText("ADD ANOTHER PACK");

		lvSecond.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View paramView, int paramInt, long paramLong) {

				// Marks the row as chosen and unlocks the fine-print toggle through
				// isRoamingPackSelected.
				lvSecond.setItemChecked(paramInt, true);
				isRoamingPackSelected = true;
				// The scroll is posted so it runs after the pending layout pass. The fine-print
				// box and the button below the list are then in place to scroll to.
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);

					}
				});

				// Until the terms are accepted, a selection highlights the fine-print box with the
				// unticked image. The critical information link is also wired here.
				if (!istncAlreadyAccepted) {

					finePrint
							.setBackgroundResource(R.drawable.ab_background);
					final TextView textView = (TextView) findViewById(R.id.accepttnc);
					textView.setTextColor(getResources().getColor(
							R.color.body_text));
					final ImageView image1 = (ImageView) findViewById(R.id.image1);
					final ImageView image2 = (ImageView) findViewById(R.id.image2);
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.GONE);

					criticalInformation.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {

							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(getString(R.string.roam_url_3)));
							startActivity(i);

						}
					});

				}

			}
		});

		// TimeUnit truncates: 1814399000 ms is one second short of 21 days, so daysCount is 20.
		long milliseconds = 1814399000;
		long daysCount = TimeUnit.MILLISECONDS.toDays(milliseconds);

		finePrint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Taps before any pack is selected do nothing. After that, each tap toggles
				// acceptance and swaps the tick images, the text colour and the button background.
				if (isRoamingPackSelected) {

					if (!istncAlreadyAccepted) {

						final TextView textView = (TextView) findViewById(R.id.accepttnc);
						textView.setTextColor(getResources().getColor(
								R.color.bill_heading));
						final ImageView image1 = (ImageView) findViewById(R.id.image1);
						final ImageView image2 = (ImageView) findViewById(R.id.image2);
						finePrint
								.setBackgroundResource(R.drawable.bg_dva_list);
						image1.setVisibility(View.GONE);
						image2.setVisibility(View.VISIBLE);
						addPack.setBackgroundResource(R.drawable.button_dva);
						istncAlreadyAccepted = true;
					} else {
						final TextView textView = (TextView) findViewById(R.id.accepttnc);
						textView.setTextColor(getResources().getColor(
								R.color.ab_text));
						final ImageView image1 = (ImageView) findViewById(R.id.image1);
						final ImageView image2 = (ImageView) findViewById(R.id.image2);
						finePrint
								.setBackgroundResource(R.drawable.bg_dva_selector);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						addPack.setBackgroundResource(R.color.light_divider);
						istncAlreadyAccepted = false;
					}

				}

			}
		});

	}

	/**
	 * Live path. It decides the switch state and the visible panels from the eligibility and
	 * roaming models, then either lists the held packs or goes straight to the pack selection
	 * list.
	 */
	private void loadPage() {

		excludedUsage = (RelativeLayout) findViewById(R.id.box_roaming1);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton1);

		grayedOut = (RelativeLayout) findViewById(R.id.relative_secondary);
		addPack = (Button) findViewById(R.id.getroaming);
		addPack.setOnClickListener(addPackClickListener);
		TextView totalCost = (TextView) findViewById(R.id.roaming_text51);
		RelativeLayout row1 = (RelativeLayout) findViewById(R.id.row1);
		RelativeLayout row2 = (RelativeLayout) findViewById(R.id.row2);
		RelativeLayout row3 = (RelativeLayout) findViewById(R.id.row3);
		TextView voiceVal = (TextView) findViewById(R.id.roaming_text61);
		TextView textVal = (TextView) findViewById(R.id.roaming_text71);
		TextView dataVal = (TextView) findViewById(R.id.roaming_text81);

		primary = (RelativeLayout) findViewById(R.id.box_roaming2);
		plan = new ArrayList<String>();
		amount = new ArrayList<String>();
		duration = new ArrayList<String>();
		dataValue = new ArrayList<String>();
		mRelativePackList = (RelativeLayout) findViewById(R.id.box_roaming3);
		scrollView = (ScrollView) findViewById(R.id.scrolllayout);
		finePrint = (RelativeLayout) findViewById(R.id.fineprint);
		TextView errorMsg = (TextView) findViewById(R.id.roaming_textError);
		TextView errorMsgHdng = (TextView) findViewById(R.id.roaming_text1);
		View errorDevider = findViewById(R.id.devidernew);
		rateAndTips = (TextView) findViewById(R.id.roaming_text3);

		rateAndTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.roam_url_1)));
				startActivity(i);
			}
		});

		selectAllCountries = (TextView) findViewById(R.id.roaming_text11);
		selectAllCountries.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.roam_url_2)));
				startActivity(i);
			}
		});

		secondaryAccount = (RelativeLayout) findViewById(R.id.secondary);

		// With no eligibility data, the switch is hidden and the pack area stays greyed, so
		// nothing can be bought.
		if (roamingEligibleModel == null) {

			errorMsg.setVisibility(View.VISIBLE);
			errorDevider.setVisibility(View.VISIBLE);
			toggleButton.setVisibility(View.GONE);
			errorMsgHdng.setText("Status not available");
			grayedOut.setVisibility(View.VISIBLE);
			addPack.setVisibility(View.GONE);
		} else{
			// Secondary accounts see the panels greyed out with a disabled switch. The text colour
			// 0xff888888 is an opaque grey.
			if (roamingEligibleModel.isSecondary()) {

				grayedOut.setVisibility(View.VISIBLE);
				addPack.setVisibility(View.GONE);
				secondaryAccount.setVisibility(View.VISIBLE);
				toggleButton.setEnabled(false);
				errorMsgHdng.setTextColor(0xff888888);
			} else {
				// Sets the switch state before the listener below is attached, so these setChecked
				// calls raise no dialog. A status of 1 shows the unavailable message, 3 shows
				// roaming on with the add button, and 2 or any other value shows roaming off.
				int roamingValue = mRoamingModel.getRoaming_status();
				switch (roamingValue) {
				case 1:
					errorMsg.setVisibility(View.VISIBLE);
					errorDevider.setVisibility(View.VISIBLE);
					toggleButton.setVisibility(View.GONE);
					errorMsgHdng.setText("Status not available");
					grayedOut.setVisibility(View.VISIBLE);
					addPack.setVisibility(View.GONE);
					break;
				case 2:
					toggleButton.setChecked(false);
					grayedOut.setVisibility(View.VISIBLE);
					addPack.setVisibility(View.GONE);
					break;
				case 3:
					toggleButton.setChecked(true);
					grayedOut.setVisibility(View.GONE);
					addPack.setVisibility(View.VISIBLE);
					addPack.setBackgroundResource(R.drawable.button_dva);
					break;
				default:
					toggleButton.setChecked(false);
					grayedOut.setVisibility(View.VISIBLE);
					addPack.setVisibility(View.GONE);
				}

				toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked && isUserIntendedTurnOn) {// ON

							String errorDesc = getString(R.string.roaming_24);
							String errorTitle = getString(R.string.roaming_23);

							DialogActionCallbackNegative callbackNegative = new DialogActionCallbackNegative() {

								@Override
								public void actionCallback() {
									isUserIntendedTurnOff = false;
									toggleButton.setChecked(false);

								}
							};

							errorDialogHelper.showDialogRoamingSwitch(false,
									false, errorDesc, errorTitle,
									new DialogActionCallback() {

										@Override
										public void actionCallback() {

											isUserIntendedTurnOff = true;
											GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.roaming_switch_on_ga), getString(R.string.roaming_switch_ga), -1);
											if (mRoamingAsyncTask != null
													&& mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
												mRoamingAsyncTask.cancel(true);
											}
											// A fresh task is built for each request, because an
											// AsyncTask instance can run only once. It receives
											// the MSN id, the PIN id and the URL for the requested
											// action.
											mRoamingAsyncTask = new RoamingActivateDeActivateTask(
													RoamingMainPageActivity.this, PreferenceStore.getProvider());
											mRoamingAsyncTask.execute(
													mStore.getLastUsedMSNId(),
													mStore.getLastPINId(),
													getString(R.string.roaming_url_1));

										}
									}, callbackNegative, "Cancel", "Confirm");

						} else if (!isChecked && isUserIntendedTurnOff) {
							// OFF
							String errorDesc = getString(R.string.roaming_9);
							String errorTitle = getString(R.string.roaming_10);

							DialogActionCallbackNegative callbackNegative = new DialogActionCallbackNegative() {

								@Override
								public void actionCallback() {
									isUserIntendedTurnOn = false;
									toggleButton.setChecked(true);
								}
							};

							errorDialogHelper.showDialogRoamingSwitch(false,
									false, errorDesc, errorTitle,
									new DialogActionCallback() {

										@Override
										public void actionCallback() {

											isUserIntendedTurnOn = true;
											GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.roaming_switch_off_ga), getString(R.string.roaming_switch_ga), -1);
											if (mRoamingAsyncTask != null
													&& mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
												mRoamingAsyncTask.cancel(true);
											}
											mRoamingAsyncTask = new RoamingActivateDeActivateTask(
													RoamingMainPageActivity.this, PreferenceStore.getProvider());
											mRoamingAsyncTask.execute(
													mStore.getLastUsedMSNId(),
													mStore.getLastPINId(),
													getString(R.string.roaming_url_2));

										}
									}, callbackNegative, "Cancel", "Confirm");

						}
					}
				});

				// Set before the pack check below. loadRoamingList then relabels the button to
				// "GET A DATA PACK" when there are no held packs.
				addPack.setText("ADD ANOTHER PACK");
			}

		}

		// The excluded-usage panel appears only for roaming-exclusive accounts. Its total comes
		// first, then one row each for voice, text and data.
		if (!mRoamingModel.isRoamingExclusive())
			excludedUsage.setVisibility(View.GONE);
		else {

			totalCost.setText(UsageStringFormatter.formatDollarString(this,
					mRoamingModel.getExcusiveUsageDollars()));

			// -1000 marks an amount that is not available
			if (mRoamingModel.getVoiceAmount() == -1000.0f)
				row1.setVisibility(View.GONE);
			else
				voiceVal.setText(UsageStringFormatter.formatDollarString(this,
						mRoamingModel.getVoiceAmount()));
			if (mRoamingModel.getDataAmount() == -1000.0f)
				row3.setVisibility(View.GONE);
			else
				dataVal.setText(UsageStringFormatter.formatDollarString(this,
						mRoamingModel.getDataAmount()));
			if (mRoamingModel.getTextAmount() == -1000.0f)
				row2.setVisibility(View.GONE);
			else
				textVal.setText(UsageStringFormatter.formatDollarString(this,
						mRoamingModel.getTextAmount()));

		}

		// With no held packs, the held-pack box is hidden and the purchase list is shown at once.
		if (mRoamingModel.getRoamingNames().size() == 0) {

			primary.setVisibility(View.GONE);
			loadRoamingList();

		} else {

			// Validity, names and status are passed as parallel lists. The list height uses the
			// size of the validity list, so these lists are expected to be the same length.
			myAdapter = new RoamingMyPackAdapter(this,
					mRoamingModel.getValidity(), mRoamingModel.getRoamingNames(), mRoamingModel.getStatusVal(),
					2);

			lvMain = (ExpandableHeightListView) findViewById(R.id.listmypack);
			ViewGroup.LayoutParams lp = lvMain.getLayoutParams();
			lp.height = (int) (getResources().getDimension(R.dimen.roaming_list_row_1) * mRoamingModel
					.getValidity().size());
			lvMain.setLayoutParams(lp);
			lvMain.setAdapter(myAdapter);
			lvMain.setExpanded(true);
	
		}
		// Fine-print acceptance can be toggled only for a primary account whose roaming status is
		// 3. This matches the condition that enables the pack list.
		if(!(roamingEligibleModel == null) && !roamingEligibleModel.isSecondary() && mRoamingModel.getRoaming_status()==3){
		
			finePrint.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					if (isRoamingPackSelected) {

						if (!istncAlreadyAccepted) {

							final TextView textView = (TextView) findViewById(R.id.accepttnc);
							textView.setTextColor(getResources().getColor(
									R.color.bill_heading));
							final ImageView image1 = (ImageView) findViewById(R.id.image1);
							final ImageView image2 = (ImageView) findViewById(R.id.image2);
							finePrint
									.setBackgroundResource(R.drawable.bg_dva_list);
							image1.setVisibility(View.GONE);
							image2.setVisibility(View.VISIBLE);
							addPack.setBackgroundResource(R.drawable.button_dva);
							istncAlreadyAccepted = true;

						} else {
							final TextView textView = (TextView) findViewById(R.id.accepttnc);
							textView.setTextColor(getResources().getColor(
									R.color.ab_text));
							final ImageView image1 = (ImageView) findViewById(R.id.image1);
							final ImageView image2 = (ImageView) findViewById(R.id.image2);
							finePrint
									.setBackgroundResource(R.drawable.bg_dva_selector);
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.GONE);
							addPack.setBackgroundResource(R.color.light_divider);
							istncAlreadyAccepted = false;
						}

					}

				}
			});

			}
	}

	/**
	 * Builds the purchasable pack list from the eligibility model and moves addPack below it. The
	 * button keeps its disabled background until the fine print is accepted.
	 */
	private void loadRoamingList() {

		// Roaming Pack Selection List
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.dva_dim_14));
		// The button is re-anchored under box_roaming3 with a fixed height, so it follows the
		// newly visible list.
		p.addRule(RelativeLayout.BELOW, R.id.box_roaming3);
		addPack.setLayoutParams(p);
		addPack.setText("GET A DATA PACK");
		addPack.setBackgroundResource(R.drawable.button_dva_disable);
		mRelativePackList.setVisibility(View.VISIBLE);

		criticalInformation = (TextView) findViewById(R.id.roaming_text16);
		criticalInformation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.roam_url_3)));
				startActivity(i);
			}
		});

		selectAllCountries1 = (TextView) findViewById(R.id.roaming_text14);
		selectAllCountries1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.roam_url_2)));
				startActivity(i);
			}
		});

		if (!(roamingEligibleModel == null)) {

			// Relies on getDvaList() holding at least getDvaCount() entries. Each pass appends one
			// key, one plan row and one duration at the same index.
			for (int i = 0; i < roamingEligibleModel.getDvaCount(); i++) {

				dva_keys.add(roamingEligibleModel.getDvaList().get(i)
						.getDvaKey());
				
				// A term type of 1 gives "days" and any other value gives "month". For example,
				// term 30 with type 1 becomes "30 days".
				if (1 == roamingEligibleModel.getDvaList().get(i)
						.getPricingTermType()) {
					term_type = "days";
				}
				else{
					term_type = "month";
				}
				
				// Only the text before the first dot is kept, so a price that prints as "20.5"
				// shows as "$20". With 2097152 KB included, the row reads "2GB/$20".
				term_value=roamingEligibleModel.getDvaList().get(i).getPricingTermDollar()+"";
				String s=term_value;
				String[] parts = s.split("\\.");
				String beforeFirstDot = parts[0];
				String planDetails=kbtoMBorGB(roamingEligibleModel.getDvaList().get(i)
						.getIncl_usage())+"/$"+beforeFirstDot;
				plan.add(planDetails);

				duration.add(roamingEligibleModel.getDvaList().get(i)
						.getPricingTerm()
						+ " "
						+ term_type);
			}

		}
		// The selection rows pair each plan with its duration, not its amount.
		selectAdapter = new RoamingPackSelectionAdapter(this, plan,
				duration, 2);
		
		
		lvSecond = (ListView) findViewById(R.id.listpackselection);
		ViewGroup.LayoutParams lp2 = lvSecond.getLayoutParams();
		lp2.height = (int) (getResources().getDimension(R.dimen.roaming_list_row_2) * plan.size());
		lvSecond.setLayoutParams(lp2);
		lvSecond.setAdapter(selectAdapter);

		// Accounts that cannot buy get a disabled list with no click handler. Without that handler
		// isRoamingPackSelected stays false and no purchase can start.
		if (roamingEligibleModel == null || roamingEligibleModel.isSecondary() || mRoamingModel.getRoaming_status()!=3) 
			lvSecond.setEnabled(false);
		
		else
			{
		
				lvSecond.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View paramView, int paramInt, long paramLong) {
						// The position is saved for addPackClickListener, which looks up the pack
						// key with it.
						dva_index=paramInt;
						lvSecond.setItemChecked(paramInt, true);
						isRoamingPackSelected = true;
						scrollView.post(new Runnable() {
		
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		
							}
						});
		
						if (!istncAlreadyAccepted) {
		
							finePrint
									.setBackgroundResource(R.drawable.ab_background);
							final TextView textView = (TextView) findViewById(R.id.accepttnc);
							textView.setTextColor(getResources().getColor(
									R.color.body_text));
							final ImageView image1 = (ImageView) findViewById(R.id.image1);
							final ImageView image2 = (ImageView) findViewById(R.id.image2);
							image1.setVisibility(View.VISIBLE);
							image2.setVisibility(View.GONE);
						}
		
					}
					
				});
			}

	}

	/**
	 * Shared click handler for addPack. In the demo path it only reveals the pack list. Otherwise
	 * the button label chooses between opening the list and buying.
	 */
	View.OnClickListener addPackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if("DEV".equals(getString(R.string.build_variant))){
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.dva_dim_14));
				p.addRule(RelativeLayout.BELOW, R.id.box_roaming3);
				addPack.setLayoutParams(p);
				addPack.setText("GET A DATA PACK");
				addPack.setBackgroundResource(R.drawable.button_dva_disable);
				mRelativePackList.setVisibility(View.VISIBLE);
			}
			else{
				// "ADD ANOTHER PACK" opens the selection list, and loadRoamingList relabels the
				// button. The next tap therefore reaches the purchase branch instead of appending
				// the packs a second time.
				if (addPack.getText().equals("ADD ANOTHER PACK")) {

					loadRoamingList();

				} else {

					// A purchase needs both a selected row and accepted fine print. Otherwise the
					// tap does nothing.
					if (isRoamingPackSelected && istncAlreadyAccepted) {

						dva_key=dva_keys.get(dva_index);
						if (mRoamingPurchaseAsyncTask != null
								&& mRoamingPurchaseAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
							mRoamingPurchaseAsyncTask.cancel(true);
						}
						mRoamingPurchaseAsyncTask = new RoaminPackPurchaseAsyncTask(
								RoamingMainPageActivity.this, PreferenceStore.getProvider());
						// The purchase task receives the MSN id, the PIN id and the chosen pack
						// key.
						mRoamingPurchaseAsyncTask.execute(
								mStore.getLastUsedMSNId(),
								mStore.getLastPINId(),
								dva_key);
					}
				}
			}	
		}
	};
	
	/**
	 * Converts a kilobyte count into a whole-unit label using integer division. For example,
	 * 2097152 gives "2GB", 512000 gives "500MB", and 1572864 truncates to "1GB".
	 */
	public String kbtoMBorGB(int kbValue){
		
		String s;
		if(kbValue>=GB){
			int gbValue=kbValue/GB;
			s=gbValue+"GB";			
		}
		else{
			int value=kbValue/MB;
			s=value+"MB";
		}
			return s;
	}
	
	/**
	 * The home item closes the screen, because onCreate shows the up affordance. All other items
	 * go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
	    boolean handled = true;
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home: 
	            finish() ; break; 
	        default: handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}
}
