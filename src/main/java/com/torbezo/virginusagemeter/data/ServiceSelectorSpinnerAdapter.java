/*
 * Supplies action-bar spinner items for the accounts cursor and maps account ids to row positions.
 * The item label is the nickname when the remember-me preference is on and the nickname is set.
 * Otherwise it is the service number in national format, parsed with the Australian region, or the
 * raw stored string if parsing fails. An account whose failed-sign-in flag is 1 gets a trailing
 * warning icon. The id table is filled from the cursor at construction, and getPositionForId reads
 * it to select an account.
 */
package com.torbezo.virginusagemeter.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Hashtable;

public class ServiceSelectorSpinnerAdapter  extends CursorAdapter {

    /**
     * Keyed by account id, valued by cursor position; filled only by buildIndex, which only the
     * constructor calls.
     */
    private Hashtable<Long, Integer> mIDIndexTable;
    private PreferenceStore mPreferenceStore;
    /**
     * One shared libphonenumber instance, used for both parsing and formatting.
     */
    private PhoneNumberUtil mPhoneUtil = PhoneNumberUtil.getInstance();

    public ServiceSelectorSpinnerAdapter(Context context, Cursor cursor) {
            super(context, cursor, true);
            mPreferenceStore = new PreferenceStore(context);
            mIDIndexTable = new Hashtable<>();
            // With a null cursor the table stays empty, so getPositionForId returns -1 for every
            // id.
            if (cursor != null) {
                buildIndex();
            }
        }

    /**
     * Maps the account id to row position for every row, then rewinds so the cursor is not left
     * past the end.
     */
    private void buildIndex() {
        Cursor cursor = this.getCursor();
        if (cursor.moveToFirst()) {
            do {
                // If two rows share an id, the later position overwrites the earlier one.
                mIDIndexTable.put(cursor.getLong(VirginContentContract.Accounts.ID_INDEX), cursor.getPosition());
            } while (cursor.moveToNext());
        }
        cursor.moveToFirst();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Stays null when parsing fails, which sends the label to the raw service-number branch
        // below.
        Phonenumber.PhoneNumber number = null;
        try {
           // The "AU" region lets a number written without a country code be read as Australian; a
           // parse error or bad input is swallowed.
           number = mPhoneUtil.parse(cursor.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX), "AU");
        } catch (Exception ex) {
            // Don't Care
        }

        /*
         * Check if we want to use service name
         */
        boolean doRememberMe = mPreferenceStore.doRememberMe();
        // Both conditions are needed: a set nickname is ignored when remember-me is off.
        if (!(cursor.isNull(VirginContentContract.Accounts.NICKNAME_INDEX)) && doRememberMe) {
            ((TextView) view.findViewById(R.id.textView_spinnertext)).setText(cursor.getString(VirginContentContract.Accounts.NICKNAME_INDEX));
        } else if (number != null) {
            ((TextView) view.findViewById(R.id.textView_spinnertext)).setText(mPhoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        } else {
            ((TextView) view.findViewById(R.id.textView_spinnertext)).setText(cursor.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX));
        }

        // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic size
        // is set before use.
        Drawable warning_icon = context.getResources().getDrawable(R.drawable.warning_icon);
        warning_icon.setBounds(0,
                0,
                warning_icon.getIntrinsicWidth(),
                warning_icon.getIntrinsicHeight());

        // A failed sign-in (1) adds a trailing warning icon; any other value clears it, which
        // matters because views are reused.
        if (cursor.getInt(VirginContentContract.Accounts.AUTH_FAILED_INDEX) == 1) {
            ((TextView) view.findViewById(R.id.textView_spinnertext)).setCompoundDrawables(null, null, warning_icon, null);
        } else {
            ((TextView) view.findViewById(R.id.textView_spinnertext)).setCompoundDrawables(null, null, null, null);
        }
        ((TextView) view.findViewById(R.id.textView_spinnertext)).setTextColor(context.getResources().getColor(R.color.ab_text));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context)
                    .inflate(R.layout.actionbarspinner_item, parent, false);
    }

    /**
     * Drop-down rows use their own layout but share bindView, then switch to the drop-down text
     * colour.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        Cursor cursor = this.getCursor();
        // Moves the adapter's shared cursor, since bindView reads whatever row the cursor is on.
        cursor.moveToPosition(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.actionbarspinner_dropdownitem, parent,
                            false);
        }
        // Populate the row with information
        bindView(convertView, convertView.getContext(), cursor);
        TextView dropdown_textView = ((TextView) convertView
                .findViewById(R.id.textView_spinnertext));
        // Must run after bindView, which always sets the action-bar text colour and would
        // otherwise overwrite this one.
        dropdown_textView.setTextColor(convertView.getContext().getResources().getColor(R.color.actionbar_spinner_text));
        return convertView;
    }

    /**
     * Returns -1 for an id that is not in the table, for example one added after construction.
     */
    public int getPositionForId(long id) {
        Integer idIndexValue = mIDIndexTable.get(id);
        if (idIndexValue == null) {
            idIndexValue = -1;
        }
        return idIndexValue;
    }
}
