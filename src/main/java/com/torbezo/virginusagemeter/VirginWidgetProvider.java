package com.torbezo.virginusagemeter;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;
import com.torbezo.virginusagemeter.data.VirginWidgetViewService;

/**
 * The widget which shows the various accounts and their service numbers
 * The widget provides the facility to view their usage, change the accounts,
 * re authenticate etc
 *
 */
public class VirginWidgetProvider extends AppWidgetProvider {

	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
	 * Refreshes every widget instance when the update broadcast from notifyWidgetOfUpdate arrives
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onReceive(Context context, Intent intent) {
		// Below Honeycomb nothing is handled at all, not even the superclass dispatch, so the
		// widget never updates on older platforms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			String action = intent.getAction();
			// Only the private broadcast sent by notifyWidgetOfUpdate triggers this refresh; the
			// action string must match the one set there exactly.
			if (action.equals(VirginDataUpdaterService.BROADCAST_ACTION_DATA_UPDATED)) {
				int[] ids = AppWidgetManager.getInstance(context)
						.getAppWidgetIds(
								new ComponentName(context, VirginWidgetProvider.class));
				AppWidgetManager widgetManager = AppWidgetManager
						.getInstance(context);
				// Tells each stack view to reload its items from the remote views service before
				// the views are rebuilt below.
				widgetManager.notifyAppWidgetViewDataChanged(ids,
						R.id.stack_view);
				onUpdate(context, widgetManager, ids);
			}
			// Still passed to the superclass so standard widget broadcasts reach onUpdate and the
			// other callbacks.
			super.onReceive(context, intent);
		}
	}


	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// An empty id array does nothing, for example when no widget instance is placed.
		for (int appWidgetId : appWidgetIds) {
			// Specify the service to provide data for the collection widget. Note that we need to
			// embed the appWidgetId via the data otherwise it will be ignored.
			final Intent intent = new Intent(context, VirginWidgetViewService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Putting the intent's own URI into its data makes each widget id's intent distinct;
			// otherwise intents differing only in extras compare equal and the service would be
			// shared.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			// Specify the layout to use when the widget_view is loaded.
			final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_view);

			// Bind the remote adapter to the view.
			rv.setRemoteAdapter(R.id.stack_view, intent);
			rv.setEmptyView(R.id.stack_view, R.id.empty_view);

			//Set the pending intent to be sent whenever a single item in the stack view is clicked
			Intent onTapIntent = new Intent(context, WidgetLoaderActivity.class);
			// Reuses the service intent's URI so each widget gets its own click template; item
			// fill-in intents add the rest.
			onTapIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			// Request code 0 and no flags; the distinct data URI is what keeps one PendingIntent
			// per widget.
			final PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 0, onTapIntent, 0);
			rv.setPendingIntentTemplate(R.id.stack_view, onClickPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
	}


	/**
	 * Notify the widget of some predetermined action
	 * @param context The context of the callee
	 */
	public static void notifyWidgetOfUpdate(Context context)
	{
		// An explicit component, so only this provider receives the broadcast.
		Intent intent = new Intent(context, VirginWidgetProvider.class);
		intent.setAction(VirginDataUpdaterService.BROADCAST_ACTION_DATA_UPDATED);
		context.sendBroadcast(intent);	
	}

}
