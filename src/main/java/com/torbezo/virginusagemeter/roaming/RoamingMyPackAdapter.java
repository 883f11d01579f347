/*
 * Backs a list of roaming packs, one row per entry of three parallel lists: main item text,
 * secondary text and status key. getView inflates or reuses a roaming_existing_pack row, resets
 * its background, styles it by status and then fills the two text fields from the first two lists.
 * The constructor stores the lists as given, so their sizes and order at draw time decide what
 * each row shows.
 */
package com.torbezo.virginusagemeter.roaming;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;

import java.util.List;

public class RoamingMyPackAdapter extends  BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    /**
     * getCount uses only the size of data, so dataValue and mstatusVal must hold at least as many
     * entries or getView throws IndexOutOfBoundsException.
     */
    List<String> data;
    List<String> dataValue;
    List<String> mstatusVal;
    int mSelectedIndex = -1;
    /**
     * The constructor is package-private, so only classes in the roaming package can build this
     * adapter.
     */
    RoamingMyPackAdapter(Context context, List<String> data, List<String> dataValue,List<String> status,int selectedIndex) {
        ctx=context;
        this.data=data;
        this.dataValue=dataValue;
        mstatusVal=status;
        lInflater= (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay tied to a pack when the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.roaming_existing_pack, parent, false);
        }

        RelativeLayout status_bckgrnd = (RelativeLayout)view.findViewById(R.id.status_layout);
        // A recycled row may come from an in-use pack, so the row starts from its plain background.
        view.setBackgroundResource(R.drawable.bg_pack_row);

        // Used and Expired rows are greyed out with the unselected icon; only the three status
        // strings tested here restyle a row, and the comparison is case-sensitive.
        if(mstatusVal.get(position).equals("Used") || mstatusVal.get(position).equals("Expired")){
            ((TextView) view.findViewById(R.id.status)).setText(mstatusVal.get(position));
            ((TextView) view.findViewById(R.id.status)).setTextColor(ctx.getResources().getColor(R.color.white));
            status_bckgrnd.setBackgroundColor(ctx.getResources().getColor(R.color.widget_light_text));
            ((TextView) view.findViewById(R.id.singleitemId)).setTextColor(ctx.getResources().getColor(R.color.widget_light_text));
            ((TextView) view.findViewById(R.id.singleitemId1)).setTextColor(ctx.getResources().getColor(R.color.widget_light_text));
            ((ImageView) view.findViewById(R.id.singleitemCheckBox)).setImageDrawable(ctx.getResources().getDrawable(R.drawable.roaming_not_selected));


        }
        else if(mstatusVal.get(position).equals("In use")){
            // View.setBackground exists from API 16; older releases need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(ctx.getResources().getDrawable(R.drawable.bg_dva_list));
            } else {
                view.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_dva_list));
            }
            ((TextView) view.findViewById(R.id.status)).setText("In Use");
            ((TextView) view.findViewById(R.id.status)).setTextColor(ctx.getResources().getColor(R.color.white));
            status_bckgrnd.setBackgroundColor(ctx.getResources().getColor(R.color.bill_heading));
            ((TextView) view.findViewById(R.id.singleitemId)).setTextColor(ctx.getResources().getColor(R.color.body_text));
            ((TextView) view.findViewById(R.id.singleitemId1)).setTextColor(ctx.getResources().getColor(R.color.bill_heading));
            ((ImageView) view.findViewById(R.id.singleitemCheckBox)).setImageDrawable(ctx.getResources().getDrawable(R.drawable.roaming_selected));
        }
        else  if(mstatusVal.get(position).equals("Ready")){
            ((TextView) view.findViewById(R.id.status)).setText("Ready");
            ((TextView) view.findViewById(R.id.status)).setTextColor(ctx.getResources().getColor(R.color.bill_heading));
            // Ready rows keep the grey status strip but use accent text and the selected icon,
            // like an in-use row without its highlighted background.
            status_bckgrnd.setBackgroundColor(ctx.getResources().getColor(R.color.widget_light_text));
            ((TextView) view.findViewById(R.id.singleitemId)).setTextColor(ctx.getResources().getColor(R.color.body_text));
            ((TextView) view.findViewById(R.id.singleitemId1)).setTextColor(ctx.getResources().getColor(R.color.bill_heading));
            ((ImageView) view.findViewById(R.id.singleitemCheckBox)).setImageDrawable(ctx.getResources().getDrawable(R.drawable.roaming_selected));
        }

        ((TextView) view.findViewById(R.id.singleitemId)).setText(data.get(position));
        ((TextView) view.findViewById(R.id.singleitemId1)).setText(dataValue.get(position));


        return view;

    }
}
