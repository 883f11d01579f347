/*
 * Fills a spinner with the stored service accounts through a cursor loader and reports selection
 * changes to one OnServiceItemSelectedListener. onCreateLoader picks which accounts to read from
 * the remember-me preference. onLoadFinished builds the adapter, appends Add and Remove rows when
 * remember-me is on, restores the last used service and reports it with its decrypted PIN through
 * onDataLoaded. onItemSelected then sorts each choice into add, remove, failed authentication or a
 * real switch. The listener must be set before the first load finishes, because onLoadFinished
 * calls it without a null check.
 */
package com.torbezo.virginusagemeter.library;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.ServiceSelectorSpinnerAdapter;
import com.torbezo.virginusagemeter.data.VirginContentContract;

public class ServiceSelectionSpinnerHelper implements LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemSelectedListener, ServiceSelectionSpinnerController {

    private OnServiceItemSelectedListener mServiceItemSelectedListener;
    private Context mContext;
    private PreferenceStore mPreferenceStore;
    private ServiceSelectorSpinnerAdapter mServiceSelectorAdapter;
    /**
     * Id of the service in use; seeded from the last-used preference in onCreateLoader and changed
     * only by a real switch in onItemSelected.
     */
    private long mCurrentSelectedServiceId;
    private Spinner mSelectionSpinner;
    /**
     * Positions of the appended Add and Remove rows; they stay -1 when no rows are appended, so no
     * spinner position matches them.
     */
    private int mAddServiceIndex = -1;
    private int mRemoveServiceIndex = -1;
    /**
     * Cursor position of the last real switch; getNextAvailableServicePosition uses it to choose a
     * neighbour when that service is gone.
     */
    private int mCurrentSelectedItemIndex = -1;
    private String mPin;
    /**
     * Number of services configured
     */
    private int mServiceCount = 0;

    public ServiceSelectionSpinnerHelper(Context context, Spinner spinner) {
        mContext = context;
        mPreferenceStore = new PreferenceStore(context);
        mSelectionSpinner = spinner;
    }
    
