/*
 * Records the preferred APN and preferred network mode read at a given time as a RADIO_SETTINGS
 * line; both fields are public and can be replaced after construction.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.types.PreferredApn;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkModeType;

import java.util.Date;

public class RadioSettingsLine extends Line
{
    public PreferredApn preferredApn;
    public PreferredNetworkModeType preferredNetworkMode;

    public RadioSettingsLine(Date datetime, PreferredApn preferredApn, PreferredNetworkModeType preferredNetworkMode) {
        super(datetime, LineType.RADIO_SETTINGS);
        this.preferredApn = preferredApn;
        this.preferredNetworkMode = preferredNetworkMode;
    }
}
