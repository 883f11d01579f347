package com.torbezo.virginusagemeter.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.torbezo.virginusagemeter.StandIn;
import com.torbezo.virginusagemeter.webservice.BaseWebServiceProcessor;
import com.torbezo.virginusagemeter.webservice.BaseWebServiceProcessor.LoginErrorResponse;
import com.torbezo.virginusagemeter.webservice.WebServiceResponseStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    private WebServiceResponseStatus login(String number, String pin) {
        // Calls the processor directly and synchronously, with no service and no main-thread hop.
        return VirginDataUpdaterService.getProcessor(app).retrieveUsage(number, pin);
    }

    private Cursor query(android.net.Uri uri, long accountId) {
        // Account rows match on their own _id; usage and bill rows match on fk_account_id.
        String key = uri.equals(VirginContentContract.ACCOUNTS_URI) ? "_id=?" : "fk_account_id=?";
        Cursor c = app.getContentResolver().query(uri, null, key, new String[] { Long.toString(accountId) }, null);
        // A missing row fails here, before any column is read.
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void postpaidLoginStoresUsageAndBill() {
        WebServiceResponseStatus status = login("0411111111", "1234");
        assertTrue(status.wasSuccessful());
        assertEquals(VirginContentContract.POSTPAID_ACCOUNT, status.getExtraData().getInt("servicetype"));
        long accountId = status.getExtraData().getLong("accountid");

        Cursor usage = query(VirginContentContract.POSTPAID_LATEST_BALANCE, accountId);
        assertEquals(5000, usage.getLong(VirginContentContract.PostpaidLatestBalance.TOTAL_VALUE_CENTS_INDEX));
        assertEquals(2345, usage.getLong(VirginContentContract.PostpaidLatestBalance.INCLUDED_USAGE_CENTS_INDEX));
        // 2097152 KB is 2GB included and 524288 KB is 512MB used, the figures the usage screen
        // shows.
        assertEquals(2097152, usage.getLong(VirginContentContract.PostpaidLatestBalance.INCLUDED_KB_INDEX));
        assertEquals(524288, usage.getLong(VirginContentContract.PostpaidLatestBalance.USED_KB_INDEX));

        Cursor bill = query(VirginContentContract.POSTPAID_BILL_BALANCE_VIEW, accountId);
        assertEquals("ACC1001", bill.getString(VirginContentContract.BillBalanceView.VIRGIN_ACCOUNT_ID_INDEX));
        // Bill amounts come back as doubles, so they are compared within 0.001.
        assertEquals(61.60, bill.getDouble(VirginContentContract.BillBalanceView.TOTAL_AMOUNT_INDEX), 0.001);
        assertEquals(0.68, bill.getDouble(VirginContentContract.BillBalanceView.CREDITCARD_FEE_AMOUNT_INDEX), 0.001);
    }

    @Test
    public void prepaidLoginStoresCreditAndData() {
        WebServiceResponseStatus status = login("0422222222", "5678");
        assertTrue(status.wasSuccessful());
        assertEquals(VirginContentContract.PREPAID_ACCOUNT, status.getExtraData().getInt("servicetype"));
        Cursor balance = query(VirginContentContract.PREPAID_LATEST_BALANCE, status.getExtraData().getLong("accountid"));
        assertEquals(1750, balance.getLong(VirginContentContract.PrepaidLatestBalance.CREDIT_REMAINING_CENTS_INDEX));
        assertEquals(500, balance.getLong(VirginContentContract.PrepaidLatestBalance.BONUS_CREDIT_REMAINING_CENTS_INDEX));
        // 1048576 KB is 1GB of plan data left.
        assertEquals(1048576, balance.getLong(VirginContentContract.PrepaidLatestBalance.PLAN_DATA_REMAINING_KB_INDEX));
    }

    @Test
    public void loginErrorsAreReported() {
        assertEquals(LoginErrorResponse.LOGIN_FAILED, error(login("0411111111", "9999")));
        assertEquals(LoginErrorResponse.ACCOUNT_LOCKED, error(login("0433333333", "0000")));
        assertEquals(LoginErrorResponse.INCOMPATIBLE_SERVICE, error(login("0444444444", "4444")));
        // This comes last because every login after it fails to connect.
        standIn.server.stop();
        assertEquals(LoginErrorResponse.CONNECTION_ERROR, error(login("0411111111", "1234")));
    }

    @Test
    public void billingCycleTakesTheLengthOfTheMonthBeforeItsEnd() {
        Cursor stored = query(VirginContentContract.POSTPAID_LATEST_BALANCE, login("0411111111", "1234").getExtraData().getLong("accountid"));
        // A cursor with the stored columns, all null except the end date, so only the cycle length
        // is computed.
        android.database.MatrixCursor balance = new android.database.MatrixCursor(stored.getColumnNames());
        Object[] row = new Object[stored.getColumnCount()];
        // A cycle ending on 31 March 2024 counts February's 29 days.
        row[VirginContentContract.PostpaidLatestBalance.BILLING_ENDDATE_INDEX] = new java.util.GregorianCalendar(2024, java.util.Calendar.MARCH, 31).getTimeInMillis();
        balance.addRow(row);
        balance.moveToFirst();
        // February 2024 has 29 days because 2024 is a leap year.
        assertEquals(29, new PostpaidBalanceCursorWrapper(balance).getDaysInBillingCycle());
    }

    @Test
    public void changedAccountsReachTheCursorsThatShowThem() {
        long accountId = login("0411111111", "1234").getExtraData().getLong("accountid");
        Cursor shown = query(VirginContentContract.ACCOUNTS_URI, accountId);
        // A one-element array, so the anonymous observer can set the flag.
        final boolean[] changed = { false };
        shown.registerContentObserver(new android.database.ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        android.content.ContentValues nickname = new android.content.ContentValues();
        nickname.put("nickname", "Work phone");
        app.getContentResolver().update(VirginContentContract.ACCOUNTS_URI, nickname, "_id=?", new String[] { Long.toString(accountId) });
        // Idling runs any change notification posted to the main looper before the flag is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
    }

    private static LoginErrorResponse error(WebServiceResponseStatus status) {
        assertFalse(status.wasSuccessful());
        // Failures carry their reason as a Serializable under "error".
        return (LoginErrorResponse) status.getExtraData().getSerializable("error");
    }

    @Test
    public void refreshActionUpdatesTheStoredAccountAndBroadcasts() throws Exception {
        new PreferenceStore(app).setDoRememberMe(true);
        long accountId = login("0422222222", "5678").getExtraData().getLong("accountid");
        Cursor first = query(VirginContentContract.PREPAID_LATEST_BALANCE, accountId);
        // Column 0 is the row id. The refresh has to add a newer row, not rewrite this one.
        long firstRow = first.getLong(0);

        Intent refresh = new Intent(app, VirginDataUpdaterService.class)
                .setAction(VirginDataUpdaterService.ACTION_UPDATE_ACCOUNT)
                .putExtra(VirginDataUpdaterService.EXTRA_ACCOUNTID, accountId);
        // The instance initializer attaches the app as base context, so onHandleIntent can run
        // directly on this thread without the service lifecycle.
        new VirginDataUpdaterService() {
            {
                attachBaseContext(app);
            }
        }.onHandleIntent(refresh);

        assertTrue(query(VirginContentContract.PREPAID_LATEST_BALANCE, accountId).getLong(0) > firstRow);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Earlier logins may also have broadcast, so only the last broadcast is checked.
        Intent updated = broadcasts.get(broadcasts.size() - 1);
        assertEquals(VirginDataUpdaterService.BROADCAST_ACTION_DATA_UPDATED, updated.getAction());
        assertEquals(accountId, updated.getLongExtra(VirginDataUpdaterService.EXTRA_ACCOUNTID, -1));
        assertTrue(((WebServiceResponseStatus) updated.getParcelableExtra(VirginDataUpdaterService.EXTRA_UPDATESTATUS)).wasSuccessful());
    }
}
