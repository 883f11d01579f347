package com.torbezo.virginusagemeter.dva;

import static com.torbezo.virginusagemeter.Screens.login;
import static com.torbezo.virginusagemeter.Screens.next;
import static com.torbezo.virginusagemeter.Screens.show;
import static com.torbezo.virginusagemeter.Screens.texts;
import static com.torbezo.virginusagemeter.Screens.waitForText;
import static com.torbezo.virginusagemeter.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.StandIn;
import com.torbezo.virginusagemeter.VirginUsageActivity;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.SettingsActivity;
import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;
import com.torbezo.virginusagemeter.roaming.RoamingMainPageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataPacksAndRoamingTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() {
        new PreferenceStore(app).setdopressedGotIt(true);
    }

    /** Waits until the activity starts one of the given class, and shows it. */
    private static <T extends Activity> T started(final Activity from, final Class<T> type) throws Exception {
        // An AtomicReference lets the lambda pass the found intent back out.
        final AtomicReference<Intent> found = new AtomicReference<>();
        StandIn.waitFor(() -> {
            // Each check drains all started intents and drops those of other classes; if several
            // match, the last is kept.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return show(type, found.get());
    }

    private Activity usage() throws Exception {
        Activity usage = next(login("0411111111", "1234", false));
        // 512MB / 2GB is 524288 of 2097152 KB for this service.
        waitForText(usage, "512MB / 2GB used");
        return usage;
    }

    /** Runs the refresh that the app asked the updater for. */
    private void runRefresh(Activity from) throws Exception {
        // Other started services are skipped and dropped; an updater start must be queued, or the
        // loop reaches a null intent.
        Intent refresh = shadowOf(from).getNextStartedService();
        while (!refresh.getComponent().getClassName().equals(VirginDataUpdaterService.class.getName())) {
            refresh = shadowOf(from).getNextStartedService();
        }
        Robolectric.buildService(VirginDataUpdaterService.class, refresh).create().startCommand(0, 1);
    }

    private DVAListActivity openDataPacks(Activity usage) throws Exception {
        ((View) withText(usage.getWindow().getDecorView(), usage.getString(R.string.dva_28)).getParent()).performClick();
        return started(usage, DVAListActivity.class);
    }

    @Test
    public void dataPackIsBoughtThenRemoved() throws Exception {
        Activity usage = usage();
        DVAListActivity packs = openDataPacks(usage);
        ListView list = (ListView) packs.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // The pack checked last is the one bought, also when the terms were accepted before.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        packs.findViewById(R.id.fineprint).performClick();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        packs.findViewById(R.id.getvaladd).performClick();
        DVASubmit submit = started(packs, DVASubmit.class);
        assertEquals("DVA_3GB", standIn.server.get("0411111111", "dva"));
        assertEquals("$20/month-3GB", ((TextView) submit.findViewById(R.id.dvaAddValueAdd)).getText().toString());

        submit.findViewById(R.id.getvaladd).performClick();
        VirginUsageActivity refreshed = started(submit, VirginUsageActivity.class);
        // The updater does not run by itself here, so the refresh the submit screen requested is
        // run by hand before waiting.
        runRefresh(submit);
        waitForText(refreshed, "0KB / 3GB used");

        withText(refreshed.getWindow().getDecorView(), "Manage").performClick();
        DVAListActivity again = started(refreshed, DVAListActivity.class);
        // GONE means the screen shows a pack as added.
        assertEquals(View.GONE, again.findViewById(R.id.nodvaadded).getVisibility());
        again.findViewById(R.id.tickImage).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dva_26), ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString());
        confirm.findViewById(R.id.btnActionEnquiry).performClick();
        started(again, DVASubmit.class);
        // An empty value means the service has no pack left.
        assertEquals("", standIn.server.get("0411111111", "dva"));
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString();
    }

    @Test
    public void repliesThatTheListCannotShow() throws Exception {
        Activity usage = usage();
        // A refusal without its errors gets the generic error.
        new DVALoaderAsyncTask(usage, "provider").onPostExecute(new com.torbezo.virginusagemeter.dva.backend.DVAEligibleModel()
                .fromJson("{\"success\":false,\"errors\":[],\"messages\":[]}"));
        assertEquals(app.getString(R.string.dva_error), dialogMessage());

        // A list that no rule places shows no pack as added, whatever the screen before showed.
        DVAListActivity.DVA_STATUS = DVAListActivity.DVA_ADDED;
        com.torbezo.virginusagemeter.dva.backend.DVAEligibleModel unplaced = new com.torbezo.virginusagemeter.dva.backend.DVAEligibleModel()
                .fromJson("{\"success\":true,\"errors\":[],\"messages\":[],\"count\":1,\"payload\":[{\"dva_key\":\"DVA_1GB\","
                        + "\"eligibility\":1,\"relationship\":4,\"benefit\":{\"included_usage_kb\":1048576},"
                        + "\"pricing\":{\"term_type\":2,\"term_dollar\":10}}]}");
        DVAListActivity list = show(DVAListActivity.class, new Intent(app, DVAListActivity.class)
                .putExtra("DVAEligibleModel", unplaced).putExtra("serviceId", "0411111111").putExtra("PIN", "1234"));
        assertEquals(View.GONE, list.findViewById(R.id.tickImage).getVisibility());
    }

    @Test
    public void failedReplyShowsTheErrorDialog() throws Exception {
        Activity usage = usage();
        // The server stops only after the usage screen has loaded, so only the data pack request
        // fails.
        standIn.server.stop();
        ((View) withText(usage.getWindow().getDecorView(), usage.getString(R.string.dva_28)).getParent()).performClick();
        // Another dialog may be the latest one, so the wait also requires the alert message view.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_message) != null);
        assertEquals(app.getString(R.string.dva_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
    }

    @Test
    public void roamingIsTurnedOnAndAPackBought() throws Exception {
        Activity usage = usage();
        shadowOf(usage).clickMenuItem(2);
        SettingsActivity settings = (SettingsActivity) next(usage);
        settings.findViewById(R.id.roaming_settings).performClick();
        RoamingMainPageActivity roaming = started(settings, RoamingMainPageActivity.class);
        ToggleButton toggle = (ToggleButton) roaming.findViewById(R.id.toggleButton1);
        // Roaming starts off, and the secondary text appears only when it is on.
        assertTrue(!toggle.isChecked());
        assertFalse(texts(roaming).contains(app.getString(R.string.roaming_secondary)));

        toggle.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.roaming_24), ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString());
        confirm.findViewById(R.id.btnActionEnquiry).performClick();
        // Confirming opens the roaming screen again with the new state.
        RoamingMainPageActivity on = started(roaming, RoamingMainPageActivity.class);
        assertEquals("ON", standIn.server.get("0411111111", "roaming"));
        assertTrue(((ToggleButton) on.findViewById(R.id.toggleButton1)).isChecked());

        on.findViewById(R.id.getroaming).performClick();
        ListView packs = (ListView) on.findViewById(R.id.listpackselection);
        packs.performItemClick(packs.getAdapter().getView(0, null, packs), 0, 0);
        on.findViewById(R.id.fineprint).performClick();
        // A refused purchase closes the loading screen and shows why.
        standIn.server.set("0411111111", "roaming", "OFF");
        on.findViewById(R.id.getroaming).performClick();
        // startsWith lets the dialog add the reply's own text after the generic error.
        StandIn.waitFor(() -> dialogMessage().startsWith(app.getString(R.string.dva_error)));
        // The loading screen closes when it receives this broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> LoadingActivity.LOADING_ACTIVITY_RECEIVER.equals(i.getAction())));

        standIn.server.set("0411111111", "roaming", "ON");
        on.findViewById(R.id.getroaming).performClick();
        // The pack at position 0 is recorded once roaming is back on; a missing record times the
        // wait out after 20 seconds.
        StandIn.waitFor(() -> standIn.server.get("0411111111", "roaming_packs").equals("ROAM_2GB_30"));
    }
}
