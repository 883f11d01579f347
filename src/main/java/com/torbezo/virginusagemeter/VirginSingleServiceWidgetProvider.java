/*
 * Keeps home-screen widgets that each show one account's balance. A broadcast from
 * notifyOfWidgetUpdate reaches onReceive, which refreshes every placed widget. A system update
 * reaches onUpdate, which does the same for the ids it is given. updateWidget maps a widget id to
 * an account id through PreferenceStore, and getWidgetRemoteView picks a layout from the account
 * row and the remember-me setting. For usage layouts, buildUsageWidget fetches the latest balance
 * and delegates to the postpaid or prepaid builder. Each layout sets a tap action that opens
 * WidgetLoaderActivity, with an activity type extra telling it to log in or to show usage.
 */
package com.torbezo.virginusagemeter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spannable;
import android.widget.RemoteViews;

import com.torbezo.virginusagemeter.data.PostpaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.PrepaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.data.VirginContentContract;
import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;
import com.torbezo.virginusagemeter.library.UsageStringFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VirginSingleServiceWidgetProvider extends AppWidgetProvider
{

    /**
     * The data-updated broadcast carries no widget ids, so every instance of this provider is
     * refreshed from the data stored by the provider queries.
     */
    @Override
    public void onReceive( Context context, Intent intent )
    {
        if( intent.getAction().equals( VirginDataUpdaterService.BROADCAST_ACTION_DATA_UPDATED ) )
        {
            // All ids placed for this provider are fetched, so widgets showing different accounts
            // are all redrawn after any data change.
            int[] appWidgetIds = AppWidgetManager.getInstance( context )
                    .getAppWidgetIds(
                            new ComponentName( context,
                                               VirginSingleServiceWidgetProvider.class ) );
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance( context );

            this.onUpdate( context, appWidgetManager, appWidgetIds );
        }
        // AppWidgetProvider's own dispatch still runs, so standard widget actions such as
        // ACTION_APPWIDGET_UPDATE keep reaching onUpdate.
        super.onReceive( context, intent );
    }

    @Override
    public void onUpdate( Context context, AppWidgetManager appWidgetManager,
                          int[] appWidgetIds )
    {
        for ( int i = 0; i < appWidgetIds.length; i++ )
        {
            updateWidget( context, appWidgetManager, appWidgetIds[i] );
        }
    }

    /**
     * Public and static so other code can redraw one widget by id without a provider instance. The
     * widget-to-account mapping is read and, when missing, written here before any view is built.
     */
    public static void updateWidget( Context context,
                                     AppWidgetManager appWidgetManager,
                                     int appWidgetId )
    {
        PreferenceStore prefs = new PreferenceStore( context );

        long accountId = prefs.getWidgetAccountId( appWidgetId );
        // A widget placed without an account shows the service last used in the app from then on.
        if( accountId == -1 )
        {
            accountId = prefs.getLastUsedServiceId();
            // Persisting the fallback pins this widget to that account, so later changes to the
            // last-used service do not move it.
            prefs.setWidgetAccountId( appWidgetId, accountId );
        }

        RemoteViews view = getWidgetRemoteView( context, accountId );

        // A null view means no account row or no stored balance; the widget then keeps whatever it
        // showed before instead of being blanked.
        if( view != null )
        {
            appWidgetManager.updateAppWidget( appWidgetId, view );
        }
    }

    /**
     * Returns null when no account row matches accountId or its balance is not stored yet,
     * otherwise one of three layouts: the remember-me prompt, signed out, or usage.
     */
    private static RemoteViews getWidgetRemoteView( Context context,
                                                    long accountId )
    {
        RemoteViews widgetView = null;

        // The accounts query matches on the row id, so at most one row is expected.
        Cursor acctCursor = context.getContentResolver().query(
                VirginContentContract.ACCOUNTS_URI, null, "_id = ?",
                new String[]{Long.toString( accountId )}, null );

        PreferenceStore preferenceStore = new PreferenceStore( context );

        acctCursor.moveToFirst();

        // This second moveToFirst decides the branch: an empty cursor means the account id matches
        // no row, and the method returns null after closing it.
        if( !acctCursor.moveToFirst() )
        {
            acctCursor.close();
        }
        else
        {
            // The remember-me check comes before any column is read, so while it is off every
            // widget shows the prompt, whatever state its account is in.
            if( !preferenceStore.doRememberMe() )
            {
                widgetView = buildCheckRememberMeWidget( context );
            }
            else
            {
                // When column 3 is null, the signed-out layout is used and only the service number
                // from column 1 is read. Otherwise the usage layout is built from the same cursor.
                if( acctCursor.isNull( 3 ) )
                {
                    String serviceNumber = acctCursor.getString( 1 );

                    widgetView = buildSignedOutWidget( context, serviceNumber );
                }
                else
                {
                    widgetView = buildUsageWidget( context, accountId,
                                                   acctCursor );
                }
            }

            // Closing comes after the builders because buildUsageWidget reads columns from this
            // cursor.
            acctCursor.close();
        }

        return widgetView;
    }

    /**
     * The account cursor must already sit on the account row; columns 1, 2 and 5 are read by
     * index. Returns null while the account has no stored balance.
     */
    private static RemoteViews buildUsageWidget( Context context,
                                                 long accountId,
                                                 Cursor acctCursor )
    {
        RemoteViews widgetView = null;
        Cursor balanceCursor;
        String serviceNickname = acctCursor.getString( 5 );
        String serviceNumber = acctCursor.getString( 1 );

        // service type 1 is postpaid, anything else is prepaid
        if( acctCursor.getInt( 2 ) == 1 )
        {
            // The latest postpaid balance is looked up by the account's foreign key; an empty
            // result leaves widgetView null.
            balanceCursor = context.getContentResolver().query(
                    VirginContentContract.POSTPAID_LATEST_BALANCE, null,
                    "fk_account_id = ?",
                    new String[]{Long.toString( accountId )}, null );

            if( balanceCursor.moveToFirst() )
            {
                widgetView = buildPostpaidWidget( context, accountId,
                                                  serviceNumber, serviceNickname,
                                                  balanceCursor );
            }

            // The balance cursor is closed only after the builder returns, since the wrapper reads
            // its values from it.
            balanceCursor.close();
        }
        else
        {
            balanceCursor = context.getContentResolver().query(
                    VirginContentContract.PREPAID_LATEST_BALANCE, null,
                    "fk_account_id = ?",
                    new String[]{Long.toString( accountId )}, null );

            if( balanceCursor.moveToFirst() )
            {
                widgetView = buildPrepaidWidget( context, accountId,
                                                 serviceNumber, serviceNickname,
                                                 balanceCursor );
            }

            balanceCursor.close();
        }
        return widgetView;
    }

    /**
     * The signed-out layout's tap opens the login flow with the service number, so the activity
     * knows which service to sign back in.
     */
    private static RemoteViews buildSignedOutWidget( Context context,
                                                     String serviceNumber )
    {
        Intent intent;
        PendingIntent pendingIntent;

        RemoteViews widgetView = new RemoteViews( context.getPackageName(),
                                                  R.layout.nolongerexists_widget_item );

        intent = new Intent( context, WidgetLoaderActivity.class );

        intent.putExtra( WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_LOGIN );

        intent.putExtra( WidgetLoaderActivity.EXTRA_SERVICENUMBER, serviceNumber );

        // Setting the intent's own URI as its data makes intents that differ only in extras
        // unequal under Intent.filterEquals. Without it, with request code 0 and
        // FLAG_UPDATE_CURRENT, widgets for accounts 5 and 7 would share one PendingIntent, and the
        // later call would overwrite the extras so both open account 7.
        intent.setData( android.net.Uri.parse( intent.toUri( Intent.URI_INTENT_SCHEME ) ) );

        pendingIntent = PendingIntent.getActivity( context, 0,
                                                   intent,
                                                   PendingIntent.FLAG_UPDATE_CURRENT );

        widgetView.setOnClickPendingIntent( R.id.linearLayoutWidgetMain,
                                            pendingIntent );
        return widgetView;
    }

    /**
     * Same login activity type as the signed-out widget but with no service number.
     */
    private static RemoteViews buildCheckRememberMeWidget( Context context )
    {
        Intent intent;
        PendingIntent pendingIntent;

        RemoteViews widgetView = new RemoteViews( context.getPackageName(),
                                                  R.layout.rememberme_widget_item );

        intent = new Intent( context, WidgetLoaderActivity.class );

        intent.putExtra( WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_LOGIN );

        // Here the data URI separates this prompt's intent from the signed-out and usage intents,
        // which carry different extras.
        intent.setData( android.net.Uri.parse( intent.toUri( Intent.URI_INTENT_SCHEME ) ) );

        pendingIntent = PendingIntent.getActivity( context, 0,
                                                   intent,
                                                   PendingIntent.FLAG_UPDATE_CURRENT );

        widgetView.setOnClickPendingIntent( R.id.linearLayoutWidgetMain,
                                            pendingIntent );
        return widgetView;
    }

    /**
     * The prepaid layout shows remaining credit, remaining data and the credit expiry date. Its
     * header is the nickname when one is set, otherwise the formatted service number.
     */
    private static RemoteViews buildPrepaidWidget( Context context,
                                                   long accountId,
                                                   String serviceNumber,
                                                   String serviceNickname,
                                                   Cursor balanceCursor )
    {
        RemoteViews widgetView;
        Intent intent;
        PendingIntent pendingIntent;
        PrepaidBalanceCursorWrapper pb = new PrepaidBalanceCursorWrapper(
                balanceCursor );

        widgetView = new RemoteViews( context.getPackageName(),
                                      R.layout.prepaid_widget_item
        );

        if( serviceNickname == null )
        {
            widgetView.setTextViewText(
                    R.id.textViewWidgetServiceNumber,
                    UsageStringFormatter.formatServiceNumber( serviceNumber ) );
        }
        else
        {
            widgetView.setTextViewText( R.id.textViewWidgetServiceNumber,
                                        serviceNickname );
        }

        // The total credit is passed to formatDollarString as stored, and the returned Spannable
        // is set directly as the text.
        Spannable dollar = UsageStringFormatter.formatDollarString( context,
                                                                    pb.getTotalCredit() );

        widgetView.setTextViewText( R.id.textViewWidgetRemaingValue, dollar );

        Spannable totalDataString = UsageStringFormatter.formatDataString(
                context, pb.getTotalData() );

        widgetView.setTextViewText( R.id.textViewWidgetRemainingData,
                                    totalDataString );

        // The pattern comes from the postpaid_date_format string resource and is fixed to English,
        // so month and day names do not follow the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(
                context.getString( R.string.postpaid_date_format ),
                Locale.ENGLISH );

        widgetView.setTextViewText( R.id.textViewWidgetExpiryDate,
                                    sdf.format( pb.getCreditExpiryDate()
                                                        .getTime() ) );

        intent = new Intent( context, WidgetLoaderActivity.class );

        // The view-usage type plus the account id makes a tap open usage for exactly the account
        // this widget shows.
        intent.putExtra( WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_VIEWUSAGE );

        intent.putExtra( WidgetLoaderActivity.EXTRA_ACCOUNTID, accountId );

        intent.setData( android.net.Uri.parse( intent.toUri( Intent.URI_INTENT_SCHEME ) ) );

        pendingIntent = PendingIntent.getActivity( context, 0,
                                                   intent,
                                                   PendingIntent.FLAG_UPDATE_CURRENT );

        widgetView.setOnClickPendingIntent( R.id.linearLayoutWidgetMain,
                                            pendingIntent );

        return widgetView;
    }

    /**
     * Unlike the prepaid layout, the postpaid layout shows used amounts against totals for both
     * credit and data, and the days left in the billing cycle.
     */
    private static RemoteViews buildPostpaidWidget( Context context,
                                                    long accountId,
                                                    String serviceNumber,
                                                    String serviceNickname,
                                                    Cursor balanceCursor )
    {
        RemoteViews widgetView;
        Intent intent;
        PendingIntent pendingIntent;
        PostpaidBalanceCursorWrapper pb =
                new PostpaidBalanceCursorWrapper( balanceCursor );

        widgetView = new RemoteViews(
                context.getPackageName(),
                R.layout.postpaid_widget_item
        );

        if( serviceNickname == null )
        {
            widgetView.setTextViewText(
                    R.id.textViewWidgetServiceNumber,
                    UsageStringFormatter.formatServiceNumber( serviceNumber ) );

        }
        else
        {
            widgetView.setTextViewText( R.id.textViewWidgetServiceNumber,
                                        serviceNickname );
        }

        // The dollar variable is reused: first the credit used, then the total credit, each set on
        // its own view before being replaced.
        Spannable dollar = UsageStringFormatter.formatDollarString( context,
                                                                    pb.getTotalCreditUsed() );

        widgetView.setTextViewText( R.id.textViewWidgetUsedValue, dollar );

        dollar = UsageStringFormatter.formatDollarString( context,
                                                          pb.getTotalCredit() );

        widgetView.setTextViewText( R.id.textViewWidgetTotalValue, dollar );

        Spannable dataString = UsageStringFormatter.formatDataString( context,
                                                                      pb.getTotalDataUsed() );

        widgetView.setTextViewText( R.id.textViewWidgetUsedData, dataString );

        Spannable totalDataString = UsageStringFormatter.formatDataString(
                context, pb.getTotalData() );

        widgetView.setTextViewText( R.id.textViewWidgetTotalData,
                                    totalDataString );

        // The day count is shown as plain digits, with no formatter or unit.
        widgetView.setTextViewText( R.id.textViewWidgetDaysRemaining,
                                    Long.toString( pb.getDaysRemainingInBillingCycle() ) );

        intent = new Intent( context, WidgetLoaderActivity.class );

        intent.putExtra( WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_VIEWUSAGE );

        intent.putExtra( WidgetLoaderActivity.EXTRA_ACCOUNTID, accountId );

        // The data URI keeps each account's PendingIntent distinct, as in buildSignedOutWidget, so
        // every widget opens its own account.
        intent.setData( android.net.Uri.parse( intent.toUri( Intent.URI_INTENT_SCHEME ) ) );

        pendingIntent = PendingIntent.getActivity( context, 0,
                                                   intent,
                                                   PendingIntent.FLAG_UPDATE_CURRENT );

        widgetView.setOnClickPendingIntent( R.id.linearLayoutWidgetMain,
                                            pendingIntent );

        return widgetView;
    }

    /**
     * Sends an explicit broadcast addressed to this provider class with the data-updated action.
     * onReceive matches that action and redraws all widgets, so any code that changes stored
     * balances can call this to refresh them.
     */
    public static void notifyOfWidgetUpdate( Context context )
    {
        // Naming the component directly means the broadcast is delivered only to this provider.
        Intent intent = new Intent( context, VirginSingleServiceWidgetProvider.class );

        intent.setAction( VirginDataUpdaterService.BROADCAST_ACTION_DATA_UPDATED );

        context.sendBroadcast( intent );
    }
}
