/*
 * Adds one inflated row for each promotion in the JSON object last handed to the static fromJson.
 * fromJson must therefore run before a layout inflates this view with attributes. The
 * single-argument constructor adds no rows. Each row shows the promotion's name, its included
 * usage with a monthly dollar price, and its validity text, all read from the model's lists at the
 * same index.
 */
package com.torbezo.virginusagemeter.datarewards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;

import org.json.JSONObject;

import java.util.Locale;

public class DataRewardsView extends LinearLayout {

	DataRewardsModel dataRewardsModel;
	/**
	 * Static, so one object is shared by every instance and stays until fromJson replaces it; any
	 * view built later reuses it.
	 */
	public static JSONObject jsonObject;
	int count = 0;
	boolean firstTime = true;

	public static void fromJson(JSONObject object) {
		jsonObject = object;
	}

	public DataRewardsView(Context context) {
		super(context);

	}

	public DataRewardsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Rows are built only here, at construction, so a later fromJson call does not refresh a
		// view that already exists.
		if (jsonObject != null) {
			dataRewardsModel = new DataRewardsModel(
					jsonObject);
			removeAllViews();
			count = 3;
			for (int i = 0; i < dataRewardsModel.getPromoDVACount(); i++) {
				promoDva(i);
			}
		}
	}

	private void promoDva(int position) {
		View rowView;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated with no parent, so its root's layout_ attributes are dropped and
		// addView supplies default layout params.
		rowView = inflater.inflate(R.layout.data_rewards_layout, null);

		TextView promoPlan4 = (TextView) rowView.findViewById(R.id.promoplan4);
		TextView promoPlan2 = (TextView) rowView.findViewById(R.id.promoplan2);
		TextView promoPlan3 = (TextView) rowView.findViewById(R.id.promoplan3);
		TextView promoPlan1 = (TextView) rowView.findViewById(R.id.promoplan1);

		String displayName = dataRewardsModel.getDisplayList().get(
				position);
		// Despite the names, pricing holds the included usage, such as "2GB", and pricing2 holds
		// the validity text.
		String pricing = dataRewardsModel.getIncludeUsage().get(
				position);
		String pricing2 = dataRewardsModel.getValidity()
				.get(position);
		// The price is shown in dollars and cents, and a whole-dollar price without its cents, so
		// "10.0 per month" becomes "10" and "9.99 per month" stays "9.99".
		String[] pricingtemp = dataRewardsModel.getPriceInfo().get(
				position).split(" ");
		// Locale.US keeps the decimal separator a period, so the ".00" replacement matches; index
		// 0 relies on the "<price> per month" form that pricingInfo builds.
		String priceUsage = String.format(Locale.US, "%.2f", Double.parseDouble(pricingtemp[0])).replace(".00", "");

		promoPlan1.setText(displayName);
		// The text reads, for example, "2GB - $10 per month", made of the included usage and the
		// price.
		promoPlan2.setText(pricing + " - $" + priceUsage + " per month");
		promoPlan3.setText(pricing2);

		addView(rowView);
	}
}
