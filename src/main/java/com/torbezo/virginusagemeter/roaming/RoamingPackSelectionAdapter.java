package com.torbezo.virginusagemeter.roaming;

import android.content.Context;

import com.torbezo.virginusagemeter.dva.DVAListAdapter;

import java.util.List;

/**
 * Lists the roaming packs on offer, as the data pack list does.
 */
public class RoamingPackSelectionAdapter extends DVAListAdapter {

	/**
	 * plans and prices are read by position, so they must be the same size.
	 */
	public RoamingPackSelectionAdapter(Context context, List<String> plans, List<String> prices, int selectedIndex) {
		super(context, plans, prices, selectedIndex);
	}
}
