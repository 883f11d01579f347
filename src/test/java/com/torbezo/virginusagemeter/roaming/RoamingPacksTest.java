package com.torbezo.virginusagemeter.roaming;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoamingPacksTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aRecycledPackRowLosesTheInUseHighlight() {
        // Row 0 is "In use". Its view is passed back as convertView for row 1, so the second row
        // must reset the highlight it inherited.
        RoamingMyPackAdapter adapter = new RoamingMyPackAdapter(activity, Arrays.asList("2GB for 30 days", "4GB for 60 days"),
                Arrays.asList("0KB used", "0KB used"), Arrays.asList("In use", "Ready"), 2);
        FrameLayout list = new FrameLayout(activity);
        View row = adapter.getView(0, null, list);
        assertEquals(R.drawable.bg_dva_list, shadowOf(row.getBackground()).getCreatedFromResId());
        adapter.getView(1, row, list);
        // The same View object now shows the plain "Ready" row.
        assertEquals(R.drawable.bg_pack_row, shadowOf(row.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aSuccessWithoutItsUsageShowsTheError() {
        // Calling onPostExecute directly skips the background work. The reply claims success but
        // carries no usage, which must still lead to the error dialog.
        new RoamingLoginTask(activity, "provider").onPostExecute("{\"success\":true}");
        assertEquals(activity.getString(R.string.dva_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
    }
}
