/*
 * Shows the data add-on packs a service can choose from, built from a DVAEligibleModel passed in
 * the launching intent, and lets the user pick one, accept the terms and buy it, or remove the
 * pack already held. onCreate reads the intent extras and runs loadDVAList. That method walks the
 * model's pack list and its first message, fills parallel lists of plan text, keys, prices and
 * allowances, and picks a status code in the static DVA_STATUS. The adapter is built from those
 * lists, and loadPage then shows or hides layout sections for that code. Buying and removing go
 * through purchasePack and doDVARemoveAsyncTask, which start background tasks with the service id
 * and PIN, cancelling an earlier task of the same kind that has not finished.
 */
package com.torbezo.virginusagemeter.dva;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.dva.ErrorDialogHelper.DialogActionCallback;
import com.torbezo.virginusagemeter.dva.backend.DVAEligibleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in fields that loadDVAList fills and that loadPage and the click handlers
 * read later, so the order of calls in onCreate matters.
 */
public class DVAListActivity extends SherlockFragmentActivity {
	/**
	 * Status codes that loadDVAList can pick and loadPage switches on.
	 */
	public static final int NO_DVA_ADDED = 1;
	public static final int DVA_ADDED = 2;
	public static final int SECONDARY_USER = 3;
	public static final int PENDING_ACTIVATION_CANCELLATION = 4;
	public static final int CONTRACTED_DVA = 5;
	public static final int NO_RATE_PLAN = 6;
	public static final int CONTRACTED_NO_LONGER_OFFERED = 7;

	/**
	 * This is static, so it is shared by all instances. loadDVAList starts it again from 0 and
	 * assigns it before loadPage reads it; if no branch there matches, 0 leaves the layout as
	 * inflated.
	 */
	public static int DVA_STATUS =0;
	/**
	 * Flipped by taps on the fine-print box; together with isDVASelected it decides whether the
	 * submit button does anything.
	 */
	boolean istncAlreadyAccepted=false;
	boolean isDVASelected=false;
	ListView lvMain;
	private Button call_australia;
	private Button call_overSeas;
	ScrollView scrollView ;
	View devider;
	Button submitButton;
	RelativeLayout finePrint;
	RelativeLayout dvaListHeading;
	TextView pendingActivation;
	TextView pendingCancellation;
	TextView pendingDescription;
	TextView pendingHeader;
	RelativeLayout secondaryUser;
	RelativeLayout primaryUser;
	RelativeLayout contractedDVA;
	RelativeLayout topBox;
	Button valueAdd;
	TextView textSecondary;
	View blankContracted;
	TextView currentPackTitle,currentPack,addPackTitle,changePackTitle;
	ImageView exclamationImage;
	ImageView exclamationImagePending;
	TextView criticalInformation;
	TextView tickImage;
	/**
	 * Replaced by the pack's critical-information link when loadDVAList picks NO_DVA_ADDED or
	 * DVA_ADDED; the listeners set in loadPage parse it only when clicked.
	 */
	String criticalURL = "empty";
	/**
	 * True for DVA_ADDED and CONTRACTED_NO_LONGER_OFFERED, and passed to both the purchase and
	 * remove tasks.
	 */
	boolean dvaStatus =false;
	/**
	 * Index in the model's pack list of the pack with relationship 1, or -1; that pack is kept out
	 * of the selectable lists and the list is made one row shorter.
	 */
	int alreadyActiveDvaIndex=-1;

	String pendingActPlan;
	String pendingCancelPlan;

