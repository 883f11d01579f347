/*
 * Builds the data usage screen as a vertical stack of inflated boxes added to this layout, with
 * one bind method for a postpaid cursor wrapper and one for a prepaid one. Each bind clears the
 * old children, then calls section helpers in a fixed order. Each helper inflates a layout with no
 * parent, fills its title, value and progress from the wrapper, appends it with addView and then
 * applies setMargins to its new layout params. The postpaid path also passes parsed rewards JSON
 * to DataRewardsView, and adds tap handlers that either open the DataRewards activity or start a
 * DVALoaderAsyncTask. Both loader handlers share one task field.
 */
package com.torbezo.virginusagemeter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.DataValue;
import com.torbezo.virginusagemeter.data.PostpaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.PrepaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.datarewards.DataRewards;
import com.torbezo.virginusagemeter.datarewards.DataRewardsView;
import com.torbezo.virginusagemeter.dva.DVALoaderAsyncTask;
import com.torbezo.virginusagemeter.library.UsageStringFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDetailsView extends UsageView {
    private String PROVIDER_NAME = "Example Telecom";
    /**
     * Holds the last successfully parsed rewards JSON. It is only reassigned when the wrapper has
     * a non-null rewards string that parses, so otherwise it keeps the value from an earlier bind.
     */
    JSONObject dataJson;
    /**
     * Both the rewards box and the value-add box write to these two fields, so after a postpaid
     * bind they point at the views of whichever of those boxes was added last.
     */
    TextView manageValue;
    ImageView manageImg;
    /**
     * Supplies the MSN and PIN ids to the value-add loader. They are read when the user taps, not
     * at bind time, so both constructors must set this or the tap handlers fail with a null
     * pointer.
     */
    private PreferenceStore mPreferenceStore;

    /**
     * The single value-add loader shared by both tap handlers. It lets a new tap cancel a load
     * that has not finished yet.
     */
    DVALoaderAsyncTask dvaLoaderAsyncTask;

    public DataDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreferenceStore = new PreferenceStore(context);
    }

    public DataDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPreferenceStore = new PreferenceStore(context);
    }

    /**
     * Sections are added in this order: included usage or a sell box, rewards if present,
     * value-add usage or a sell box, rollover if present, then the text summary and the
     * disclaimer. removeAllViews makes a second bind replace the screen rather than append to it.
     */
    @Override
    public void bind(PostpaidBalanceCursorWrapper cursorWrapper) {
        removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Sending null before parsing means a null rewards string or a parse failure leaves
        // DataRewardsView with null, not with the rewards of a previous bind.
        DataRewardsView.fromJson(null);
        try {
            if (cursorWrapper.getRewards() != null) {
                dataJson = new JSONObject(cursorWrapper.getRewards());
                DataRewardsView.fromJson(dataJson);
            }
        } catch (JSONException e) {
            // A parse failure is only logged. The sections below still render because they read
            // the wrapper itself, not dataJson.
            e.printStackTrace();
        }

        // if data included
        if (cursorWrapper.doesHaveIncludedData()) {
            // show usage box
            addPostpaidIncludedDataSection(layoutInflater, cursorWrapper);
        } else {
            // show sell box
            addNoDataSellSection(layoutInflater, cursorWrapper);
        }
        if (cursorWrapper.doesHaveDataRewards()) {
            addPostpaidRewardsDataSection(layoutInflater, cursorWrapper);
        }

        // if data valueadd
        if (cursorWrapper.doesHaveDataValueAdd()) {
            // show usage box
            addPostpaidDVADataSection(layoutInflater, cursorWrapper);
        } else {
            // show sell box
            addDataValueAddSellSection(layoutInflater, cursorWrapper);
        }

        // if rollover data
        if (cursorWrapper.doesHaveDataRollover()) {
            // show usage box
            addPostpaidRolloverDataSection(layoutInflater, cursorWrapper);
        }
        // Always added, even with no included or value-add data. In that case it holds only the
        // two billing dates.
        addPostpaidTextSummarySection(layoutInflater, cursorWrapper);
        addAccuracyDisclaimerSection(getContext().getString(R.string.data_screen));
    }

    /**
     * The progress bar takes the wrapper's precomputed included-usage percentage directly. The
     * text shows used against included through the shared formatter.
     */
    private void addPostpaidIncludedDataSection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursorWrapper) {
        View view = layoutInflater.inflate(R.layout.progressbarusagebox_view, null);
        Spannable formattedUsage = UsageStringFormatter.formatDataString(getContext(), cursorWrapper.getIncludedDataUsed(), cursorWrapper.getIncludedData());
        ((TextView)view.findViewById(R.id.textViewUsageTitle)).setText(R.string.included_data_title);
        ((TextView)view.findViewById(R.id.textViewUsageValue)).setText(formattedUsage);
        ((ProgressBar)view.findViewById(R.id.progressBarUsageProgress)).setProgress(cursorWrapper.getIncludedDataUsagePercentage());

        // No KB left means we're in the excess data. Show a warning.
        if ( DataValue.subtract(cursorWrapper.getTotalData(), cursorWrapper.getTotalDataUsed()).getBaseKBValue() <= 0 ) {
            TextView warningView = (TextView)view.findViewById(R.id.textViewUsageWarning);
            String warningHTML = getContext().getString(R.string.prepaid_data_warning_text);
            // The warning string's format placeholder is filled with the excess data text before
            // the HTML is parsed. LinkMovementMethod is what makes any links in it tappable.
            warningView.setText(Html.fromHtml(String.format(warningHTML, getContext().getString(R.string.excess_data))));
            warningView.setLinkTextColor(getContext().getResources().getColor(R.color.link_color));
            warningView.setMovementMethod(LinkMovementMethod.getInstance());
            warningView.setVisibility(View.VISIBLE);
        }

        addView(view);
        // This must come after addView. The view was inflated with a null root, so it has no
        // layout params until its parent assigns them.
        LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        setMargins(params);
    }

    /**
     * Same box layout as the included section, but it also reveals the manage link and icon, which
     * open the rewards screen.
     */
    private void addPostpaidRewardsDataSection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursorWrapper) {
        View view = layoutInflater.inflate(R.layout.progressbarusagebox_view, null);
        Spannable formattedUsage = UsageStringFormatter.formatDataString(getContext(), cursorWrapper.getDataRewardsUsed(), cursorWrapper.getTotalDataRewards());
        ((TextView) view.findViewById(R.id.textViewUsageTitle)).setText("Data Rewards");
        ((TextView) view.findViewById(R.id.textViewUsageValue)).setText(formattedUsage);
        ((ProgressBar) view.findViewById(R.id.progressBarUsageProgress)).setProgress(cursorWrapper.getDataDataRewardsPercentage());

        manageValue = ((TextView)view.findViewById(R.id.manageValueAdd));
        manageImg = ((ImageView)view.findViewById(R.id.manageImage));
        manageValue.setText("More Details");
        manageValue.setVisibility(View.VISIBLE);
        manageImg.setVisibility(View.VISIBLE);

        manageValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts DataRewards with no extras, using the view's own context.
                Intent intent = new Intent(getContext(), DataRewards.class);
                getContext().startActivity(intent);
            }
        });
        addView(view);
        LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        setMargins(params);
    }

    /**
     * Shows value-add usage against its included amount. Tapping the manage link runs the loader
     * exactly as the value-add sell box does.
     */
    private void addPostpaidDVADataSection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursorWrapper) {
        View view = layoutInflater.inflate(R.layout.progressbarusagebox_view, null);

        Spannable formattedUsage = UsageStringFormatter.formatDataString(getContext(), cursorWrapper.getDataValueAddIncludedDataUsage(), cursorWrapper.getDataValueAddIncludedData());
        ((TextView)view.findViewById(R.id.textViewUsageTitle)).setText(R.string.data_valueadd_title);
        ((TextView)view.findViewById(R.id.textViewUsageValue)).setText(formattedUsage);
        ((ProgressBar)view.findViewById(R.id.progressBarUsageProgress)).setProgress(cursorWrapper.getDataValueAddUsagePercentage());

        manageValue = ((TextView)view.findViewById(R.id.manageValueAdd));
        manageImg = ((ImageView)view.findViewById(R.id.manageImage));
        manageValue.setVisibility(View.VISIBLE);
        manageImg.setVisibility(View.VISIBLE);
        manageValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels a still-pending or running load (with interruption allowed) so that only
                // the latest tap's task can complete.
                if (dvaLoaderAsyncTask != null && dvaLoaderAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    dvaLoaderAsyncTask.cancel(true);
                }
                // The cast requires this view to be hosted directly in an Activity context.
                // Otherwise the tap throws ClassCastException. The provider comes from a static
                // PreferenceStore call, not from the instance field.
                dvaLoaderAsyncTask  = new DVALoaderAsyncTask(((Activity) getContext()), PreferenceStore.getProvider());

                // Each tap needs a fresh task because an AsyncTask can only be executed once.
                dvaLoaderAsyncTask.execute(new String[]{mPreferenceStore.getLastUsedMSNId(), mPreferenceStore.getLastPINId()});
            }
        });
        addView(view);
        LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        setMargins(params);
    }

    /**
     * A plain usage box with no warning and no tap action, shown only when the wrapper reports
     * rollover data.
     */
    private void addPostpaidRolloverDataSection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursorWrapper) {
        View view = layoutInflater.inflate(R.layout.progressbarusagebox_view, null);
        Spannable formattedUsage = UsageStringFormatter.formatDataString(getContext(), cursorWrapper.getDataRolloverUsed(), cursorWrapper.getTotalDataRollover());
        ((TextView)view.findViewById(R.id.textViewUsageTitle)).setText(R.string.data_rollover_title);
        ((TextView)view.findViewById(R.id.textViewUsageValue)).setText(formattedUsage);
        ((ProgressBar)view.findViewById(R.id.progressBarUsageProgress)).setProgress(cursorWrapper.getDataDataRolloverPercentage());

        addView(view);
        LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        setMargins(params);
    }

    /**
     * Shown instead of included usage when the plan has none. The message's placeholder is filled
     * with the account URL string, and the result is rendered as HTML with tappable links.
     */
    private void addNoDataSellSection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursorWrapper) {
        View view = layoutInflater.inflate(R.layout.explainusagebox_view, null);

        Context context = getContext();
        String rawMessage = context.getString(R.string.no_data_message);
        String finalMessage = String.format(rawMessage, context.getString(R.string.myaccount_url));
        TextView textViewExplanation = (TextView) view.findViewById(R.id.textViewExplanation);
        textViewExplanation.setText(Html.fromHtml(finalMessage));
        textViewExplanation.setLinkTextColor(context.getResources().getColor(R.color.link_color));
        textViewExplanation.setMovementMethod(LinkMovementMethod.getInstance());

        addView(view);
        setMargins((LinearLayout.LayoutParams) view.getLayoutParams());
    }

    /**
     * Here the whole inflated box is the tap target, not a separate manage link. The loader logic
     * matches the value-add usage box.
     */
    private void addDataValueAddSellSection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursorWrapper) {
        View view = layoutInflater.inflate(R.layout.dva_add_layout, null);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dvaLoaderAsyncTask != null && dvaLoaderAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    dvaLoaderAsyncTask.cancel(true);
                }
                dvaLoaderAsyncTask  = new DVALoaderAsyncTask(((Activity) getContext()), PreferenceStore.getProvider());

                dvaLoaderAsyncTask.execute(new String[]{mPreferenceStore.getLastUsedMSNId(), mPreferenceStore.getLastPINId()});
            }
        });

        addView(view);
        setMargins((LinearLayout.LayoutParams) view.getLayoutParams());
    }

    private void addPostpaidTextSummarySection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursorWrapper) {
        Context context = getContext();
        LinearLayout container = buildBlankUsageContainer(context);

        String DATEPATTERN = context.getString(R.string.postpaid_date_format);
        // Locale.ENGLISH fixes month and day names whatever the device language is, while the
        // pattern itself comes from resources.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEPATTERN, Locale.ENGLISH);

        // The three usage-derived rows appear when either included or value-add data exists. Each
        // row is followed by a divider, because the billing dates always come after them.
        if (cursorWrapper.doesHaveIncludedData() || cursorWrapper.doesHaveDataValueAdd()) {
            // QUOTA REMAINING
            View quotaRemainingView = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
            ((TextView)quotaRemainingView.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.quota_remaining_title);
            // Total - Used
            DataValue quotaRemaining = DataValue.subtract(cursorWrapper.getTotalData(), cursorWrapper.getTotalDataUsed());
            ((TextView)quotaRemainingView.findViewById(R.id.textViewBreakdownValue)).setText(quotaRemaining.toConvertedString());
            // Remaining quota here uses the same total-minus-used value that decides the warning
            // in the included box.
            container.addView(quotaRemainingView);

            addDividerLine(container);

            // DAILY AVERAGE
            View dailyAverage = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
            ((TextView)dailyAverage.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.daily_average);
            DataValue currentAverageValue = cursorWrapper.getCurrentAverageDataUsage();
            ((TextView)dailyAverage.findViewById(R.id.textViewBreakdownValue)).setText(currentAverageValue.toConvertedString());
            container.addView(dailyAverage);

            addDividerLine(container);

            // REMAINING AVERAGE
            View remainingAverage = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
            ((TextView)remainingAverage.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.remaining_average);
            DataValue remainingAverageValue = cursorWrapper.getRemainingAverageDataUsage();
            ((TextView)remainingAverage.findViewById(R.id.textViewBreakdownValue)).setText(remainingAverageValue.toConvertedString());
            container.addView(remainingAverage);

            addDividerLine(container);
        }

        // BILLING START DATE
        View billingStartDateView = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
        ((TextView)billingStartDateView.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.billing_start_date);
        ((TextView)billingStartDateView.findViewById(R.id.textViewBreakdownValue)).setText(dateFormat.format(cursorWrapper.getBillingStartDate().getTime()));
        container.addView(billingStartDateView);

        // A divider goes between rows but not after the billing end date, so the container ends
        // without a trailing line.
        addDividerLine(container);

        // BILLING END DATE
        View billingEndDateView = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
        ((TextView)billingEndDateView.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.billing_end_date);
        ((TextView)billingEndDateView.findViewById(R.id.textViewBreakdownValue)).setText(dateFormat.format(cursorWrapper.getBillingEndDate().getTime()));
        container.addView(billingEndDateView);

        addView(container);
        setMargins((LinearLayout.LayoutParams) container.getLayoutParams());
    }

    /**
     * The prepaid screen has no rewards parsing, tap handlers or accuracy disclaimer. It ends with
     * the wrapper's retrieval time instead.
     */
    @Override
    public void bind(PrepaidBalanceCursorWrapper cursorWrapper) {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        removeAllViews();

        /**
         * Data remaining section
         */
        addDataRemainingSection(layoutInflater, cursorWrapper);

        /**
         * Data Text Summary section
         */
        addPrepaidTextSummarySection(layoutInflater, cursorWrapper);

        /**
         * Balance Last Updated Section
         */
        addBalanceLastUpdatedSection(cursorWrapper.getRetrievedDate());
    }

    /**
     * The value here is the wrapper's total data formatted as a single amount, with no used/total
     * pair and no progress bar.
     */
    private void addDataRemainingSection(LayoutInflater layoutInflater, PrepaidBalanceCursorWrapper cursorWrapper) {
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.textusagebox_view, null);
        ((TextView) view.findViewById(R.id.textViewUsageTitle)).setText(R.string.data_remaining_title);
        Spannable formattedUsage = UsageStringFormatter.formatDataString(getContext(), cursorWrapper.getTotalData());
        TextView usageTextView = ((TextView)view.findViewById(R.id.textViewUsageValue));
        usageTextView.setText(formattedUsage);
        // Only the bottom padding is replaced with the shared text margin. The other three sides
        // keep their inflated values.
        usageTextView.setPadding(usageTextView.getPaddingLeft(), usageTextView.getPaddingTop(), usageTextView.getPaddingRight(), getContext().getResources().getDimensionPixelSize(R.dimen.text_margin_bottom));

        Date expiryDate = cursorWrapper.getCreditExpiryDate().getTime();
        // An expiry of 0 epoch milliseconds means no expiry, so the expiry row is added to this
        // box only for a non-zero date.
        if (expiryDate.getTime() != 0) {
            addExpiryDate(layoutInflater, view, cursorWrapper.getCreditExpiryDate());
        }

        // No KB left means we're in the excess data. Show a warning.
        if ( cursorWrapper.getTotalData().getBaseKBValue() <= 0 ) {
            TextView warningView = (TextView)view.findViewById(R.id.textViewUsageWarning);
            String warningHTML = getContext().getString(R.string.prepaid_data_warning_text);
            warningView.setText(Html.fromHtml(String.format(warningHTML, getContext().getString(R.string.excess_data))));
            warningView.setLinkTextColor(getContext().getResources().getColor(R.color.link_color));
            warningView.setMovementMethod(LinkMovementMethod.getInstance());
            warningView.setVisibility(View.VISIBLE);
        }

        addView(view);
        setMargins((LinearLayout.LayoutParams) view.getLayoutParams());
    }

    /**
     * Three breakdown rows for included, plan and bonus data, each optionally followed by its
     * expiry date. Dividers sit after the first two only.
     */
    private void addPrepaidTextSummarySection(LayoutInflater layoutInflater, PrepaidBalanceCursorWrapper cursorWrapper) {
        ViewGroup container = buildBlankUsageContainer(getContext());

        // INCLUDED DATA
        View includedDataView = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
        ((TextView)includedDataView.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.included_data_summary_title);
        DataValue includedDataValue = cursorWrapper.getIncludedData();
        ((TextView)includedDataView.findViewById(R.id.textViewBreakdownValue)).setText(includedDataValue.toConvertedString());

        container.addView(includedDataView);

        // The expiry row is added to the container right after its item, so it sits between that
        // item and the next divider.
        if (cursorWrapper.doesHaveIncludedDataExpiry()) {
            addExpiryDate(layoutInflater, container, cursorWrapper.getIncludedDataExpiry());
        }

        addDividerLine(container);

        // DATA PLAN
        View dataPlanView = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
        ((TextView)dataPlanView.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.data_plan_title);
        DataValue dataPlanValue = cursorWrapper.getPlanData();
        ((TextView)dataPlanView.findViewById(R.id.textViewBreakdownValue)).setText(dataPlanValue.toConvertedString());

        container.addView(dataPlanView);

        if (cursorWrapper.doesHavePlanDataExpiry()) {
            addExpiryDate(layoutInflater, container, cursorWrapper.getPlanDataExpiry());
        }

        addDividerLine(container);

        // BONUS DATA
        View bonusDataView = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
        ((TextView)bonusDataView.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.bonus_data_title);
        DataValue bonusDataValue = cursorWrapper.getBonusData();
        ((TextView)bonusDataView.findViewById(R.id.textViewBreakdownValue)).setText(bonusDataValue.toConvertedString());

        container.addView(bonusDataView);

        // Bonus is the last row in the box. Without an expiry row under it, it gets the bottom
        // text margin as its own padding instead.
        if (cursorWrapper.doesHaveBonusDataExpiry()) {
            addExpiryDate(layoutInflater, container, cursorWrapper.getBonusDataExpiry());
        } else {
            bonusDataView.setPadding(0,0,0,getContext().getResources().getDimensionPixelSize(R.dimen.text_margin_bottom));
        }

        addView(container);
        setMargins((LinearLayout.LayoutParams) container.getLayoutParams());
    }
}
