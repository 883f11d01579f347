/*
 * Reports whether runtime permissions are granted to the given context. Below API 23, where
 * permissions are granted at install time, both checks return true without querying the context.
 */
package com.velnelor.express.network.dartpassivecollectorlib.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Permissions {

    public static boolean hasLocationPermission(Context ctx) {
        boolean locPerm = true;

        // checkSelfPermission exists only from API 23, so the check is guarded by the SDK level.
        if (Build.VERSION.SDK_INT >= 23) {
            // Both fine and coarse location must be granted; if either is missing the result is
            // false.
            if (ctx.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
                        == PackageManager.PERMISSION_GRANTED &&
                    ctx.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
                            == PackageManager.PERMISSION_GRANTED) {
                locPerm = true;
            }
            else {
                locPerm = false;
            }
        }

        return locPerm;
    }

    /**
     * Follows the same pattern as the location check, but for the phone-state permission alone.
     */
    public static boolean hasReadPhoneStatePermission(Context ctx) {
        boolean readPhoneStatePerm = true;

        if (Build.VERSION.SDK_INT >= 23) {
            if (ctx.checkSelfPermission("android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                readPhoneStatePerm = true;
            }
            else {
                readPhoneStatePerm = false;
            }
        }

        return readPhoneStatePerm;
    }
}
