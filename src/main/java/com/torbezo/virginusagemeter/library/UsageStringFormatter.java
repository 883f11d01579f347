/*
 * Builds display text for usage figures. Each public format method renders dollars or data values
 * through a string resource or DataValue.toConvertedString, wraps the result in a
 * SpannableStringBuilder and passes it to setDividerPostfixFontStyles. That shared step finds the
 * divider and postfix resource strings in the text, bolds the figures, and shrinks and recolours
 * the divider and postfix with the subtext size and colour. formatServiceNumber stands apart and
 * only inserts spaces into a plain string.
 */
package com.torbezo.virginusagemeter.library;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.DataValue;

public class UsageStringFormatter {

	/**
	 * Formats a usage string, de-emphasising its divider and postfix
	 */
	public static Spannable formatDollarString(Context context,
			double usageDollars, double totalDollars) {
		String format = String.format(
				context.getString(R.string.dollar_usageformat), usageDollars,
				totalDollars);
		SpannableStringBuilder sb = new SpannableStringBuilder(format);
		setDividerPostfixFontStyles(context, format, sb);
		return sb;
	}

	/**
	 * Single-figure variant; the value is cast to float before formatting, so it is shown with
	 * float precision.
	 */
	public static Spannable formatDollarString(Context context,
			double usageDollars) {

		String format = String.format(context.getString(R.string.dollar_format),
				(float) usageDollars);
		SpannableStringBuilder sb = new SpannableStringBuilder(format);
		setDividerPostfixFontStyles(context, format, sb);
		return sb;
	}

	/**
	 * Formats a usage string, de-emphasising its divider and postfix
	 */
	public static Spannable formatDataString(Context context,
			DataValue totalDataUsage) {

		String format = totalDataUsage.toConvertedString();
		SpannableStringBuilder sb = new SpannableStringBuilder(format);
		setDividerPostfixFontStyles(context, format, sb);

		return sb;
	}

	/**
	 * Inserts a space after the fourth character, then at index 8 of the lengthened string, which
	 * falls after the seventh original character: 1234567890 becomes 1234 567 890. Input shorter
	 * than seven characters makes insert throw StringIndexOutOfBoundsException.
	 */
	public static String formatServiceNumber(String serviceNumberText) {
		StringBuilder sb = new StringBuilder(serviceNumberText);
		sb.insert(4, ' ');
		sb.insert(8, ' ');
		return sb.toString();
	}

	/**
	 * Formats a usage string, de-emphasising its divider and postfix
	 */
	public static Spannable formatDataString(Context context,
			DataValue totalDataUsage, DataValue totalData) {

		String format = String.format(
				context.getString(R.string.data_usageformat),
				totalDataUsage.toConvertedString(), totalData.toConvertedString());

		SpannableStringBuilder sb = new SpannableStringBuilder(format);
		setDividerPostfixFontStyles(context, format, sb);

		return sb;
	}

	/**
	 * Spans are placed on sb at offsets found in format, so both must hold the same text. A
	 * divider or postfix found at index 0 counts as absent, because only indexes above zero pass
	 * the checks below.
	 */
	public static void setDividerPostfixFontStyles(Context context,
			String format, SpannableStringBuilder sb) {

		String divider = context.getString(R.string.usage_divider);
		int dividerIndex = format.indexOf(divider);

		String postFix = context.getString(R.string.usage_postfix);
		int postFixIndex = format.indexOf(postFix);

		TypedValue textValue = new TypedValue();
		context.getResources().getValue(R.string.subtext_relativesize,
				textValue, true);

		// Example: with a three-character divider at index 6, characters 0 to 5 are bolded, the
		// size span covers 5 to 9 (one character either side of the divider) and the colour span
		// covers 6 to 8.
		if (dividerIndex > 0) {
			sb.setSpan(new StyleSpan(Typeface.BOLD), 0, dividerIndex,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sb.setSpan(
					new RelativeSizeSpan(textValue.getFloat()), dividerIndex - 1,
					dividerIndex + divider.length() + 1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sb.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.subtext)), dividerIndex, dividerIndex
							+ divider.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		// The figure between divider and postfix is bolded; the size span starts one character
		// before the postfix and ends with it, while the colour span covers only the postfix.
		if (postFixIndex > 0) {
			sb.setSpan(new StyleSpan(Typeface.BOLD), dividerIndex
					+ divider.length(), postFixIndex,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sb.setSpan(
					new RelativeSizeSpan(textValue.getFloat()), postFixIndex - 1,
					postFixIndex + postFix.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sb.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.subtext)), postFixIndex, postFixIndex
							+ postFix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			// With no postfix, everything after the divider is bolded up to the end of the text.
			sb.setSpan(new StyleSpan(Typeface.BOLD), dividerIndex
					+ divider.length(), sb.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		// Text holding neither marker is bolded whole.
		if (dividerIndex < 0 && postFixIndex < 0) {
			sb.setSpan(new StyleSpan(Typeface.BOLD), 0, format.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

}
