package com.torbezo.virginusagemeter;

import static com.torbezo.virginusagemeter.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginWidgetViewService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = new PreferenceStore(app);

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View draw(RemoteViews views) {
        return views.apply(app, new FrameLayout(app));
    }

    @Test
    public void singleServiceWidgetsShowTheStoredUsage() throws Exception {
        // The first login's account is the one a widget placed now takes.
        login("0411111111", "1234", true);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int postpaid = shadowOf(widgets).createWidget(VirginSingleServiceWidgetProvider.class, R.layout.postpaid_widget_item);
        View postpaidView = shadowOf(widgets).getViewFor(postpaid);
        assertEquals("$23.45", text(postpaidView, R.id.textViewWidgetUsedValue));
        // 512MB is 524288 KB of used data, and $23.45 is 2345 included-usage cents, as stored for
        // this service.
        assertEquals("512MB", text(postpaidView, R.id.textViewWidgetUsedData));

        login("0422222222", "5678", true);
        int prepaid = shadowOf(widgets).createWidget(VirginSingleServiceWidgetProvider.class, R.layout.prepaid_widget_item);
        assertEquals("$22.50", text(shadowOf(widgets).getViewFor(prepaid), R.id.textViewWidgetRemaingValue));
        // Each widget keeps the account it was placed with.
        assertEquals(store.getWidgetAccountId(postpaid) + 1, store.getWidgetAccountId(prepaid));

        // A signed-in service whose usage is not stored yet leaves a new widget as it is.
        android.content.ContentValues account = new android.content.ContentValues();
        // This account goes straight into the provider with no usage rows behind it.
        account.put("service_number", "0433333333");
        account.put("service_type", 1);
        account.put("access_pin", "stored");
        android.net.Uri added = app.getContentResolver().insert(com.torbezo.virginusagemeter.data.VirginContentContract.ACCOUNTS_URI, account);
        // The new widget takes the last used account, so that id is pointed at the inserted row.
        store.setLastUsedAccountId(Long.parseLong(added.getLastPathSegment()));
        int waiting = shadowOf(widgets).createWidget(VirginSingleServiceWidgetProvider.class, R.layout.postpaid_widget_item);
        // Empty text means the layout's value field was left unset.
        assertEquals("", text(shadowOf(widgets).getViewFor(waiting), R.id.textViewWidgetUsedValue));
    }

    @Test
    public void stackWidgetListsEachServiceAndAnAddServiceFooter() throws Exception {
        login("0411111111", "1234", true);
        login("0422222222", "5678", true);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(VirginWidgetViewService.class).create().get()
                .onGetViewFactory(new Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        // Two signed-in services plus the footer.
        assertEquals(3, factory.getCount());
        assertEquals("$23.45", text(draw(factory.getViewAt(0)), R.id.textViewWidgetUsedValue));
        assertEquals("$22.50", text(draw(factory.getViewAt(1)), R.id.textViewWidgetRemaingValue));
        // The footer's first child holds the footer text.
        assertTrue(((TextView) ((android.view.ViewGroup) draw(factory.getViewAt(2))).getChildAt(0)).getText().toString()
                .equals(app.getString(R.string.add_new_account)));

        // No onDataSetChanged follows, so the footer reads the remember-me setting when its view
        // is built.
        store.setDoRememberMe(false);
        View footer = draw(factory.getViewAt(factory.getCount() - 1));
        assertEquals(app.getString(R.string.widget_remember_me),
                ((TextView) ((android.view.ViewGroup) footer).getChildAt(0)).getText().toString());
    }

    /**
     * The loader has to finish itself after routing; the activity it started is the result.
     */
    private Intent route(Intent tap) {
        WidgetLoaderActivity loader = Robolectric.buildActivity(WidgetLoaderActivity.class, tap).setup().get();
        assertTrue(loader.isFinishing());
        return shadowOf(loader).getNextStartedActivity();
    }

    @Test
    public void widgetLoaderRoutesEachTap() {
        Intent add = route(new Intent().putExtra(WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_ADDACCOUNT));
        assertEquals(LoginActivity.class.getName(), add.getComponent().getClassName());

        Intent usage = route(new Intent().putExtra(WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_VIEWUSAGE)
                .putExtra(WidgetLoaderActivity.EXTRA_ACCOUNTID, 7L));
        assertEquals(VirginUsageActivity.class.getName(), usage.getComponent().getClassName());
        // The default of -1 makes a missing account id fail the check.
        assertEquals(7L, usage.getLongExtra(LoginActivity.EXTRA_ACCOUNTID, -1));

        Intent reauth = route(new Intent().putExtra(WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_LOGIN)
                .putExtra(WidgetLoaderActivity.EXTRA_SERVICENUMBER, "0411111111"));
        assertEquals(LoginActivity.class.getName(), reauth.getComponent().getClassName());
        assertEquals("0411111111", reauth.getStringExtra(LoginActivity.EXTRA_SERVICENUMBER));

        // A tap with no type has to throw rather than open a screen.
        try {
            Robolectric.buildActivity(WidgetLoaderActivity.class, new Intent()).setup();
            fail("a tap without a type was routed");
        } catch (RuntimeException expected) {
            // Robolectric may wrap the exception, so the message or the cause may hold the text;
            // String.valueOf keeps a null from throwing.
            assertTrue(String.valueOf(expected.getMessage()).contains("activity type")
                    || String.valueOf(expected.getCause()).contains("activity type"));
        }
    }
}
