package com.torbezo.virginusagemeter.dva;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;

import java.util.List;

/**
 * Lists the packs on offer; the two lists are read by the same position, so they must have equal
 * sizes. A row marks "add" or, once the service has a pack, "change"; the row the user picks is
 * shown by the list's checked state.
 */
public class DVAListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<String> mTitles;
	private final List<String> mDetails;
	private boolean mAlreadyHasDVA;

	/**
	 * @param activeIndex the position of the service's current pack among all packs; the lists
	 *            leave that pack out.
	 */
	public DVAListAdapter(Context context, List<String> titles, List<String> details, int activeIndex) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTitles = titles;
		mDetails = details;
	}

	public void setAlreadyHasDVA(boolean alreadyHasDVA) {
		mAlreadyHasDVA = alreadyHasDVA;
		// Redraws every row, so all status labels switch between add and change together.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the lists change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused, so all three fields are set on every call.
		if (view == null) {
			view = mInflater.inflate(R.layout.roaming_existing_pack, parent, false);
		}
		((TextView) view.findViewById(R.id.singleitemId)).setText(mTitles.get(position));
		((TextView) view.findViewById(R.id.singleitemId1)).setText(mDetails.get(position));
		((TextView) view.findViewById(R.id.status)).setText(mAlreadyHasDVA ? R.string.pack_change : R.string.pack_add);
		return view;
	}
}
