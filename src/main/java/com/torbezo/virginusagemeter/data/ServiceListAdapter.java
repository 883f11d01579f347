/*
 * Fills list rows from an accounts cursor. Each row shows the service number through
 * UsageStringFormatter and the account nickname, or blank text when the nickname is NULL.
 */
package com.torbezo.virginusagemeter.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.library.UsageStringFormatter;

public class ServiceListAdapter extends CursorAdapter {

    public ServiceListAdapter(Context context, Cursor cursor) {
        // The third argument set to true asks CursorAdapter to requery the cursor when its content
        // changes.
        super(context, cursor, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context)
                .inflate(R.layout.service_rowview, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Starts empty so that a reused row view drops the nickname of the account it showed
        // before.
        String tmpServiceName = "";
        if (!cursor.isNull(VirginContentContract.Accounts.NICKNAME_INDEX)) {
            tmpServiceName = cursor.getString(VirginContentContract.Accounts.NICKNAME_INDEX);
        }
        ((TextView) view.findViewById(R.id.textViewServiceNumber)).setText(UsageStringFormatter.formatServiceNumber(cursor.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX)));
        ((TextView) view.findViewById(R.id.textViewServiceName)).setText(tmpServiceName);
    }
}
