package com.torbezo.virginusagemeter;

import static com.torbezo.virginusagemeter.Screens.login;
import static com.torbezo.virginusagemeter.Screens.next;
import static com.torbezo.virginusagemeter.Screens.show;
import static com.torbezo.virginusagemeter.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Spinner;

import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginContentContract;
import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;
import com.velnelor.express.network.dartcrowdsourcinglib.DartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());

    private Cursor accounts() {
        // Sorted by _id, so the first row is the account added first.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(VirginContentContract.ACCOUNTS_URI, null, null, null, "_id");
    }

    @Test
    public void launcherForgetsPinsAndOpensLogin() throws Exception {
        // Remember me stores the PIN, so the launcher has one to clear.
        login("0411111111", "1234", true);
        Activity launcher = show(VirginLauncherActivity.class, null);
        assertTrue(next(launcher) instanceof LoginActivity);
        Cursor c = accounts();
        assertTrue(c.moveToFirst());
        // The account row stays; only its PIN is cleared.
        assertTrue(c.isNull(VirginContentContract.Accounts.ACCESS_PIN_INDEX));
    }

    @Test
    public void postpaidLoginPassesWelcomeAndShowsUsage() throws Exception {
        Activity welcome = next(login("0411111111", "1234", false));
        assertTrue(welcome instanceof WelcomeDart);
        welcome.findViewById(R.id.gotit).performClick();
        // Pressing got it turns the collection library on.
        assertTrue(DartMain.isEnabled(welcome));
        assertEquals("ACC1001", store.getCustomerid());
        Activity usage = next(welcome);
        assertTrue(usage instanceof VirginUsageActivity);
        waitForText(usage, "$23.45 / $50.00 used");
        waitForText(usage, "512MB / 2GB used");
        Screens.withText(usage.getWindow().getDecorView(), "CREDIT").performClick();
        Screens.withText(usage.getWindow().getDecorView(), "DATA").performClick();
        // The tab labelled DATA is page 2 of the pager.
        assertEquals(2, ((android.support.v4.view.ViewPager) usage.findViewById(R.id.viewPagerUsage)).getCurrentItem());
    }

    @Test
    public void prepaidLoginShowsCredit() throws Exception {
        store.setdopressedGotIt(true);
        Activity usage = next(login("0422222222", "5678", false));
        assertTrue(usage instanceof VirginUsageActivity);
        waitForText(usage, "$17.50");
    }

    @Test
    public void loginErrorsShowTheDialog() throws Exception {
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.login_error_wrongcredentails);
        // An empty PIN shows the dialog at once, while the refused PIN below needs a wait for the
        // server.
        LoginActivity empty = login("0411111111", "", false);
        assertEquals(wrong, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(empty.isFinishing());
        // Cleared so that the wait below cannot pass on the earlier dialog.
        ShadowAlertDialog.reset();
        LoginActivity refused = login("0411111111", "9999", false);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(wrong, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void servicesAreSwitchedAddedAndRemoved() throws Exception {
        store.setdopressedGotIt(true);
        // Both logins remember their service, so the spinner lists two.
        next(login("0411111111", "1234", true));
        final VirginUsageActivity usage = (VirginUsageActivity) next(login("0422222222", "5678", true));
        waitForText(usage, "$17.50");
        final Spinner services = (Spinner) usage.findViewById(R.id.spinner_service_selection);
        // Rows: the two services, then "Add a service" and "Remove this service".
        assertEquals(4, services.getCount());

        services.setSelection(0);
        waitForText(usage, "$23.45 / $50.00 used");
        assertEquals("0411111111", store.getLastUsedMSNId());

        // "Add a service" opens the login screen.
        services.setSelection(2);
        StandIn.waitFor(() -> shadowOf(usage).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(usage).getNextStartedActivity().getComponent().getClassName());

        services.setSelection(3);
        StandIn.waitFor(() -> {
            Cursor c = accounts();
            c.moveToFirst();
            return c.isNull(VirginContentContract.Accounts.ACCESS_PIN_INDEX);
        });
        // One service left plus the two action rows makes 3.
        StandIn.waitFor(() -> services.getCount() == 3);
    }

    @Test
    public void refreshStartsTheUpdaterForTheAccount() throws Exception {
        store.setdopressedGotIt(true);
        Activity usage = next(login("0411111111", "1234", false));
        shadowOf(usage).clickMenuItem(1);
        Intent refresh = shadowOf(usage).getNextStartedService();
        assertEquals(VirginDataUpdaterService.ACTION_UPDATE_ACCOUNT, refresh.getAction());
        assertEquals(store.getLastUsedServiceId(), refresh.getLongExtra(VirginDataUpdaterService.EXTRA_ACCOUNTID, -1));
        // The PIN goes in the intent even though remember me is off.
        assertEquals("1234", refresh.getStringExtra(VirginDataUpdaterService.EXTRA_ACCESSPIN));
    }

    @Test
    public void settingsChangeIntervalCollectionNicknameAndRememberMe() throws Exception {
        store.setdopressedGotIt(true);
        store.setdoDartOptIn(true);
        Activity usage = next(login("0411111111", "1234", true));
        shadowOf(usage).clickMenuItem(2);
        final SettingsActivity settings = (SettingsActivity) next(usage);

        ((Spinner) settings.findViewById(R.id.spinnerRefreshInterval)).setSelection(0);
        // Row 0 is 3 hours: 3 * 60 * 60 * 1000 = 10,800,000 ms.
        StandIn.waitFor(() -> store.getUpdateRefreshTime() == 3 * 60 * 60 * 1000L);

        // The user opted in before, so this click opts out.
        settings.findViewById(R.id.dart_check).performClick();
        assertFalse(store.doDartOptIn());
        assertFalse(DartMain.isEnabled(settings));

        waitForText(settings, "0411111111");
        android.view.ViewGroup rows = (android.view.ViewGroup) settings.findViewById(R.id.linearLayoutServiceContainer);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        RenameServiceActivity rename = (RenameServiceActivity) next(settings);
        ((android.widget.EditText) rename.findViewById(R.id.editTextNickname)).setText("Work phone");
        rename.findViewById(R.id.buttonSave).performClick();
        assertTrue(rename.isFinishing());
        Cursor c = accounts();
        c.moveToFirst();
        assertEquals("Work phone", c.getString(VirginContentContract.Accounts.NICKNAME_INDEX));

        untickRememberMeAndLeave(settings);

        settings.findViewById(R.id.buttonTandC).performClick();
        Activity terms = next(settings);
        assertTrue(terms instanceof WebViewActivity);
        assertEquals("file:///android_asset/tandc.html", shadowOf(((android.webkit.WebView) terms.findViewById(R.id.webView))).getLastLoadedUrl());
    }

    @Test
    public void rememberMeTickedThenUntickedLeavesNoPin() throws Exception {
        store.setdopressedGotIt(true);
        Activity usage = next(login("0411111111", "1234", false));
        shadowOf(usage).clickMenuItem(2);
        SettingsActivity settings = (SettingsActivity) next(usage);
        // Ticking remember me stores the PIN at once.
        settings.findViewById(R.id.checkBoxRemembMe).performClick();
        Cursor c = accounts();
        c.moveToFirst();
        assertFalse(c.isNull(VirginContentContract.Accounts.ACCESS_PIN_INDEX));
        untickRememberMeAndLeave(settings);
    }

    /** Unticks remember me, confirms, leaves the settings and checks that no PIN is kept. */
    private void untickRememberMeAndLeave(SettingsActivity settings) throws Exception {
        // Cleared so that the wait below sees only the confirmation dialog.
        ShadowAlertDialog.reset();
        settings.findViewById(R.id.checkBoxRemembMe).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> !store.doRememberMe());
        // The PIN is checked only after leaving the settings.
        settings.onBackPressed();
        Cursor c = accounts();
        c.moveToFirst();
        assertTrue(c.isNull(VirginContentContract.Accounts.ACCESS_PIN_INDEX));
    }

    @Test
    public void analyticsFollowsTheStoredTrackingChoice() throws Exception {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("trackingPreference", true).commit();
        // A new start: the library forgets the choice, the app applies the stored one.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setAppOptOut(false);
        GAAnalyticsManager.initializeGa(RuntimeEnvironment.getApplication());
        ShadowLog.clear();
        GAAnalyticsManager.sendEventGA("category", "action", "label", -1);
        // With trackingPreference true the event writes no GoogleAnalytics log line.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").isEmpty());

        // Later changes still reach the library, after a collection too.
        System.gc();
        System.runFinalization();
        System.gc();
        prefs.edit().putBoolean("trackingPreference", false).commit();
        GAAnalyticsManager.sendEventGA("category", "action", "label", -1);
        assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalytics").size());
    }

    @Test
    public void dataRewardsOpenFromTheDataPage() throws Exception {
        store.setdopressedGotIt(true);
        Activity usage = next(login("0411111111", "1234", false));
        waitForText(usage, "More Details");
        Screens.withText(usage.getWindow().getDecorView(), "More Details").performClick();
        Activity rewards = next(usage);
        waitForText(rewards, "Bonus 1GB");
        waitForText(rewards, "1GB - $9.99 per month");
    }

    @Test
    public void dataPageWithoutIncludedDataLinksToTheAccount() throws Exception {
        // The server reports no included data for this service.
        standIn.server.set("0411111111", "data_included_kb", "0");
        store.setdopressedGotIt(true);
        Activity usage = next(login("0411111111", "1234", false));
        waitForText(usage, "No data usage yet. See My Account for details.");
    }

    @Test
    public void dataPageWarnsWhenAllDataIsUsed() throws Exception {
        // 2 * 1024 * 1024 = 2,097,152 KB is 2GB, the whole allowance shown earlier as "512MB /
        // 2GB".
        standIn.server.set("0411111111", "data_used_kb", "2097152");
        standIn.server.set("0411111111", "rewards", "");
        store.setdopressedGotIt(true);
        Activity usage = next(login("0411111111", "1234", false));
        waitForText(usage, "Your data has run out.");
    }
}