    @Override
    public void setServiceItemSelectedListener(
            OnServiceItemSelectedListener listener) {
        mServiceItemSelectedListener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;
        mCurrentSelectedServiceId = mPreferenceStore.getLastUsedServiceId();
        // With remember-me off, accounts without a PIN are left out except the current one, so the
        // service in use stays listed after its PIN is cleared; with it on, only accounts that
        // have a PIN are read.
        if (!mPreferenceStore.doRememberMe()){
            cursorLoader = new CursorLoader(
                    mContext, VirginContentContract.ACCOUNTS_URI, null, 
                    "access_pin IS NOT NULL OR _id = ?", 
                    new String[] { Long.toString(mCurrentSelectedServiceId) }, 
                    null);
        }else{
            cursorLoader = new CursorLoader(
                    mContext, VirginContentContract.ACCOUNTS_URI,  null, 
                    "access_pin IS NOT NULL", null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The accounts are read again when they change, with the selection the loader was made
        // with. One made while remember-me was on leaves out the current service once its PIN is
        // cleared, so after remember-me is turned off it is read again as onCreateLoader now makes it.
        CursorLoader cursorLoader = (CursorLoader) loader;
        // A null selectionArgs marks a loader built by the remember-me branch. Setting the other
        // selection and signalling a content change makes it load again, and this result is
        // dropped.
        if (!mPreferenceStore.doRememberMe() && cursorLoader.getSelectionArgs() == null) {
            cursorLoader.setSelection("access_pin IS NOT NULL OR _id = ?");
            cursorLoader.setSelectionArgs(new String[] { Long.toString(mCurrentSelectedServiceId) });
            cursorLoader.onContentChanged();
            return;
        }
        // Counted before the Add and Remove rows are appended, so getNumberOfServices reports
        // account rows only.
        mServiceCount = data.getCount();
            if (mPreferenceStore.doRememberMe() ){ 
                data = addAccountSelectionCreateAccountRow(data);
        }
        data.moveToFirst();
        mServiceSelectorAdapter = new ServiceSelectorSpinnerAdapter(mContext, data);
        mSelectionSpinner.setAdapter(mServiceSelectorAdapter);
        int currentAccountPosition = mServiceSelectorAdapter.getPositionForId(
                mPreferenceStore.getLastUsedServiceId());
        // -1 means the last used id is not in the cursor, e.g. the account was removed, so a
        // neighbouring row is chosen instead.
        if (currentAccountPosition == -1){
            currentAccountPosition = getNextAvailableServicePosition();
        }

        // onDataLoaded is given mCurrentSelectedServiceId, seeded in onCreateLoader, together with
        // the decrypted PIN of the row chosen here.
        Cursor activeAccountCursor = (Cursor) mServiceSelectorAdapter.getItem(currentAccountPosition);
        mSelectionSpinner.setSelection(currentAccountPosition);
        mSelectionSpinner.setOnItemSelectedListener(this);
        String encryptedPin = activeAccountCursor.getString(VirginContentContract.Accounts.ACCESS_PIN_INDEX);
        CryptoHelper cryptoHelper = new CryptoHelper();
        String pin = cryptoHelper.decryptString(encryptedPin);
        mServiceItemSelectedListener.onDataLoaded(mCurrentSelectedServiceId, pin);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter so the spinner stops reading a cursor the loader is releasing.
        mSelectionSpinner.setAdapter(null);
    }
    
    /**
     * Current account selection goes wrong and needs to be re-selected
     */
    @Override
    public void resetServiceSelection() {
        if (mServiceSelectorAdapter != null) {
            try {
                // The spinner goes back to the row of mCurrentSelectedServiceId; the listener is
                // detached during the call and put back in finally even if setSelection throws.
                mSelectionSpinner.setOnItemSelectedListener(null);
                mSelectionSpinner.setSelection(mServiceSelectorAdapter.getPositionForId(mCurrentSelectedServiceId));
            } finally {
                mSelectionSpinner.setOnItemSelectedListener(this);
            }
        }
    }
    
    /**
     * Appends two fixed rows after the accounts, Add with id -2 and Remove with id -1. With 3
     * accounts they sit at positions 3 and 4, which are recorded for onItemSelected. The columns
     * follow the accounts layout, so the same index constants read both parts of the MergeCursor.
     */
    protected Cursor addAccountSelectionCreateAccountRow(Cursor source) {
        String[] accountsColumns = new String[]{
                "_id",  
                "service_number",
                "service_type",
                "access_pin",
                "nickname",
                "auth_failed" };
        MatrixCursor bottomAddNewRowCursor = new MatrixCursor(accountsColumns);
        bottomAddNewRowCursor.addRow(new String[] {
                Long.toString(-2), 
                mContext.getResources().getString(R.string.add_new_account),
                Integer.toString(0),
                Integer.toString(0),
                Integer.toString(0),
                null});
        bottomAddNewRowCursor.addRow(new String[] {
                Long.toString(-1), 
                mContext.getResources().getString(R.string.remove_new_account),
                Integer.toString(0),
                Integer.toString(0),
                Integer.toString(0),
                null});
        mAddServiceIndex = source.getCount();
        mRemoveServiceIndex = source.getCount()+1;
        source = new MergeCursor(new Cursor[]{
                source, bottomAddNewRowCursor
        });
        return source;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // The Add and Remove positions are tested before any column is read, so their placeholder
        // values are never treated as an account.
        Cursor accountsCursor = (Cursor) mSelectionSpinner.getSelectedItem();
        if (position == mAddServiceIndex) {
            mServiceItemSelectedListener.onAddServiceSelected();
        } else if (position == mRemoveServiceIndex) {
            mServiceItemSelectedListener
                    .onRemoveServiceSelected(mCurrentSelectedServiceId);
        } else if (accountsCursor.getInt(VirginContentContract.Accounts.AUTH_FAILED_INDEX) == 1) {
            mServiceItemSelectedListener.onAuthorisationFailed(
                    accountsCursor.getLong(VirginContentContract.Accounts.ID_INDEX),
                    accountsCursor.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX));
        } else {
            // The old id is kept so the listener can tell which service is being left.
            long oldSelectedId = mCurrentSelectedServiceId;
            mCurrentSelectedServiceId = accountsCursor
                    .getLong(VirginContentContract.Accounts.ID_INDEX);
            mCurrentSelectedItemIndex = accountsCursor.getPosition();
            CryptoHelper cryptoHelper = new CryptoHelper();
            String encryptedPin = accountsCursor.getString(VirginContentContract.Accounts.ACCESS_PIN_INDEX);
            int serviceType = accountsCursor.getInt(VirginContentContract.Accounts.SERVICE_TYPE_INDEX);
            // An account with no stored PIN is reported with a null PIN instead of being
            // decrypted.
            if (encryptedPin != null) {
                mPin = cryptoHelper.decryptString(encryptedPin);
            } else {
                mPin = null;
            }
            mServiceItemSelectedListener.onServiceSelected(
                    oldSelectedId, mCurrentSelectedServiceId, serviceType, mPin);
        }
    }
    
    /**
     * get the next logical row or position to select
     * when selected account id no longer exists in cursor
     * @return position to select
     */
    private int getNextAvailableServicePosition(){
        // Keeps the last switched-to position if that row still holds the same id. Otherwise it
        // returns 0 when Add sits at 0 because there are no accounts, and else it steps back one
        // row, floored at 0. Example: with the service at position 2 removed, the row now at 2
        // holds another id, so 1 is returned.
        Cursor cursor = mServiceSelectorAdapter.getCursor();
        // Before any selection the index is -1, which no row holds; the first row is taken then.
        return cursor.moveToPosition(mCurrentSelectedItemIndex) && cursor.getLong(VirginContentContract.Accounts.ID_INDEX) == mCurrentSelectedServiceId ? 
                mCurrentSelectedItemIndex :
                (mAddServiceIndex == 0 ? mAddServiceIndex :
                    (mCurrentSelectedItemIndex <= 0 ? 0 : (mCurrentSelectedItemIndex -1)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public String getCurrentServiceNumber() {
        // Requires a finished load; finds the current service's row in the adapter by id.
        Cursor cursor = (Cursor) mServiceSelectorAdapter.getItem(mServiceSelectorAdapter.getPositionForId(mCurrentSelectedServiceId));
        return cursor.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX);
    }
    
    /**
     * Restart the service selection loader on the given LoaderManager
     */
    public void restartLoader(LoaderManager loaderManager, int id, Bundle args) {
        // This helper is the callbacks object, so onCreateLoader reads the preferences again on
        // each restart.
        loaderManager.restartLoader(id, args, this);
    }
    
    public long getCurrentServiceId(){
        return mCurrentSelectedServiceId;
    }
    
    @Override
    public int getNumberOfServices() {
        return mServiceCount;
    }

    /**
     * onDataLoaded fires after each finished load; the other methods fire from user choices in
     * onItemSelected.
     */
    public static interface OnServiceItemSelectedListener{
        void onServiceSelected(long oldServiceId, long serviceId, int serviceType, String pin);
        void onDataLoaded(long serviceId, String pin);
        void onAuthorisationFailed(long serviceId, String serviceNumber);
        void onAddServiceSelected();
        void onRemoveServiceSelected(long currentService);
    }
}
