/*
 * Reads the preferred APN name from the telephony content provider and the preferred network mode
 * from secure settings, and converts each into a codec type. Failures while reading the values are
 * caught, and a fallback value is used instead of throwing.
 */
package com.velnelor.express.network.dartpassivecollectorlib.radio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.velnelor.express.network.dart.codec.types.PreferredApn;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkModeType;

public class RadioSettings {

    private Context ctx;

    public RadioSettings(Context ctx) {
        this.ctx = ctx;
    }

    public PreferredApn getPreferredApn() {
        String preferredApnStr;
        try {
            preferredApnStr = null;
            // Only the name column of the first row is read.
            Cursor c = ctx.getContentResolver().
                    query(Uri.parse("content://telephony/carriers/preferapn"), null, null,
                            null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        int index = c.getColumnIndex("name");
                        preferredApnStr = c.getString(index);
                    }
                }
                catch (Exception e) {
                }
                finally {
                    // Closing in finally releases the cursor even if reading fails.
                    c.close();
                }
            }
        }
        catch (SecurityException se){
            // Without permission, the string form of UNKNOWN is passed on to fromString.
            preferredApnStr = PreferredApn.UNKNOWN.toString();
        }

        // preferredApnStr is still null here if there was no cursor, no row or a read error.
        PreferredApn preferredApn = PreferredApn.fromString(preferredApnStr);
        if (preferredApn == PreferredApn.OTHER_APN) {
            // Attaches the raw APN name to the result when fromString returns OTHER_APN.
            preferredApn.setOtherApn(preferredApnStr);
        }

        return preferredApn;
    }

    public PreferredNetworkModeType getNetworkMode() {
        byte networkMode = 0;
        try {
            // The setting's int is narrowed to a byte, which keeps only its low 8 bits. If the
            // setting is missing or cannot be read, networkMode stays 0 and fromOrdinal(0) is
            // returned.
            networkMode = (byte) Settings.Secure.getInt(ctx.getContentResolver(), "preferred_network_mode");
        }
        catch (Exception e) {}
        return PreferredNetworkModeType.fromOrdinal(networkMode);
    }
}
