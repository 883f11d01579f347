/*
 * Renders an account's usage summary as a vertical stack of inflated cards, with one bind path for
 * postpaid balances and one for prepaid balances. Each bind clears the existing children and
 * records in PreferenceStore whether the account is postpaid. It then appends one card per
 * applicable section in a fixed order, each given margins after it is added. On the postpaid path,
 * optional roaming JSON from the cursor becomes a RoamingModel that decides the excluded-usage
 * split, the manage-roaming link and the roaming data card. Taps on those roaming links start a
 * RoamingEligiblePackAsyncTask, first cancelling any earlier task that has not finished.
 */
package com.torbezo.virginusagemeter.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.torbezo.virginusagemeter.data.PostpaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.PrepaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.dva.ErrorDialogHelper;
import com.torbezo.virginusagemeter.library.UsageStringFormatter;
import com.torbezo.virginusagemeter.roaming.RoamingEligiblePackAsyncTask;
import com.torbezo.virginusagemeter.roaming.RoamingModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryView extends UsageView {
    /**
     * Holds at most one active task: every roaming click handler cancels this task if it has not
     * reached FINISHED before replacing and executing a new one.
     */
    RoamingEligiblePackAsyncTask mRoamingAsyncTask;
    ErrorDialogHelper errorDialogHelper;
    /**
     * Stays null unless the current postpaid bind parsed roaming JSON without error; every check
     * against it guards null first, and it is reset at the start of each postpaid bind.
     */
    RoamingModel roamingModel;
    /**
     * Assigned only when the roaming data card is built, so both this and manageImg stay null
     * until a postpaid bind sees a roaming pack.
     */
    TextView manageValue;
    ImageView manageImg;
    JSONObject roamingJson;
    /**
     * Created in both constructors so each bind can record the account type, and so click handlers
     * can read the last used MSN and PIN ids.
     */
    PreferenceStore mStore;

    /**
     * Three-argument constructor for style-aware inflation; like the two-argument one, it creates
     * the preference store before any bind can run.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SummaryView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mStore = new PreferenceStore(context);
    }

    public SummaryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mStore = new PreferenceStore(context);
    }

    /**
     * Add excluded usage section (if doesHaveExcludedCredit is true), credit section (if doesHaveIncludedCredit is true),
     * data (if doesHaveIncludedData or doesHaveDataValueAdd is true), days remaining (always added)
     * and roaming pack (if a roaming pack is present)
     */
    @Override
    public void bind(final PostpaidBalanceCursorWrapper cursorWrapper) {
        final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears previous cards so repeated binds rebuild the summary instead of stacking
        // duplicate sections.
        removeAllViews();

        mStore.setPostpaid(true);

        // roaming section
        errorDialogHelper = new ErrorDialogHelper(getContext());

        // The static fromJson is called with null before any parsing, and roamingModel is cleared,
        // so nothing from an earlier bind survives when this account has no roaming data.
        RoamingModel.fromJson(null);
        roamingModel = null;

        //Init roaming section
        try {
            // A null roaming string skips parsing, leaving roamingModel null and hiding every
            // roaming element below.
            if(cursorWrapper.getRoaming() != null) {
                roamingJson = new JSONObject(cursorWrapper.getRoaming());
                RoamingModel.fromJson(roamingJson);
                // The instance is created only after the static fromJson call on the parsed
                // object, so construction follows that call.
                roamingModel = new RoamingModel();
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; roamingModel keeps the null set above, and the
            // summary renders without roaming parts.
            e.printStackTrace();
        }

        if(cursorWrapper.doesHaveExcludedCredit()) {
        	// Inflated without a parent, so its layout params come from addView; that is why
        	// margins are applied only after the view is added.
        	final View view = layoutInflater.inflate(R.layout.excludedusage, null);

            /*setting on click listener for the title of excluded usage container*/
            final TextView roamingtitle = (TextView)view.findViewById(R.id.excludedUsageTitle);
            roamingtitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Google Analytics
                    GAAnalyticsManager.sendEventGA(getResources().getString(R.string.analytics_category),
                            getResources().getString(R.string.excluded_usage_popup), getResources()
                            .getString(R.string.tooltip), -1);

                    // Tapping the excluded-usage title logs an analytics event and then shows an
                    // informational dialog whose action callback does nothing.
                    String errorDesc = getResources().getString(R.string.roaming_8);
                    errorDialogHelper.showDialog(true, false, errorDesc, new ErrorDialogHelper.DialogActionCallback() {
                        @Override
                        public void actionCallback() {
                        }
                    }, "", "Ok got it", true);
                }
            });

            //Excluded Usage
            final Spannable excludedUsage = UsageStringFormatter.formatDollarString(getContext(), cursorWrapper.getExcludedCreditUsage());
            final TextView excludedUsageValueTextView = (TextView)view.findViewById(R.id.excludedUsageValue);
            excludedUsageValueTextView.setText(excludedUsage);

            // The split between roaming and domestic excluded usage appears only when a roaming
            // model exists and reports roaming-exclusive usage.
            if(roamingModel != null && roamingModel.isRoamingExclusive()) {
                view.findViewById(R.id.roamingexclusive).setVisibility(View.VISIBLE);

                final Spannable roamingPart = UsageStringFormatter.formatDollarString(getContext(), roamingModel.getExcusiveUsageDollars());
                final TextView roamingvalue = (TextView)view.findViewById(R.id.globalvalue);
                roamingvalue.setText(roamingPart);

                // The domestic part is derived as total excluded usage minus the roaming part,
                // e.g. 30.00 excluded with 12.50 roaming shows 17.50.
                final Spannable aust = UsageStringFormatter.formatDollarString(getContext(), cursorWrapper.getExcludedCreditUsage() - roamingModel.getExcusiveUsageDollars());
                final TextView austval = (TextView)view.findViewById(R.id.austval);
                austval.setText(aust);

                // The manage-roaming link is offered only when the account has neither an active
                // roaming pack nor one marked ready.
                if(!roamingModel.isHasRoamingPack() && !roamingModel.isHasRoamingPackReady()){
                    view.findViewById(R.id.manageroaming).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.manageroaming).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Both branches start the same eligibility task; only builds whose
                                // build_variant string is not DEV also send the analytics event
                                // first.
                                if ("DEV".equals(getContext().getString(R.string.build_variant))) {
                                    if (mRoamingAsyncTask != null && mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                                        mRoamingAsyncTask.cancel(true);
                                    }
                                    // The cast requires this view to be hosted with an Activity as
                                    // its context; any other Context type would throw
                                    // ClassCastException on tap.
                                    mRoamingAsyncTask = new RoamingEligiblePackAsyncTask((Activity) getContext(), PreferenceStore.getProvider(), false);
                                    // The task receives the last used MSN id and PIN id from the
                                    // preference store, in that order.
                                    mRoamingAsyncTask.execute(mStore.getLastUsedMSNId(), mStore.getLastPINId());
                                }else {


                                    //Google Analytics
                                    GAAnalyticsManager.sendEventGA(getResources().getString(R.string.analytics_category), getResources()
                                            .getString(R.string.roaming_from_summary), getResources().getString(R.string.roaming_navigation), -1);

                                    if (mRoamingAsyncTask != null && mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                                        mRoamingAsyncTask.cancel(true);
                                    }
                                    mRoamingAsyncTask = new RoamingEligiblePackAsyncTask((Activity) getContext(), PreferenceStore.getProvider(), false);
                                    mRoamingAsyncTask.execute(mStore.getLastUsedMSNId(), mStore.getLastPINId());
                                }
                        }
                    });
                }
            }

            addView(view);

            // set margin based on parent linear layout
            final LinearLayout.LayoutParams excludedCreditLayoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
            // Margin values come from the inherited setMargins helper, applied to the params that
            // addView assigned.
            setMargins(excludedCreditLayoutParams);
        }

        // The cards are appended in a fixed order: excluded usage, included credit, data, days
        // remaining, roaming pack, then the accuracy disclaimer.
        if(cursorWrapper.doesHaveIncludedCredit()) {
            addPostpaidCreditSection(layoutInflater, cursorWrapper);
        }

        // A data card is shown if the plan has included data or a data value-add, and either one
        // alone is enough.
        if(cursorWrapper.doesHaveIncludedData() || cursorWrapper.doesHaveDataValueAdd()) {
            addPostpaidDataSection(layoutInflater, cursorWrapper);
        }

        // Days remaining is added on every postpaid bind, whatever the other flags are.
        addPostpaidDaysRemainingSection(layoutInflater, cursorWrapper);

        // The roaming data card depends only on an active pack, not on the excluded-credit
        // section, so it can appear even when that section is absent.
        if (roamingModel != null && roamingModel.isHasRoamingPack()) {
            addPostPaidRoamingSection(layoutInflater);
        }

        // The disclaimer is added last, tagged with the summary screen name.
        addAccuracyDisclaimerSection(getContext().getString(R.string.summary_screen));
    }

    /**
     * Reads roamingModel without a null check, so it must be called only after bind has confirmed
     * that a model with a roaming pack exists.
     */
    private void addPostPaidRoamingSection(final LayoutInflater layoutInflater) {
        final View view = layoutInflater.inflate(R.layout.progressbarusagebox_view, null);

        final TextView textViewTitle = (TextView)view.findViewById(R.id.textViewUsageTitle);
        textViewTitle.setText(R.string.roaming_14);

        final Spannable usageValue = UsageStringFormatter.formatDataString(getContext(), roamingModel.getDataRoamingUsed(), roamingModel.getTotalDataRoaming());
        final TextView textViewUsageValue = (TextView)view.findViewById(R.id.textViewUsageValue);
        textViewUsageValue.setText(usageValue);

        final ProgressBar progressBarUsageProgress = (ProgressBar)view.findViewById(R.id.progressBarUsageProgress);
        // The bar uses a scale of 100 with the model's roaming percentage as its value, the same
        // pattern the data card uses.
        setProgressBar(progressBarUsageProgress, 100, roamingModel.getDataRoamingPercentage());

        //data-card
        manageValue = (TextView)view.findViewById(R.id.manageValueAdd);
        manageImg = (ImageView)view.findViewById(R.id.manageImage);
        // The manage label and image, hidden by the shared layout, are made visible only for this
        // roaming card.
        manageValue.setText(R.string.roaming_15);
        manageValue.setVisibility(View.VISIBLE);
        manageImg.setVisibility(View.VISIBLE);

        //roaming card
        view.findViewById(R.id.manageroaming).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Same flow as the excluded-usage link, but outside DEV builds it logs a
                    // data-card-specific analytics action.
                    if ("DEV".equals(getContext().getString(R.string.build_variant))) {
                        if (mRoamingAsyncTask != null && mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                            mRoamingAsyncTask.cancel(true);
                        }
                        mRoamingAsyncTask = new RoamingEligiblePackAsyncTask((Activity) getContext(), PreferenceStore.getProvider(), false);
                        mRoamingAsyncTask.execute(mStore.getLastUsedMSNId(), mStore.getLastPINId());
                    }else {

                        //Google Analytics
                        GAAnalyticsManager.sendEventGA(getResources().getString(R.string.analytics_category), getResources()
                                .getString(R.string.roaming_from_summary_roaming_datacard), getResources().getString(R.string.roaming_navigation), -1);

                        if (mRoamingAsyncTask != null && mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                            mRoamingAsyncTask.cancel(true);
                        }
                        mRoamingAsyncTask = new RoamingEligiblePackAsyncTask((Activity) getContext(), PreferenceStore.getProvider(), false);
                        mRoamingAsyncTask.execute(mStore.getLastUsedMSNId(), mStore.getLastPINId());
                    }
            }
        });

        //Show expiry
        final TextView expiry = (TextView)view.findViewById(R.id.textExpiryRoaming);
        expiry.setVisibility(View.VISIBLE);
        // The expiry text is built from the model's day count, e.g. 5 gives " Expires in 5 days
        // AEST/AEDST".
        expiry.setText(" Expires in " + roamingModel.getExpiryIndays() + " days AEST/AEDST");

        addView(view);

        // set margin based on parent linear layout
        final LinearLayout.LayoutParams includedLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        setMargins(includedLayoutParams);
    }

    private void addPostpaidDaysRemainingSection(final LayoutInflater layoutInflater, final PostpaidBalanceCursorWrapper cursorWrapper) {
        final View view = layoutInflater.inflate(R.layout.progressbarusagebox_view, null);

        final TextView textViewTitle = (TextView)view.findViewById(R.id.textViewUsageTitle);
        textViewTitle.setText(R.string.days_in_cycle_text);

        // The day count is formatted through a string resource, then styled by
        // UsageStringFormatter on a span over that same text.
        final String remainingDays = String.format(getContext().getString(R.string.days_remainingformat), cursorWrapper.getDaysRemainingInBillingCycle());
        final SpannableStringBuilder dateRemainingSpan = new SpannableStringBuilder(remainingDays);
        UsageStringFormatter.setDividerPostfixFontStyles(getContext(), remainingDays, dateRemainingSpan);

        final TextView textViewUsageValue = (TextView)view.findViewById(R.id.textViewUsageValue);
        textViewUsageValue.setText(dateRemainingSpan);

        final ProgressBar progressBarUsageProgress = (ProgressBar)view.findViewById(R.id.progressBarUsageProgress);
        // The days card uses a grey drawable and sets its range directly instead of going through
        // setProgressBar.
        progressBarUsageProgress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.grey_customprogress));
        // The bar's maximum is the rounded cycle length and its progress is the days elapsed, e.g.
        // a 30-day cycle with 12 days remaining gives max 30 and progress 18.
        progressBarUsageProgress.setMax(Math.round(cursorWrapper.getDaysInBillingCycle()));
        progressBarUsageProgress.setProgress(Math.round(cursorWrapper.getDaysInBillingCycle() - cursorWrapper.getDaysRemainingInBillingCycle()));

        addView(view);

        // set margin based on parent linear layout
        final LinearLayout.LayoutParams includedLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        setMargins(includedLayoutParams);
    }

    private void addPostpaidCreditSection(final LayoutInflater layoutInflater, final PostpaidBalanceCursorWrapper cursorWrapper) {
        final View view = layoutInflater.inflate(R.layout.progressbarusagebox_view, null);

        final TextView textViewTitle = (TextView)view.findViewById(R.id.textViewUsageTitle);
        // The title changes when the credit includes rollover; the values shown are the same
        // either way.
        if(cursorWrapper.doesHaveRollover()) {
            textViewTitle.setText(R.string.total_value_title_with_rollover);
        } else {
            textViewTitle.setText(R.string.total_value_title);
        }

        final Spannable usageValue = UsageStringFormatter.formatDollarString(getContext(), cursorWrapper.getTotalCreditUsed(), cursorWrapper.getTotalCredit());
        final TextView textViewUsageValue = (TextView)view.findViewById(R.id.textViewUsageValue);
        textViewUsageValue.setText(usageValue);

        final ProgressBar progressBarUsageProgress = (ProgressBar)view.findViewById(R.id.progressBarUsageProgress);
        // Credit is scaled by 100 before rounding so cents keep resolution on the integer bar,
        // e.g. 50.00 total with 12.34 used gives 5000 and 1234.
        setProgressBar(progressBarUsageProgress, Math.round(cursorWrapper.getTotalCredit()*100.0F), Math.round(cursorWrapper.getTotalCreditUsed()*100.0F));

        final TextView textViewUsageWarning = (TextView)view.findViewById(R.id.textViewUsageWarning);

        // set warning message
        if( cursorWrapper.getTotalCredit() <= cursorWrapper.getTotalCreditUsed()) {
            final String creditWarningMessage = getContext().getString(R.string.postpaid_credit_warning_text);
            textViewUsageWarning.setText(Html.fromHtml(creditWarningMessage));
            textViewUsageWarning.setVisibility(View.VISIBLE);
        } else {
            // The visibility is set explicitly in both branches, so the warning state never
            // depends on the layout default.
            textViewUsageWarning.setVisibility(View.GONE);
        }

        addView(view);

        // set margin based on parent linear layout
        final LinearLayout.LayoutParams includedLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        setMargins(includedLayoutParams);
    }

    private void addPostpaidDataSection(final LayoutInflater layoutInflater, final PostpaidBalanceCursorWrapper cursorWrapper) {
        final View view = layoutInflater.inflate(R.layout.progressbarusagebox_view, null);

        final TextView textViewTitle = (TextView)view.findViewById(R.id.textViewUsageTitle);
        if(cursorWrapper.doesHaveDataRollover()) {
            textViewTitle.setText(R.string.data_title_with_rollover);
        } else {
            textViewTitle.setText(R.string.data_title);
        }

        final Spannable usageValue = UsageStringFormatter.formatDataString(getContext(), cursorWrapper.getTotalDataUsed(), cursorWrapper.getTotalData());
        final TextView textViewUsageValue = (TextView)view.findViewById(R.id.textViewUsageValue);
        textViewUsageValue.setText(usageValue);

        final ProgressBar progressBarUsageProgress = (ProgressBar)view.findViewById(R.id.progressBarUsageProgress);
        // The bar always spans 100, with the cursor's data percentage as its value, whether or not
        // data rollover applies.
        setProgressBar(progressBarUsageProgress, 100, cursorWrapper.getTotalDataUsagePercentage());

        final TextView textViewUsageWarning = (TextView)view.findViewById(R.id.textViewUsageWarning);

        // set warning message
        if(cursorWrapper.getTotalDataUsagePercentage() >= 100) {
            final String creditWarningMessage = getContext().getString(R.string.postpaid_data_warning_text);
            // The excess-data string is placed into the warning template before HTML parsing, and
            // LinkMovementMethod makes any link in the result tappable.
            textViewUsageWarning.setText(Html.fromHtml(String.format(creditWarningMessage, getContext().getString(R.string.excess_data))));
            textViewUsageWarning.setMovementMethod(LinkMovementMethod.getInstance());
            textViewUsageWarning.setVisibility(View.VISIBLE);
        } else {
            textViewUsageWarning.setVisibility(View.GONE);
        }

        addView(view);

        // set margin based on parent linear layout
        final LinearLayout.LayoutParams includedLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        setMargins(includedLayoutParams);
    }

    /**
     * Add credit remaining section (always added), data remaining section (always added) and expiry section (if the expiry date is not 0)
     */
    @Override
    public void bind(final PrepaidBalanceCursorWrapper cursorWrapper) {
        // The account is recorded as prepaid before the cards are rebuilt, mirroring the postpaid
        // bind.
        mStore.setPostpaid(false);
        removeAllViews();

        final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Prepaid binds call the static fromJson with null and build no roaming model, so no
        // roaming elements appear on this path.
        RoamingModel.fromJson(null);

        addCreditRemainingSection(layoutInflater, cursorWrapper);
        addDataRemainingSection(layoutInflater, cursorWrapper);

        // if expiry date is defaulted to 0 then there should not be an expiry section in the summary
        final Date expiry = cursorWrapper.getCreditExpiryDate().getTime();
        // An expiry time of zero milliseconds since the epoch is treated as no expiry, so the
        // expiry card is left out.
        if(expiry.getTime() != 0) {
            addExpiresSection(layoutInflater, cursorWrapper);
        }

        // The last-updated line is appended after all cards, using the cursor's retrieval date.
        addBalanceLastUpdatedSection(cursorWrapper.getRetrievedDate());
    }

    private void addCreditRemainingSection(final LayoutInflater layoutInflater, final PrepaidBalanceCursorWrapper cursorWrapper) {
        final View view = layoutInflater.inflate(R.layout.textusagebox_view, null);

        final TextView textViewTitle = (TextView)view.findViewById(R.id.textViewUsageTitle);
        textViewTitle.setText(R.string.credit_remaining_title);

        final Spannable usageValue = UsageStringFormatter.formatDollarString(getContext(), cursorWrapper.getTotalCredit());
        final TextView textViewUsageValue = (TextView)view.findViewById(R.id.textViewUsageValue);
        textViewUsageValue.setText(usageValue);

        // show warning when less than or equal to 0
        if(cursorWrapper.getTotalCredit() <= 0) {
            final TextView textViewUsageWarning = (TextView)view.findViewById(R.id.textViewUsageWarning);

            final String creditWarningMessage = getContext().getString(R.string.prepaid_credit_warning_text);
            // The recharge URL string is placed into the warning template, and the result is
            // parsed as HTML so its link renders with link_color and responds to taps.
            textViewUsageWarning.setText(Html.fromHtml(String.format(creditWarningMessage, getContext().getString(R.string.prepaid_recharge_url))));
            textViewUsageWarning.setLinkTextColor(getContext().getResources().getColor(R.color.link_color));
            textViewUsageWarning.setMovementMethod(LinkMovementMethod.getInstance());
            textViewUsageWarning.setVisibility(View.VISIBLE);
        }

        addView(view);

        // set margin based on parent linear layout
        final LinearLayout.LayoutParams zeroLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        setMargins(zeroLayoutParams);
    }

    private void addDataRemainingSection(final LayoutInflater layoutInflater, final PrepaidBalanceCursorWrapper cursorWrapper) {
        final View view = layoutInflater.inflate(R.layout.textusagebox_view, null);

        final TextView textViewTitle = (TextView)view.findViewById(R.id.textViewUsageTitle);
        textViewTitle.setText(R.string.data_remaining_title);

        final Spannable usageValue = UsageStringFormatter.formatDataString(getContext(), cursorWrapper.getTotalData());
        final TextView textViewUsageValue = (TextView)view.findViewById(R.id.textViewUsageValue);
        textViewUsageValue.setText(usageValue);

        // show warning when less than or equal to 0
        if(cursorWrapper.getTotalData().getBaseKBValue() <= 0) {
            final TextView textViewUsageWarning = (TextView)view.findViewById(R.id.textViewUsageWarning);
            final String dataWarning = getContext().getString(R.string.prepaid_data_warning_text);
            textViewUsageWarning.setText(Html.fromHtml(String.format(dataWarning, getContext().getString(R.string.excess_data))));
            textViewUsageWarning.setLinkTextColor(getContext().getResources().getColor(R.color.link_color));
            textViewUsageWarning.setMovementMethod(LinkMovementMethod.getInstance());
            textViewUsageWarning.setVisibility(View.VISIBLE);
        }

        addView(view);

        // set margin based on parent linear layout
        final LinearLayout.LayoutParams zeroLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        setMargins(zeroLayoutParams);
    }

    private void addExpiresSection(final LayoutInflater layoutInflater, final PrepaidBalanceCursorWrapper cursorWrapper) {
        final View view = layoutInflater.inflate(R.layout.textusagebox_view, null);

        final TextView textViewTitle = (TextView)view.findViewById(R.id.textViewUsageTitle);
        textViewTitle.setText(R.string.expires_title);

        // The date pattern comes from a resource and is formatted with an English locale, so month
        // and day names do not follow the device language.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(getContext().getString(R.string.prepaid_date_format), Locale.ENGLISH);
        final SpannableStringBuilder span = new SpannableStringBuilder(dateFormat.format(cursorWrapper.getCreditExpiryDate().getTime()));
        // The whole formatted date is bolded; inclusive span flags mean that text inserted at
        // either end would take the bold style too.
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        final TextView textViewUsageValue = (TextView)view.findViewById(R.id.textViewUsageValue);
        textViewUsageValue.setText(span);

        addView(view);

        // set margin based on parent linear layout
        final LinearLayout.LayoutParams zeroLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Like every other card, margins are applied after addView, once the parent has assigned
        // layout params.
        setMargins(zeroLayoutParams);
    }
}
