/*
 * Fills a usage container with credit sections built from one balance row, choosing the sections
 * by plan type. For postpaid rows, bind shows either included-credit progress bars or an
 * explanatory link text, then a text summary and an accuracy disclaimer. For prepaid rows, it
 * shows the remaining total credit, one row per credit or bonus type with optional expiries, and
 * when the balance was retrieved. Each bind first removes every existing child, so calling it
 * again replaces the sections instead of adding more. Each section is inflated with no parent and
 * added to this view. Its margins are set only after that, because until the parent attaches
 * default layout params the view has none to cast.
 */
package com.torbezo.virginusagemeter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.PostpaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.data.PrepaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.library.UsageStringFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CreditDetailsView extends UsageView {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public CreditDetailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CreditDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bind(PostpaidBalanceCursorWrapper cursor) {

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clearing first keeps repeated binds from stacking duplicate sections.
		this.removeAllViews();

		if(cursor.doesHaveIncludedCredit()) {
			addIncludedValueBreakdownSection(layoutInflater, cursor);
		} else {
			addNoValueExplanatorySection(layoutInflater, cursor);
		}
		addTextSummarySection(layoutInflater, cursor);
		addAccuracyDisclaimerSection(getContext().getString(R.string.value_screen));

	}

	private void addNoValueExplanatorySection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursor) {
		View explanatoryView = layoutInflater.inflate(R.layout.explainusagebox_view, null);
		Context context = getContext();
		// The account URL is placed into the string resource. Html.fromHtml then renders its
		// markup, and LinkMovementMethod makes any links in it tappable.
		String explanation = String.format(context.getString(R.string.postpaid_no_value), context.getString(R.string.myaccount_url));
		TextView textViewExplanation = (TextView) explanatoryView.findViewById(R.id.textViewExplanation);
		textViewExplanation.setText(Html.fromHtml(explanation));
		textViewExplanation.setLinkTextColor(context.getResources().getColor(R.color.link_color));
		textViewExplanation.setMovementMethod(LinkMovementMethod.getInstance());
		addView(explanatoryView);
		setMargins((LinearLayout.LayoutParams) explanatoryView.getLayoutParams());
	}

	/**
	 * Populates the Total Value Breakdown section of the screen
	 * with progress bars.
	 */
	private void addIncludedValueBreakdownSection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursor) {

		// This used-of-total text is shared by the single-bar and two-bar layouts below.
		Spannable valueUsedString = UsageStringFormatter.formatDollarString(getContext(), cursor.getIncludedCreditUsed(), cursor.getIncludedCredit());
		View breakdownBox;

		if(cursor.doesHaveRollover()) {
			Spannable rolloverUsedString = UsageStringFormatter.formatDollarString(getContext(), cursor.getRolloverUsed(), cursor.getRollover());

			breakdownBox = layoutInflater.inflate(R.layout.progressbarbreakdownbox_view, null);
			((TextView) breakdownBox.findViewById(R.id.textViewUsageTitlePrimary)).setText(R.string.expanded_total_value_title);
			((TextView) breakdownBox.findViewById(R.id.textViewUsageValuePrimary)).setText(valueUsedString);
			// Dollar amounts become whole cents so the bars can use integer steps. A credit of
			// 12.345 becomes Math.round(1234.5) = 1235.
			setProgressBar(
					(ProgressBar) breakdownBox.findViewById(R.id.progressBarPrimaryUsageProgress),
					Math.round(100f * cursor.getIncludedCredit()),
					Math.round(100f * cursor.getIncludedCreditUsed()));

			((TextView) breakdownBox.findViewById(R.id.textViewUsageTitleSecondary)).setText(R.string.rollover_title);
			((TextView) breakdownBox.findViewById(R.id.textViewUsageValueSecondary)).setText(rolloverUsedString);
			setProgressBar(
					(ProgressBar) breakdownBox.findViewById(R.id.progressBarSecondaryUsageProgress),
					Math.round(100f * cursor.getRollover()),
					Math.round(100f * cursor.getRolloverUsed()));

			// The two-bar layout's extra usage area has no content here, so it is hidden and takes
			// no space.
			breakdownBox.findViewById(R.id.additionalUsage).setVisibility(View.GONE);

		} else {
			breakdownBox = layoutInflater.inflate(R.layout.progressbarusagebox_view, null);
			((TextView) breakdownBox.findViewById(R.id.textViewUsageTitle)).setText(R.string.expanded_total_value_title);
			((TextView) breakdownBox.findViewById(R.id.textViewUsageValue)).setText(valueUsedString);
			setProgressBar(
					(ProgressBar) breakdownBox.findViewById(R.id.progressBarUsageProgress),
					Math.round(100f * cursor.getIncludedCredit()),
					Math.round(100f * cursor.getIncludedCreditUsed()));
		}
		addView(breakdownBox);
		setMargins((LinearLayout.LayoutParams) breakdownBox.getLayoutParams());
		// These values change the same params object that setMargins received, so the box fills
		// the width but stays only as tall as its content.
		breakdownBox.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		breakdownBox.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

	}

	private void addTextSummarySection(LayoutInflater layoutInflater, PostpaidBalanceCursorWrapper cursor) {

		View breakdownItem;
		ViewGroup breakdownSummary;
		Context context = getContext();
		breakdownSummary = buildBlankUsageContainer(context);

		final String simpleDateFormat = context.getString(R.string.postpaid_date_format);
		// A fixed English locale keeps any month or day names the same whatever the device
		// language is.
		SimpleDateFormat dateFormat = new SimpleDateFormat(simpleDateFormat, Locale.ENGLISH);
		// The two averages only make sense with included credit, so plans without it show just the
		// billing dates.
		if(cursor.doesHaveIncludedCredit()) {
			breakdownItem = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
			((TextView) breakdownItem.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.daily_average);
			((TextView) breakdownItem.findViewById(R.id.textViewBreakdownValue)).setText(context.getString(R.string.dollar_format, cursor.getCurrentUsageCreditAverage()));
			breakdownSummary.addView(breakdownItem);
			addDividerLine(breakdownSummary);

			breakdownItem = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
			((TextView) breakdownItem.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.remaining_average);
			((TextView) breakdownItem.findViewById(R.id.textViewBreakdownValue)).setText(context.getString(R.string.dollar_format, cursor.getRemainingAverageCreditUsage()));
			breakdownSummary.addView(breakdownItem);
			// Each row except the last is followed by a divider, so the billing end row below gets
			// none.
			addDividerLine(breakdownSummary);
		}

		breakdownItem = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.billing_start_date);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownValue)).setText(dateFormat.format(cursor.getBillingStartDate().getTime()));
		breakdownSummary.addView(breakdownItem);
		addDividerLine(breakdownSummary);

		breakdownItem = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.billing_end_date);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownValue)).setText(dateFormat.format(cursor.getBillingEndDate().getTime()));
		breakdownSummary.addView(breakdownItem);

		addView(breakdownSummary);
		setMargins((LinearLayout.LayoutParams) breakdownSummary.getLayoutParams());
	}

	/**
	 * Populates the Credit View with the prepaid section appropriate
	 * information.
	 */
	@Override
	public void bind(PrepaidBalanceCursorWrapper cursor) {

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.removeAllViews();

		// The prepaid screen ends with the retrieval time of the balance instead of the postpaid
		// accuracy disclaimer.
		addCreditRemainingSection(layoutInflater, cursor);
		addPrepaidTextSummarySection(layoutInflater, cursor);
		addBalanceLastUpdatedSection(cursor.getRetrievedDate());

	}

	/**
	 * Builds the top section of the screen, which
	 * conveys the users main credit,
	 *
	 * @param layoutInflater the inflater that can inflate child
	 *                       views for the overall displayed view
	 * @param cursor         the cursor that represents the table
	 *                       row that is to be viewed
	 */
	private void addCreditRemainingSection(LayoutInflater layoutInflater, PrepaidBalanceCursorWrapper cursor) {

		// Used as a ViewGroup so that an expiry line can be added inside the same box below the
		// amount.
		ViewGroup creditRemainingUsageSummarySection = (ViewGroup) layoutInflater.inflate(R.layout.textusagebox_view, null);
		((TextView) creditRemainingUsageSummarySection.findViewById(R.id.textViewUsageTitle)).setText(R.string.credit_remaining_title);
		Spannable creditString = UsageStringFormatter.formatDollarString(getContext(), cursor.getTotalCredit());
		TextView textViewUsageValue = (TextView) creditRemainingUsageSummarySection.findViewById(R.id.textViewUsageValue);
		textViewUsageValue.setText(creditString);
		// Only the bottom padding changes, so the amount keeps its left, top and right spacing.
		textViewUsageValue.setPadding(textViewUsageValue.getPaddingLeft(), textViewUsageValue.getPaddingTop(), textViewUsageValue.getPaddingRight(),
				getContext().getResources().getDimensionPixelSize(R.dimen.text_margin_bottom));
		Date creditExpiryDate = cursor.getCreditExpiryDate().getTime();
		// An expiry of zero epoch milliseconds counts as no expiry, so the expiry line is left
		// out.
		if(creditExpiryDate.getTime() != 0) {
			addExpiryDate(layoutInflater, creditRemainingUsageSummarySection, cursor.getCreditExpiryDate());
		}
		addView(creditRemainingUsageSummarySection);
		setMargins((LinearLayout.LayoutParams) creditRemainingUsageSummarySection.getLayoutParams());

	}

	private void addPrepaidTextSummarySection(LayoutInflater layoutInflater, PrepaidBalanceCursorWrapper cursor) {

		View breakdownItem;
		ViewGroup breakdownSummary;
		breakdownSummary = buildBlankUsageContainer(getContext());

		/*
		 * Credit row
		 */
		breakdownItem = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.credit_title);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownValue)).setText(String.format(getContext().getString(R.string.dollar_format), (float) cursor.getIncludedCredit()));
		breakdownSummary.addView(breakdownItem);
		addDividerLine(breakdownSummary);

		/*
		 * Extra credit row
		 */
		breakdownItem = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.extra_credit_title);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownValue)).setText(String.format(getContext().getString(R.string.dollar_format), (float) cursor.getExtraCredit()));
		breakdownSummary.addView(breakdownItem);

		// The expiry line goes straight after its own row and before the divider, so it appears
		// grouped with that row.
		if(cursor.doesHaveExtraCreditExpiry()) {
			addExpiryDate(layoutInflater, breakdownSummary, cursor.getExtraCreditExpiry());
		}

		addDividerLine(breakdownSummary);

		/*
		 * Bonus credit row
		 */
		breakdownItem = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.bonus_credit_title);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownValue)).setText(String.format(getContext().getString(R.string.dollar_format), (float) cursor.getBonusCredit()));
		breakdownSummary.addView(breakdownItem);

		if(cursor.doesHaveBonusCreditExpiry()) {
			addExpiryDate(layoutInflater, breakdownSummary, cursor.getBonusCreditExpiry());
		}
		addDividerLine(breakdownSummary);

		/*
		 * Bonus minutes row
		 */
		breakdownItem = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.bonus_minutes_title);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownValue)).setText(Long.toString(cursor.getBonusMinutes()));
		breakdownSummary.addView(breakdownItem);

		if(cursor.doesHaveBonusMinutesExpiry()) {
			addExpiryDate(layoutInflater, breakdownSummary, cursor.getBonusMinutesExpiry());
		}
		addDividerLine(breakdownSummary);

		/*
		 * Bonus text row
		 */
		breakdownItem = layoutInflater.inflate(R.layout.textbreakdownitem_view, null);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownTitle)).setText(R.string.bonus_text_title);
		((TextView) breakdownItem.findViewById(R.id.textViewBreakdownValue)).setText(Long.toString(cursor.getBonusSMS()));
		breakdownSummary.addView(breakdownItem);

		// The last row has no divider after it. When no expiry line follows it, it gets its own
		// bottom padding instead.
		if(cursor.doesHaveBonusSMSExpiry()) {
			addExpiryDate(layoutInflater, breakdownSummary, cursor.getBonusSMSExpiry());
		} else {
			breakdownItem.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.text_margin_bottom));
		}

		addView(breakdownSummary);
		setMargins((LinearLayout.LayoutParams) breakdownSummary.getLayoutParams());
	}
}
