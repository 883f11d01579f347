/*
 * Shows one account's latest balance and an optional unpaid-bill banner, and leaves the balance
 * fields to subclasses. The account id travels in the fragment arguments and is read by two cursor
 * loaders. The usage loader first queries the accounts table to learn whether the account is
 * postpaid, so onLoadFinished can hand its rows to initPostpaidFields or initPrepaidFields. A
 * static list of attached instances lets callers fetch a page by attach order or move every page
 * to another account at once. A broadcast receiver restarts both loaders whenever the updater
 * service reports new data.
 */
package com.torbezo.virginusagemeter.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.torbezo.virginusagemeter.BillPaymentActivity;
import com.torbezo.virginusagemeter.LoginActivity;
import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginContentContract;
import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;

import java.util.ArrayList;

public abstract class VirginUsageFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>{
    
    /**
     * Loader id for the balance query; onCreateLoader treats any other id as the bill query.
     */
    public static final int USAGE_QUERY_ID = 1;
    private static final int NOTIFICATION_QUERY_ID = 2;
    /**
     * Shared by every instance: entries are added in onAttach and removed in onDetach, so list
     * order is attach order.
     */
    private static ArrayList<VirginUsageFragment> sAttachedFragments;
    /**
     * Stays -1 until getUsageCursorLoader has read the account row; initUsageFields treats any
     * value other than POSTPAID_ACCOUNT, including -1, as prepaid.
     */
    private int mAccountType = -1;
    /**
     * Set by animateNextRefresh for subclasses to read while filling fields; initUsageFields
     * clears it after each balance load, so it lasts for one refresh.
     */
    protected boolean mAnimateRefresh = false;
    private DataUpdaterReceiver mDataUpdaterReceiver;
    /**
     * Read along with the account type and passed to the login screen when re-authentication is
     * forced; stays null if no account row was found.
     */
    private String mServiceNumber = null;
    /**
     * Must be called before fragment added to activity
     */
    public void initFragment(long accountId){
        // The id is kept under the key "accountid", which every loader and listener here reads
        // back.
        Bundle extraData = new Bundle();
        extraData.putLong("accountid", accountId);
        setArguments(extraData);
    }
    
    public void animateNextRefresh(){
        mAnimateRefresh = true;
    }

    /**
     * Replaces the id in the existing arguments, then restarts both loaders so onCreateLoader
     * builds queries for the new account; getArguments() must not be null, so initFragment has to
     * have run first.
     */
    public void switchAccount(long accountId) {
    	Bundle args = getArguments();
    	args.remove("accountid");
    	args.putLong("accountid", accountId);
        getLoaderManager().restartLoader(USAGE_QUERY_ID, null, this);
        getLoaderManager().restartLoader(NOTIFICATION_QUERY_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        if (id == USAGE_QUERY_ID){
            loader = getUsageCursorLoader();
        }else{
            loader = getNotificationLoader();
        }
        return loader;
    }
    /**
     * Queries the accounts table synchronously for the row with the argument id, stores its
     * service type and number as a side effect, and picks the postpaid or prepaid latest-balance
     * view from that type. Returns null when no row matches.
     */
    private CursorLoader getUsageCursorLoader() {
        CursorLoader loader = null;
        long accountId = getArguments().getLong("accountid");
        Cursor actCursor = getActivity().getContentResolver().query(
                VirginContentContract.ACCOUNTS_URI, null, "_id=?",
                new String[] { Long.toString(accountId) }, null);
        if (actCursor.moveToFirst()) {
            mAccountType = actCursor.getInt(VirginContentContract.Accounts.SERVICE_TYPE_INDEX);
            mServiceNumber = actCursor.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX);
            if (mAccountType == VirginContentContract.POSTPAID_ACCOUNT) {
                loader = new CursorLoader(getActivity(),
                        VirginContentContract.POSTPAID_LATEST_BALANCE, null,
                        "fk_account_id = ?",
                        new String[] { Long.toString(accountId) }, null);
            }else{
                loader = new CursorLoader(getActivity(),
                        VirginContentContract.PREPAID_LATEST_BALANCE, null,
                        "fk_account_id = ?",
                        new String[] { Long.toString(accountId) }, null);
            }
        }
        actCursor.close();
        return loader;
    }

