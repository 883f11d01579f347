package com.torbezo.virginusagemeter.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spannable;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.WidgetLoaderActivity;
import com.torbezo.virginusagemeter.library.UsageStringFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * RemoteViewsFactory to load the data that populates the Widget list
 */
@TargetApi (11)
class VirginWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
	private Cursor mAccountsCursor;
	private Context mContext;
	private List<Object> mUsageWrapperList;
	
	private PreferenceStore mPreferencesStore;
	
	
	
	public VirginWidgetRemoteViewsFactory(Context context, Intent intent)
	{
		this.mContext = context;
		this.mUsageWrapperList = new ArrayList<Object>();
		this.mPreferencesStore = new PreferenceStore(context);

	}

	@Override
	public void onCreate() 
	{
		// Nothing to set up here
	}

	@Override
	public void onDataSetChanged() 
	{
		clearData();
		buildDataList();
	}

	@Override
	public void onDestroy()	
	{
		clearData();
	}

	@Override
	public int getCount() 
	{
		//We add one to the list count to always include the button at the end of the list
		return mUsageWrapperList.size()+1;
	}

	/**
	 * This builds the list of view that make up the widget. Check if it's the end of
	 * the list and add the button or otherwise deal with the service ID to populate the row.
	 */
	@Override
	public RemoteViews getViewAt(int position) 
	{
		RemoteViews view;
		Intent extras = new Intent();
		// Positions equal to the list size are the footer; every smaller position maps one-to-one
		// to a row of mAccountsCursor and an entry of mUsageWrapperList, built in the same order.
		if(position == mUsageWrapperList.size())
		{
			//Show Add Service view
			if(mPreferencesStore.doRememberMe())
			{
				view = new RemoteViews(mContext.getPackageName(), R.layout.add_service_widget_item);
			
				//Starts the "Add Service"-Activity
				extras = new Intent();
				extras.putExtra(WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_ADDACCOUNT);
			}
			else
			{
				view = new RemoteViews(mContext.getPackageName(), R.layout.rememberme_widget_item);
				
				extras.putExtra(WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_LOGIN);
			}
		}
		else
		{
			if(mUsageWrapperList.get(position) instanceof PostpaidBalanceCursorWrapper)
			{
				//Show postpaid widget
				view = bindPostpaidWidgetView(position);
				extras = new Intent();
				extras.putExtra(WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_VIEWUSAGE);
				// The account id is read from the row the bind method just moved the cursor to, so
				// the bind call has to come first.
				extras.putExtra(WidgetLoaderActivity.EXTRA_ACCOUNTID, mAccountsCursor.getLong(VirginContentContract.Accounts.ID_INDEX));
			}
			else
			{
				//Show prepaid widget
				view = bindPrepaidWidgetView(position);
				
				extras.putExtra(WidgetLoaderActivity.EXTRA_ACTIVITY_TYPE, WidgetLoaderActivity.ACTIVITY_TYPE_VIEWUSAGE);
				// Same ordering rule as the postpaid branch: the bind call positions
				// mAccountsCursor before the account id is read.
				extras.putExtra(WidgetLoaderActivity.EXTRA_ACCOUNTID, mAccountsCursor.getLong(VirginContentContract.Accounts.ID_INDEX));
			}
		}
		// The fill-in extras are merged into the widget's click template, so every row, including
		// the footer, gets the activity type extra.
		view.setOnClickFillInIntent(R.id.linearLayoutWidgetMain, extras);
		
		return view;
	}

	/**
	 * Prepaid widgets show a Service ID, total credit, data and the expiry date of the credit. 
	 * @param position - location in list to get the usage info
	 * @return RemoteView with all the data in it
	 */
	private RemoteViews bindPrepaidWidgetView(int position)
	{
		RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.prepaid_widget_item);
		PrepaidBalanceCursorWrapper cursorWrapper = (PrepaidBalanceCursorWrapper)mUsageWrapperList.get(position);

		// Keeps the accounts cursor aligned with the wrapper list; both are indexed by the same
		// list position.
		mAccountsCursor.moveToPosition(position);
		//Make sure we use the longer service name if it's available
		String serviceName;
		// When the longer service name is null the service number is formatted instead.
		if(mAccountsCursor.isNull(VirginContentContract.Accounts.NICKNAME_INDEX))
		{
			serviceName = UsageStringFormatter.formatServiceNumber(mAccountsCursor.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX));
		}
		else
		{
			serviceName = mAccountsCursor.getString(VirginContentContract.Accounts.NICKNAME_INDEX);
		}

		view.setTextViewText(R.id.textViewWidgetServiceNumber, serviceName);

		Spannable sDollarBalance = UsageStringFormatter.formatDollarString(mContext, cursorWrapper.getTotalCredit());
		view.setTextViewText(R.id.textViewWidgetRemaingValue, sDollarBalance);

		Spannable sData = UsageStringFormatter.formatDataString(mContext, cursorWrapper.getTotalData());
		view.setTextViewText(R.id.textViewWidgetRemainingData, sData);

		SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.postpaid_date_format), Locale.ENGLISH);
		// The date is always formatted with English month and day names, whatever the device
		// locale.
		view.setTextViewText(R.id.textViewWidgetExpiryDate, sdf.format(cursorWrapper.getCreditExpiryDate().getTime()));

		return view;
	}

	/**
	 * Postpaid widgets show a Service ID, the credit used, total credit, days left in 
	 * the billing cycle and data info.
	 * @param position - location in list to get the usage info
	 * @return RemoteView with all the data in it
	 */ 
	private RemoteViews bindPostpaidWidgetView(int position)
	{
		RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.postpaid_widget_item);
		PostpaidBalanceCursorWrapper cursorWrapper = (PostpaidBalanceCursorWrapper)mUsageWrapperList.get(position);

		// Aligns the accounts cursor with this row, as the prepaid binder does.
		mAccountsCursor.moveToPosition(position);
		//Make sure we use the longer service name if it's available
		String serviceName;
		if(mAccountsCursor.isNull(VirginContentContract.Accounts.NICKNAME_INDEX))
		{
			serviceName = UsageStringFormatter.formatServiceNumber(mAccountsCursor.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX));
		}
		else
		{
			serviceName = mAccountsCursor.getString(VirginContentContract.Accounts.NICKNAME_INDEX);
		}

		view.setTextViewText(R.id.textViewWidgetServiceNumber, serviceName);

		Spannable sDollarValue = UsageStringFormatter.formatDollarString(mContext, cursorWrapper.getTotalCreditUsed());
		view.setTextViewText(R.id.textViewWidgetUsedValue, sDollarValue);

		sDollarValue = UsageStringFormatter.formatDollarString(mContext, cursorWrapper.getTotalCredit());
		view.setTextViewText(R.id.textViewWidgetTotalValue, sDollarValue);

		Spannable sUsageValue = UsageStringFormatter.formatDataString(mContext, cursorWrapper.getTotalDataUsed());
		view.setTextViewText(R.id.textViewWidgetUsedData, sUsageValue);

		sUsageValue = UsageStringFormatter.formatDataString(mContext, cursorWrapper.getTotalData());
		view.setTextViewText(R.id.textViewWidgetTotalData, sUsageValue);

		// Shown as a plain integer, with no unit text added here.
		view.setTextViewText(R.id.textViewWidgetDaysRemaining, Long.toString(cursorWrapper.getDaysRemainingInBillingCycle()));

		return view;
	}
	
	/**
	 * We're not returning a custom loading view, so the default one is used
	 */
	@Override
	public RemoteViews getLoadingView() 
	{
		return null;
	}

	/**
	 * There are 4 view types: postpaid service, prepaid service, the "add service"-button
	 * and the "remember me" item
	 */
	@Override
	public int getViewTypeCount() 
	{
		return 4;
	}

	/**
	 * The view ID is the position of the view in the list
	 */
	@Override
	public long getItemId(int position) 
	{
		// Position doubles as id, so an id tracks the slot rather than a particular account.
		return position;
	}

	/**
	 * The IDs are reported as stable.
	 */
	@Override
	public boolean hasStableIds() 
	{
		return true;
	}

	/**
	 * This method queries the content provider and builds a list of all the prepaid and 
	 * postpaid services 
	 */
	private void buildDataList()
	{
		// The queries run on a separate thread, but join() makes this method block until they
		// finish, so the list is complete when onDataSetChanged returns.
		Thread query = new Thread()
		{
			public void run()
			{
				// Only accounts whose access_pin is set are listed.
				mAccountsCursor = mContext.getContentResolver().query(VirginContentContract.ACCOUNTS_URI, null, "access_pin is not null", null, null);
				//If we have services in the database, get the current usage info for each service
				if(mAccountsCursor.moveToFirst())
				{
					do
					{
						int serviceType = mAccountsCursor.getInt(VirginContentContract.Accounts.SERVICE_TYPE_INDEX);
						long accountID = mAccountsCursor.getLong(VirginContentContract.Accounts.ID_INDEX);
						Cursor usageCursor;
						// Every service type other than postpaid falls through to prepaid.
						if(serviceType == VirginContentContract.POSTPAID_ACCOUNT)
						{
							usageCursor = mContext.getContentResolver().query(VirginContentContract.POSTPAID_LATEST_BALANCE, null, "fk_account_id=?", new String[]{Long.toString(accountID)} , null);
							// Each wrapper keeps its cursor open, positioned on the first row;
							// clearData closes it later.
							usageCursor.moveToFirst();
							mUsageWrapperList.add(new PostpaidBalanceCursorWrapper(usageCursor));
						}
						else
						{
							usageCursor = mContext.getContentResolver().query(VirginContentContract.PREPAID_LATEST_BALANCE, null, "fk_account_id=?", new String[]{Long.toString(accountID)} , null);
							usageCursor.moveToFirst();
							mUsageWrapperList.add(new PrepaidBalanceCursorWrapper(usageCursor));
						}
					}while(mAccountsCursor.moveToNext());
				}

			}
		};
		query.start();
		//Wait for the queries to finish before returning
		try 
		{
			query.join();
		} 
		catch (InterruptedException ie) 
		{
			// On interrupt the list may be partly built, and no retry is made.
			ie.printStackTrace();
		}
	}

	/**
	 * Helper method to clear the list data. We do this before buildDataList() to prevent appending
	 * the same data over and over again. 
	 */
	private void clearData()
	{
		// The accounts cursor is null until the first buildDataList run.
		if(mAccountsCursor != null)
		{
			mAccountsCursor.close();
		}
		for(Object wrapper : mUsageWrapperList)
		{
			if(wrapper instanceof PostpaidBalanceCursorWrapper)
			{
				PostpaidBalanceCursorWrapper cursorWrapper = (PostpaidBalanceCursorWrapper)wrapper;
				cursorWrapper.getCursor().close();
			}
			else if(wrapper instanceof PrepaidBalanceCursorWrapper)
			{
				PrepaidBalanceCursorWrapper cursorWrapper = (PrepaidBalanceCursorWrapper)wrapper;
				cursorWrapper.getCursor().close();
			}
		}
		// Emptying the list after closing the cursors stops stale wrappers from being read or
		// closed again.
		mUsageWrapperList.clear();
	}
}