	String currDVA;
	/**
	 * Sent with a purchase as the plan being replaced; it keeps "noDva" unless loadPage copies
	 * currDVA into it.
	 */
	String oldDVAPlan = "noDva";
	String currDVAKey;
	private String dva_key;
	/**
	 * Number of packs loadDVAList reads from the model; it keeps 1 when the model extra is absent.
	 */
	int dvaCount =1;
	DVAListAdapter adapter;
	/**
	 * data, amount, dva_plan and dva_keys are filled together in one pass and all skip the active
	 * pack, so one list-view position picks matching entries in each.
	 */
	private List<String> data;
	private List<String> amount;
	private List<String> dva_plan;
	private List<String> dva_keys;
	/**
	 * One entry per pack in model order, the active pack included, so indexes here follow the
	 * model and not the list view; the string copy below exists for contains("4") and
	 * contains("7") checks.
	 */
	List<Integer> relationship = new ArrayList<>();
	List<String> relationshipStringValue = new ArrayList<>();
	String term_type,term_type_contracted;
	String term_value,term_value_contracted;
	private String mServiceId;
	private String mPin;
	private boolean isNoDva = true;
	private boolean isContractedDVA = false;
	DVAEligibleModel dvaEligibleModel ;
	DVAPurchaseAsyncTask dvaPurchaseAsyncTask;
	DVARemoveAsyncTask dvaRemoveAsyncTask;
	String currDVAPlan;
	ErrorDialogHelper errorDialogHelper;
	/**
	 * Stays -1 until a row is tapped; purchasePack is reached only after isDVASelected is true,
	 * which the same tap sets.
	 */
	private int dva_index = -1;
	private String CALL_AUSTRALIA = "1300000000";
	private String CALL_OVERSEAS = "+61200000000";
	/**
	 * Divisors for kbtoMBorGB, which treats its input as kilobytes: 1024 * 1024 per GB and 1024
	 * per MB.
	 */
	private int GB = 1024 * 1024;
	private int MB = 1024;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GAAnalyticsManager.sendGAScreen(getString(R.string.manage_dva_screen));

		if (savedInstanceState != null){
			getSupportFragmentManager().findFragmentByTag("sidemenufragment");
		} 
		setContentView(R.layout.dvascreen_view);
		Intent intent = getIntent();
		// Service id and PIN are kept only to be passed on to the purchase and remove tasks.
		dvaEligibleModel = (DVAEligibleModel)intent.getSerializableExtra("DVAEligibleModel");
		mServiceId = intent.getStringExtra("serviceId");
		mPin = intent.getStringExtra("PIN");
		errorDialogHelper = new ErrorDialogHelper(DVAListActivity.this);
		if(dvaEligibleModel!=null)
			dvaCount = dvaEligibleModel.getDvaCount();
		data = new ArrayList<>();
		amount = new ArrayList<>();
		dva_plan = new ArrayList<>();
		dva_keys = new ArrayList<>();
		// Must run before the adapter is built, because it fills amount, data and
		// alreadyActiveDvaIndex, and before loadPage, which reads DVA_STATUS, currDVA and
		// pendingCancelPlan.
		loadDVAList();
		adapter = new DVAListAdapter(this,amount, data,alreadyActiveDvaIndex);
		lvMain = (ListView) findViewById(R.id.list);
		finePrint = (RelativeLayout)findViewById(R.id.fineprint);
		// valueAdd and submitButton are looked up with the same id, so the background set on one
		// and the text and listener set on the other land on one button.
		valueAdd = (Button) findViewById(R.id.getvaladd);
		scrollView = (ScrollView) findViewById(R.id.scrolllayout);
		submitButton = (Button) findViewById(R.id.getvaladd);
		topBox = (RelativeLayout) findViewById(R.id.topbox_dvalist);
		criticalInformation = (TextView) findViewById(R.id.dva_text11_1);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		lvMain.setAdapter(adapter);
		// loadPage uses adapter, topBox, criticalInformation and lvMain, so it has to follow these
		// lookups.
		loadPage(DVA_STATUS);

		lvMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				lvMain.setItemChecked(position,true);
				isDVASelected =true;
				// The row shown checked is the one purchasePack buys. Positions line up with
				// dva_plan and dva_keys because the adapter was built from the same filtered lists.
				dva_index = position;
				// Posting delays the scroll until the current UI work is done, so it runs after
				// the view changes made below in this handler.
				scrollView.post((new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);			            }
				}));
				// Until the terms are accepted, each row tap redraws the fine-print box in its
				// unaccepted style and shows the critical-information link. The listener set here
				// replaces any from loadPage, so after a tap the link opens the cis_data resource
				// instead of criticalURL.
				if(false==istncAlreadyAccepted){
					finePrint.setBackgroundResource(R.drawable.ab_background);
					TextView textView = (TextView)findViewById(R.id.accepttnc);
					textView.setTextColor(getResources().getColor(R.color.body_text));
					ImageView image1 = (ImageView)findViewById(R.id.image1);
					ImageView image2 = (ImageView)findViewById(R.id.image2);
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.GONE);
					criticalInformation.setVisibility(View.VISIBLE);
					criticalInformation.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(DVAListActivity.this.getString(R.string.cis_data)));
							startActivity(i);
						}
					});
				}             
			}//end onItmClick
		});

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing happens unless a row is selected and the terms are accepted; the tap is
				// logged before any dialog appears.
				if(isDVASelected&&istncAlreadyAccepted){
					GAAnalyticsManager.sendEventGA(getString( R.string.analytics_category), getString(R.string.grandfathered_dvs_confirm_ga), getString(R.string.dva_ga), -1);
					// When the held pack is no longer offered, a confirmation dialog comes first
					// and purchasePack runs from its callback instead of directly.
					if(DVA_STATUS == CONTRACTED_NO_LONGER_OFFERED){

						String errorDesc = getResources().getString(R.string.change_grandfathered_dva);
						errorDialogHelper.showDialog(true, false, errorDesc, new DialogActionCallback() {
							@Override
							public void actionCallback() {
								purchasePack();
							}
						}, "BACK","CONTINUE");
					}else{
						purchasePack();
					}


				}
			}
		});

		finePrint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps before a row is chosen are ignored; after that each tap flips acceptance
				// and switches the box and submit button between the accepted and unaccepted
				// styles.
				if(isDVASelected){
					if(false==istncAlreadyAccepted){
						TextView textView = (TextView)findViewById(R.id.accepttnc);
						textView.setTextColor(getResources().getColor(R.color.bill_heading));
						ImageView image1 = (ImageView)findViewById(R.id.image1);
						ImageView image2 = (ImageView)findViewById(R.id.image2);
						finePrint.setBackgroundResource(R.drawable.bg_dva_list);
						image1.setVisibility(View.GONE);
						image2.setVisibility(View.VISIBLE);
						valueAdd.setBackgroundResource(R.drawable.button_dva);
						istncAlreadyAccepted = true;
					}
					else{
						TextView textView = (TextView)findViewById(R.id.accepttnc);
						textView.setTextColor(getResources().getColor(R.color.ab_text));
						ImageView image1 = (ImageView)findViewById(R.id.image1);
						ImageView image2 = (ImageView)findViewById(R.id.image2);
						finePrint.setBackgroundResource(R.drawable.bg_dva_selector);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						valueAdd.setBackgroundResource(R.color.light_divider);
						istncAlreadyAccepted =false;
					}
				}
			}
		});
		TextView seeFullTerms = (TextView) findViewById(R.id.dva_text_tnc);
		seeFullTerms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(DVAListActivity.this.getString(R.string.tnc_link)));
				startActivity(browserIntent);			
				
			}
		});
	}//end onCreate()
	private void purchasePack() {
		// dva_index counts rows of the filtered lists, so it matches the list position. Example:
		// model packs A (active), B and C leave lists holding B and C; tapping the second row
		// gives index 1 and C's key.
		dva_key = dva_keys.get(dva_index);
		currDVAPlan = dva_plan.get(dva_index);	
		// An earlier purchase still pending or running is cancelled so only the newest request
		// continues.
		if (dvaPurchaseAsyncTask != null && (dvaPurchaseAsyncTask.getStatus() != Status.FINISHED  ) ){
			dvaPurchaseAsyncTask.cancel(true);
		}
		// The backend address joins the provider from PreferenceStore with its backend suffix. The
		// task also gets the chosen plan text, whether a pack is already held and the plan being
		// replaced.
		dvaPurchaseAsyncTask = new DVAPurchaseAsyncTask(this, PreferenceStore.getProvider()+PreferenceStore.PROVIDER_BACKEND, currDVAPlan,dvaStatus,oldDVAPlan);
		// Arguments go to the task in the order service id, PIN, pack key.
		dvaPurchaseAsyncTask.execute(mServiceId, mPin, dva_key);
	}
	/**
	 * Changes visibility, text and listeners on top of the inflated layout for one status code and
	 * undoes nothing; it is called once, from onCreate.
	 */
	private void loadPage(int DVA_STATE) {
		switch (DVA_STATE) {
		// Nothing is hidden here; only the critical-information link is pointed at criticalURL.
		case NO_DVA_ADDED:
			dvaStatus = false;
			criticalInformation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(criticalURL));
					startActivity(i);
				}
			});
			break;
		case SECONDARY_USER:
			// Secondary user then following components should be visible.
			// 1. exclamation image. 2. DVA not able to added
			secondaryUser = (RelativeLayout) findViewById(R.id.relative_secondary);
			exclamationImage = (ImageView) findViewById(R.id.exclimg);
			secondaryUser.setVisibility(View.VISIBLE);
			textSecondary = (TextView) findViewById(R.id.nodvaadded);
			addPackTitle = (TextView) findViewById(R.id.nodvaaddedprimary);
			addPackTitle.setVisibility(View.GONE);
			textSecondary.setVisibility(View.VISIBLE);
			// The list is disabled so no row can be picked here.
			lvMain.setEnabled(false);
			exclamationImage.setVisibility(View.VISIBLE);
			break;
		case PENDING_ACTIVATION_CANCELLATION:
			// The secondaryUser field is reused for the pending-cancellation section, and the same
			// exclamation image id is used as in the secondary-user case.
			secondaryUser = (RelativeLayout) findViewById(R.id.relative_pending_cancellation);
			dvaListHeading = (RelativeLayout) findViewById(R.id.dva_list_heading);
			exclamationImagePending = (ImageView) findViewById(R.id.exclimg);
			devider = findViewById(R.id.devider);
			secondaryUser.setVisibility(View.VISIBLE);
			dvaListHeading.setVisibility(View.GONE);
			pendingHeader = (TextView) findViewById(R.id.dvaAddPending);
			pendingCancellation = (TextView) findViewById(R.id.dvaAddValueCancel);
			pendingDescription = (TextView) findViewById(R.id.dva_textaddedPending);
			textSecondary = (TextView) findViewById(R.id.nodvaaddedprimary);
			lvMain.setEnabled(false);
			devider.setVisibility(View.VISIBLE);
			exclamationImagePending.setVisibility(View.VISIBLE);
			pendingHeader.setVisibility(View.VISIBLE);
			pendingCancellation.setVisibility(View.VISIBLE);
			// pendingCancelPlan is set in loadDVAList only when a pack has relationship 7 or the
			// first message reports a pending cancellation.
			pendingCancellation.setText(pendingCancelPlan);
			pendingDescription.setVisibility(View.VISIBLE);
			textSecondary.setVisibility(View.GONE);
			break;

		case DVA_ADDED:
			// The adapter is told a pack is already held, and topBox gets the gradient background.
			adapter.setAlreadyHasDVA(true);
			dvaStatus = true;
			topBox.setBackgroundResource(R.drawable.bg_grad);
			currentPackTitle = (TextView) findViewById(R.id.dvaAddConfirmed);
			currentPack = (TextView) findViewById(R.id.dvaAddValueAdd);
			addPackTitle = (TextView) findViewById(R.id.nodvaaddedprimary);
			changePackTitle = (TextView) findViewById(R.id.changeaddon);
			tickImage = (TextView) findViewById(R.id.tickImage);
			submitButton = (Button) findViewById(R.id.getvaladd);
			// Copying currDVA into oldDVAPlan makes a later purchase go out as a change from the
			// current pack.
			oldDVAPlan = currDVA;
			currentPack.setText(currDVA);
			currentPackTitle.setVisibility(View.VISIBLE);
			currentPack.setVisibility(View.VISIBLE);
			addPackTitle.setVisibility(View.GONE);
			changePackTitle.setVisibility(View.VISIBLE);
			tickImage.setVisibility(View.VISIBLE);
			// The tick image acts as the remove control; removal starts only from the confirmation
			// dialog's callback.
			tickImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String errorDesc = getResources().getString(R.string.dva_26);
					errorDialogHelper.showDialog(true, false, errorDesc, new DialogActionCallback() {
						@Override
						public void actionCallback() {
							doDVARemoveAsyncTask();
						}
					}, "BACK","CONTINUE");
				}
			});
			// The submit button's label is replaced because a purchase here changes the current
			// pack.
			submitButton.setText(getString(R.string.dva_13));
			criticalInformation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(criticalURL));
					startActivity(i);
				}
			});
			break;

		case CONTRACTED_DVA: 
			// Hides the primary section and the list heading, shows the contracted section with
			// the current pack text, and hides the tick image so there is no remove control; the
			// call buttons are the actions offered.
			primaryUser = (RelativeLayout) findViewById(R.id.relative_primary);
			contractedDVA = (RelativeLayout) findViewById(R.id.contracted_norate_plan);
			dvaListHeading = (RelativeLayout) findViewById(R.id.dva_list_heading);

			blankContracted = findViewById(R.id.blankViewContracted);
			primaryUser.setVisibility(View.GONE);
			dvaListHeading.setVisibility(View.GONE);
			contractedDVA.setVisibility(View.VISIBLE);
			blankContracted.setVisibility(View.VISIBLE);
			currentPackTitle = (TextView) findViewById(R.id.dvaAddConfirmed);
			currentPack = (TextView) findViewById(R.id.dvaAddValueAdd);
			addPackTitle = (TextView) findViewById(R.id.nodvaaddedprimary);
			tickImage = (TextView) findViewById(R.id.tickImage);
			currentPackTitle.setTextColor(getResources().getColor(R.color.ab_text));
			currentPack.setTextColor(getResources().getColor(R.color.bill_heading));
			currentPack.setText(currDVA);
			currentPackTitle.setVisibility(View.VISIBLE);
			currentPack.setVisibility(View.VISIBLE);
			addPackTitle.setVisibility(View.GONE);
			tickImage.setVisibility(View.GONE);

			call_australia = (Button) findViewById(R.id.callus);
			call_overSeas = (Button) findViewById(R.id.callus2);

			call_australia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each call tap is logged with the current pack text as its label.
					GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.dva_ga_5), currDVA, -1);
					callNow(CALL_AUSTRALIA);
				}	
			});

			call_overSeas.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.dva_ga_5), currDVA, -1);
					callNow(CALL_OVERSEAS);
				}	
			});
			break;
		// Like the contracted case, but topBox is hidden as well, the contracted text is replaced
		// with dva_23, and the call taps are not logged.
		case NO_RATE_PLAN:
			primaryUser = (RelativeLayout) findViewById(R.id.relative_primary);
			contractedDVA = (RelativeLayout) findViewById(R.id.contracted_norate_plan);
			dvaListHeading = (RelativeLayout) findViewById(R.id.dva_list_heading);
			primaryUser.setVisibility(View.GONE);
			dvaListHeading.setVisibility(View.GONE);
			contractedDVA.setVisibility(View.VISIBLE);
			topBox.setVisibility(View.GONE);
			TextView contracted1 = (TextView) findViewById(R.id.contracted1);
			contracted1.setText(getResources().getString(R.string.dva_23));

			call_australia = (Button) findViewById(R.id.callus);
			call_overSeas = (Button) findViewById(R.id.callus2);

			call_australia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					callNow(CALL_AUSTRALIA);
				}	
			});

			call_overSeas.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					callNow(CALL_OVERSEAS);
				}	
			});
			break;

		case CONTRACTED_NO_LONGER_OFFERED:
			// Follows DVA_ADDED, but the adapter is not told about a held pack, no
			// critical-information listener is set, and removal shows its own warning; buying from
			// here passes through the extra dialog in the submit handler.
			dvaStatus = true;
			topBox.setBackgroundResource(R.drawable.bg_grad);
			currentPackTitle = (TextView) findViewById(R.id.dvaAddConfirmed);
			currentPack = (TextView) findViewById(R.id.dvaAddValueAdd);
			addPackTitle = (TextView) findViewById(R.id.nodvaaddedprimary);
			changePackTitle = (TextView) findViewById(R.id.changeaddon);
			tickImage = (TextView) findViewById(R.id.tickImage);
			submitButton = (Button) findViewById(R.id.getvaladd);
			currentPack.setText(currDVA);
			oldDVAPlan = currDVA;
			currentPackTitle.setVisibility(View.VISIBLE);
			currentPack.setVisibility(View.VISIBLE);
			addPackTitle.setVisibility(View.GONE);
			changePackTitle.setVisibility(View.VISIBLE);
			tickImage.setVisibility(View.VISIBLE);
			tickImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String errorDesc = getResources().getString(R.string.dva_remove_grandfather_popup);
					errorDialogHelper.showDialog(true, false, errorDesc, new DialogActionCallback() {
						@Override
						public void actionCallback() {
							doDVARemoveAsyncTask();
						}
					}, "BACK","CONTINUE");
				}
			});
			submitButton.setText(getString(R.string.dva_13));
			break;
		default:
			break;
		}
	}
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, and Android requires the
	 * CALL_PHONE permission for it.
	 */
	private void callNow(String phoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:"+ phoneNumber));
		startActivity(callIntent);	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes this screen; other items go to the superclass.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Formats each pack's price and allowance, records its relationship code and sets DVA_STATUS.
	 * Later checks overwrite earlier ones, so the last rule that matches decides the status.
	 */
	private void loadDVAList(){
		DVA_STATUS = 0;
		// With no packs and no messages the loop does not run and every later branch needs a
		// message, so NO_RATE_PLAN stays.
		if((dvaCount == 0) && (dvaEligibleModel.getMessagesDVA().size()==0)){
			DVA_STATUS = NO_RATE_PLAN;
		}
		int ineligibleCount =0;
		// i runs from 1 and every lookup uses i-1, so the model list is read from index 0 to
		// dvaCount-1.
		for(int i=1;i<=dvaCount;i++){
			// Term type 1 is shown as "day"; any other value is shown as "month".
			if(1==dvaEligibleModel.getDvaList().get(i-1).getPricingTermType())
				term_type = "day";
			else
				term_type = "month";
			// Only the text before the first dot is kept, so cents are dropped; a price printing
			// as "10.0" becomes "10".
			term_value = ""+dvaEligibleModel.getDvaList().get(i-1).getPricingTermDollar();
			String[]tempVal= term_value.split("\\.");
			String termDollars = tempVal[0];
			relationship.add(dvaEligibleModel.getDvaList().get(i-1).getDvaRelationShip());
			relationshipStringValue.add(""+dvaEligibleModel.getDvaList().get(i-1).getDvaRelationShip());
			// Packs with eligibility code 2 are counted; if all of them have it, the block after
			// the loop decides the status.
			if(2==dvaEligibleModel.getDvaList().get(i-1).getDvaEligibility())
				ineligibleCount++; 
			// Checked for every pack but depends only on the first message: a dva_24 name with a
			// key other than CONTRACTED gives CONTRACTED_NO_LONGER_OFFERED, and currDVA is built
			// from that message, for example "$20/month-2GB". Setting isNoDva to false keeps later
			// packs from choosing NO_DVA_ADDED.
			if((dvaEligibleModel.getMessagesDVA().size()!=0)&&dvaEligibleModel.getMessagesDVA().get(0).getNameMsg().equals(getResources().getString(R.string.dva_24))&&(!(dvaEligibleModel.getMessagesDVA().get(0).getDva_key().equals("CONTRACTED")))){
				if(1==dvaEligibleModel.getMessagesDVA().get(0).getTerm_type())
					term_type_contracted = "day";
				else
					term_type_contracted = "month";
				DVA_STATUS = CONTRACTED_NO_LONGER_OFFERED;
				currDVAKey = dvaEligibleModel.getMessagesDVA().get(0).getDva_key();
				isNoDva=false;
				term_value_contracted = ""+dvaEligibleModel.getMessagesDVA().get(0).getTermDollar();
				String[]tempVal_contracted_1 = term_value_contracted.split("\\.");
				String contractedDollars_1 = tempVal_contracted_1[0];	
				currDVA = "$"+contractedDollars_1+"/"+term_type_contracted+"-"+kbtoMBorGB(dvaEligibleModel.getMessagesDVA().get(0).getIncludedUsage());
			}
			else if((relationship.get(i-1)==0) && isNoDva && !isContractedDVA){
				DVA_STATUS = NO_DVA_ADDED;
				criticalURL = dvaEligibleModel.getDvaList().get(i-1).getCriticalInfoUrl();
			}else if((1==relationship.get(i-1)) && !isContractedDVA ){
				DVA_STATUS = DVA_ADDED;
				isNoDva = false;
				alreadyActiveDvaIndex = i-1;
				currDVA = "$"+termDollars+"/"+term_type+"-"+kbtoMBorGB(dvaEligibleModel.getDvaList().get(i-1).getIncl_usage());
				currDVAKey = dvaEligibleModel.getDvaList().get(i-1).getDvaKey();
				criticalURL = dvaEligibleModel.getDvaList().get(i-1).getCriticalInfoUrl();
			}
			// Relationship 4 shows the activating line at once, and the text is kept for the
			// pending case after the loop.
			if( 4 == relationship.get(i-1)){
				pendingActPlan = "Activating:$"+termDollars+"/"+term_type+"-"+kbtoMBorGB((dvaEligibleModel.getDvaList().get(i-1).getIncl_usage()));
				pendingActivation = (TextView) findViewById(R.id.dvaAddValueAddAct);
				pendingActivation.setVisibility(View.VISIBLE);
				pendingActivation.setText(pendingActPlan);
			}
			if( 7 == relationship.get(i-1)){
				pendingCancelPlan = "Cancelling:$"+termDollars+"/"+term_type+"-"+kbtoMBorGB((dvaEligibleModel.getDvaList().get(i-1).getIncl_usage()));
			}
			// alreadyActiveDvaIndex is set earlier in this same pass, so the held pack is already
			// known here and kept out of the selectable lists.
			if((alreadyActiveDvaIndex!=i-1)){
				dva_plan.add("$"+termDollars+"/"+term_type+"-"+kbtoMBorGB((dvaEligibleModel.getDvaList().get(i-1).getIncl_usage())));
				dva_keys.add(dvaEligibleModel.getDvaList().get(i-1).getDvaKey());
				amount.add( "$"+termDollars+"/"+term_type);
	            String data_value= kbtoMBorGB((dvaEligibleModel.getDvaList().get(i-1).getIncl_usage()));
				data.add(data_value);
			}
		}
		// When every pack is ineligible, a first message named dva_24_1 supplies the pending text
		// from its activating and cancelling fields. Otherwise relationships 4 and 7 together, or
		// 7 alone, mean pending, and any other mix means secondary user.
		if((dvaCount!=0)&&(dvaCount==ineligibleCount)){
			if((dvaEligibleModel.getMessagesDVA().size()!=0)&&dvaEligibleModel.getMessagesDVA().get(0).getNameMsg().equals(getResources().getString(R.string.dva_24_1))){
				if(dvaEligibleModel.getMessagesDVA().get(0).isPendingActivation()){
					if(1==dvaEligibleModel.getMessagesDVA().get(0).getActivatingTerm_type())
						term_type_contracted = "day";
					else
						term_type_contracted = "month";
					term_value_contracted = ""+dvaEligibleModel.getMessagesDVA().get(0).getActivatingTermDollar();
					String[]tempVal_contracted = term_value_contracted.split("\\.");
					String contractedDollars = tempVal_contracted[0];
					pendingActPlan = "Activating:$"+contractedDollars+"/"+term_type_contracted+"-"+kbtoMBorGB((dvaEligibleModel.getMessagesDVA().get(0).getActivatingIncludedUsage()));
					pendingActivation = (TextView) findViewById(R.id.dvaAddValueAddAct);
					pendingActivation.setVisibility(View.VISIBLE);
					pendingActivation.setText(pendingActPlan);
				}if(dvaEligibleModel.getMessagesDVA().get(0).isPendingCancellation()){
					if(1==dvaEligibleModel.getMessagesDVA().get(0).getCancellingTerm_type())
						term_type_contracted = "day";
					else
						term_type_contracted = "month";
					term_value_contracted = ""+dvaEligibleModel.getMessagesDVA().get(0).getCancellingTermDollar();
					String[]tempVal_contracted = term_value_contracted.split("\\.");
					String contractedDollars = tempVal_contracted[0];
					pendingCancelPlan = "Cancelling:$"+contractedDollars+"/"+term_type_contracted+"-"+kbtoMBorGB((dvaEligibleModel.getMessagesDVA().get(0).getCancellingIncludedUsage()));
				}
				DVA_STATUS = PENDING_ACTIVATION_CANCELLATION;
			}else if(relationshipStringValue.contains("4")&&(relationshipStringValue.contains("7"))){
				pendingActivation = (TextView) findViewById(R.id.dvaAddValueAddAct);
				pendingActivation.setVisibility(View.VISIBLE);
				pendingActivation.setText(pendingActPlan);
				DVA_STATUS = PENDING_ACTIVATION_CANCELLATION;
			} else if(relationshipStringValue.contains("7")){
				DVA_STATUS = PENDING_ACTIVATION_CANCELLATION;
			} else
				DVA_STATUS = SECONDARY_USER;
		}else if((dvaEligibleModel.getMessagesDVA().size()!=0)&&dvaEligibleModel.getMessagesDVA().get(0).getNameMsg().equals(getResources().getString(R.string.dva_24))&&(dvaEligibleModel.getMessagesDVA().get(0).getDva_key().equals("CONTRACTED"))){
			if(1==dvaEligibleModel.getMessagesDVA().get(0).getTerm_type())
				term_type_contracted = "day";
			else
				term_type_contracted = "month";
			DVA_STATUS = CONTRACTED_DVA;
			term_value_contracted = ""+dvaEligibleModel.getMessagesDVA().get(0).getTermDollar();
			String[]tempVal_contracted = term_value_contracted.split("\\.");
			String contractedDollars = tempVal_contracted[0];
			
			currDVA = kbtoMBorGB(dvaEligibleModel.getMessagesDVA().get(0).getIncludedUsage())+"-"+"$"+contractedDollars+"/"+term_type_contracted ;
			isContractedDVA = true;
		}else if((dvaEligibleModel.getMessagesDVA().size()!=0)&&dvaEligibleModel.getMessagesDVA().get(0).getNameMsg().equals(getResources().getString(R.string.dva_24))&&(dvaEligibleModel.getMessagesDVA().get(0).getDva_key().equals("GRAND_FATHERED"))){
			DVA_STATUS = NO_RATE_PLAN;
		}
		lvMain =(ListView)findViewById(R.id.list);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lvMain.getLayoutParams();
		// The list height is the row count times one row's dimension, one row less when a held
		// pack was left out; with 4 packs and one held, it is 3 rows tall.
		if(-1 == alreadyActiveDvaIndex)
			lvMain.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(dvaCount*getResources().getDimension(R.dimen.dva_dim_15))));
		else
			lvMain.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)((dvaCount-1)*getResources().getDimension(R.dimen.dva_dim_15))));

		mlp.setMargins(0, 300, 0, 0);
	}

	/**
	 * Integer division drops the remainder: 1572864 gives "1GB", 524288 gives "512MB", and
	 * anything under 1024 gives "0MB".
	 */
	public String kbtoMBorGB(int i) {
		int gigaByte = i;
		int displayInt = 0;
		String newString = "";
		if (gigaByte >= GB) {
			displayInt = gigaByte / GB;
			newString = displayInt + "GB";
		} else {
			displayInt = gigaByte / MB;
			newString = displayInt + "MB";
		}
		return newString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result from request code 123 closes this screen only when it is RESULT_OK; any other
		// result is ignored.
		if(requestCode == 123){
			if(resultCode==Activity.RESULT_OK)
				finish();
		}
	}

	/**
	 * Reached from the tick-image dialogs: it logs the removal, cancels an earlier remove task
	 * that has not finished, and sends the held pack's text, the dvaStatus flag and currDVAKey.
	 */
	public void doDVARemoveAsyncTask(){
		GAAnalyticsManager.sendEventGA(getString( R.string.analytics_category), getString(R.string.grandfathered_dvs_remove_ga), getString(R.string.dva_ga), -1);
		if (dvaRemoveAsyncTask != null && (dvaRemoveAsyncTask.getStatus() != Status.FINISHED  ) ){
			dvaRemoveAsyncTask.cancel(true);
		}
		dvaRemoveAsyncTask = new DVARemoveAsyncTask(this, PreferenceStore.getProvider()+PreferenceStore.PROVIDER_BACKEND, currDVA,dvaStatus);
		dvaRemoveAsyncTask.execute(mServiceId, mPin, currDVAKey);
	}
}