    /**
     * Queried for every account type; initBillNotification hides the banner when this returns no
     * rows.
     */
    private CursorLoader getNotificationLoader() {
        long accountId = getArguments().getLong("accountid");
        CursorLoader loader = new CursorLoader(getActivity(),
                VirginContentContract.POSTPAID_BILL_BALANCE_VIEW, null,
                "fk_account_id = ?",
                new String[] { Long.toString(accountId) }, null);
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == USAGE_QUERY_ID){
            initUsageFields(data);
        }else{
            initBillNotification(data);
        }
    }
    
    
    private void initUsageFields(Cursor data) {
        if (mAccountType == VirginContentContract.POSTPAID_ACCOUNT) {
            initPostpaidFields(data);
        } else {
            initPrepaidFields(data);
        }
        mAnimateRefresh = false;
    }
    private void initBillNotification(Cursor data){
        boolean doDisplayNotification = false; 
        // The loader owns the cursor and hands it again when a page's view is made anew, so it is
        // read here and left open.
        if (data.moveToFirst()) {
            long accountId = getArguments().getLong("accountid");
            long paymentTimeout = getActivity().getResources().getInteger(R.integer.payment_timeout_ms);
            PreferenceStore preferenceStore = new PreferenceStore(getActivity());
            long lastPayedEpoch = preferenceStore.getBillPayedEpoch(accountId);
            double totalBill = data.getDouble(VirginContentContract.BillBalanceView.TOTAL_AMOUNT_INDEX);
            // The banner shows only when the payment timeout has passed since the last recorded
            // payment and something is owed. With a last payment at time T and a timeout of 600000
            // ms, it stays hidden until T + 600000 even if the total is positive.
            if (((lastPayedEpoch + paymentTimeout) < System.currentTimeMillis()) 
                    && (totalBill > 0.0)) {
                doDisplayNotification = true;
            }else{
                doDisplayNotification = false;
            }
        }
        // With no rows the flag stays false and the banner is hidden.
        View notificationView = getView().findViewById(R.id.bill_notification_view);
        if (doDisplayNotification) {
            notificationView.setVisibility(View.VISIBLE);
            notificationView.setOnClickListener(mOnNotificationClickListener);
        }else{
            notificationView.setVisibility(View.GONE);
        }
        
    }

    /**
     * Opens the payment screen for this page's account; -1 is passed if the arguments hold no id.
     */
    private View.OnClickListener mOnNotificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), BillPaymentActivity.class);
            intent.putExtra(BillPaymentActivity.EXTRA_ACCOUNTID,
                    getArguments().getLong("accountid", -1));
            startActivity(intent);
        }
    };

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    
    protected abstract void initPostpaidFields(Cursor data);
    
    protected abstract void initPrepaidFields(Cursor data);
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getAttachedFragmentsList().add(this);
    }
    
    /**
     * Waits 500 ms on the view's message queue before showing the dialog, so getView() must be
     * non-null when this is called; dismissing the dialog runs mForceReAuthDismissListener.
     */
    protected void forceReAuthentication(){
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialogFragment alertDialog = (AlertDialogFragment) AlertDialogFragment
                        .newInstance(R.string.force_reauth_title, R.string.force_reauth_body);
                alertDialog.setOnDismissListener(mForceReAuthDismissListener);
                alertDialog.show(getFragmentManager(), "reauth_alert");
            }
        }, 500);
    }
    
    /**
     * Sets auth_failed = 1 on the account row. ServiceSelectionSpinnerHelper.onItemSelected checks
     * that flag, so a later choice of this account goes to onAuthorisationFailed. It then opens
     * the login screen with request code 1, filled with the service number when one was read.
     */
    private DialogInterface.OnDismissListener mForceReAuthDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            long accountId = getArguments().getLong("accountid", -1);
            if (accountId != -1){
                ContentValues values = new ContentValues();
                values.put("auth_failed", 1);
                getActivity().getContentResolver().update(
                        VirginContentContract.ACCOUNTS_URI, 
                        values, 
                        "_id=?" , 
                        new String[]{Long.toString(accountId)});
            }
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            if (mServiceNumber != null){
            	loginIntent.putExtra(LoginActivity.EXTRA_SERVICENUMBER, mServiceNumber);
            }
            startActivityForResult(loginIntent, 1/*request code*/);
        }
    };
    
    /**
     * Created lazily on first use and shared by all instances; it has no locking.
     */
    private static ArrayList<VirginUsageFragment> getAttachedFragmentsList(){
        if (sAttachedFragments == null){
            sAttachedFragments = new ArrayList<VirginUsageFragment>();
        }
        return sAttachedFragments;
    }
    
    /**
     * Returns null for an index past the end, e.g. index 2 with two attached pages; a negative
     * index is not checked.
     */
    public static Fragment getUsageFragmentAt(int index){
        
        return index >= getAttachedFragmentsList().size() 
               ? null : getAttachedFragmentsList().get(index);
    }
    
    /**
     * Applies the new account id to every attached page, and each page restarts its own loaders.
     */
    public static void onSwitchAccount(long accountId){
        for (VirginUsageFragment usageFragment : getAttachedFragmentsList()) {
           usageFragment.switchAccount(accountId); 
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The receiver is created once and kept, so each onStart registers the same object; it is
        // unregistered only in onDestroy.
        if (mDataUpdaterReceiver == null){
            mDataUpdaterReceiver = new DataUpdaterReceiver();
        }
        getActivity().registerReceiver(mDataUpdaterReceiver, 
                mDataUpdaterReceiver.getIntentFilter());
    }

    @Override
    public void onDestroy() {
        if (mDataUpdaterReceiver != null){
            getActivity().unregisterReceiver(mDataUpdaterReceiver);
            mDataUpdaterReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        getAttachedFragmentsList().remove(this);
        super.onDetach();
    }
    
    /**
     * Declared as an inner class so onReceive can restart the enclosing fragment's loaders.
     */
    public class DataUpdaterReceiver extends BroadcastReceiver{
        public IntentFilter getIntentFilter(){
            IntentFilter intentFilter = new IntentFilter(VirginDataUpdaterService.BROADCAST_ACTION_DATA_UPDATED);
            // Adding the DEFAULT category lets broadcasts that carry it still match; broadcasts
            // with no category match either way.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            return intentFilter;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Both loaders restart together so the balance and the bill banner refresh from the
            // same update.
            if (intent.getAction().equals(VirginDataUpdaterService.BROADCAST_ACTION_DATA_UPDATED)){
                getLoaderManager().restartLoader(USAGE_QUERY_ID, null, VirginUsageFragment.this);
                getLoaderManager().restartLoader(NOTIFICATION_QUERY_ID, null, VirginUsageFragment.this);
            }
        }
        
    }
    
}
