/*
 * Shows an account summary in a SummaryView. Each hook clears the view and binds a prepaid or
 * postpaid wrapper over the cursor's first row. An empty cursor triggers the inherited
 * re-authentication instead. onCreate turns on the inherited refresh animation only for a first
 * creation.
 */
package com.torbezo.virginusagemeter.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.PostpaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.data.PrepaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.view.SummaryView;

public class SummaryFragment extends VirginUsageFragment {

    public static Fragment newInstance(long accountId) {
        Bundle args = new Bundle();

        args.putLong("accountid", accountId);

        // The account id reaches the base class through initFragment.
        Fragment summaryFragment = new SummaryFragment();
        ((VirginUsageFragment) summaryFragment).initFragment(accountId);

        return summaryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A null saved state means a first creation, so only then is the flag set, and it is set
        // before the base onCreate runs.
        if (savedInstanceState == null) {
            mAnimateRefresh = true;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.summary_fragment, container, false);

        return rootView;

    }

    @Override
    protected void initPrepaidFields(Cursor data) {

        if (data.moveToFirst()) {
            SummaryView summaryView = (SummaryView)getView().findViewById(R.id.usageView);
            // Existing child views are removed first so that each bind starts from an empty view.
            summaryView.removeAllViews();

            if (mAnimateRefresh) {
                summaryView.initLayoutAnimation();
            }

            PrepaidBalanceCursorWrapper balanceCursor = new PrepaidBalanceCursorWrapper(data);
            summaryView.bind(balanceCursor);
        } else {
            // This is a sanity check that re-authenticates if account does not exist.
            forceReAuthentication();
        }

    }

    @Override
    protected void initPostpaidFields(Cursor data) {

        if (data.moveToFirst()) {
            SummaryView summaryView = (SummaryView)getView().findViewById(R.id.usageView);
            // This clears the view before binding for the same reason as in the prepaid hook, with
            // the postpaid wrapper reading the row below.
            summaryView.removeAllViews();

            if (mAnimateRefresh) {
                summaryView.initLayoutAnimation();
            }

            PostpaidBalanceCursorWrapper balanceCursor = new PostpaidBalanceCursorWrapper(data);
            summaryView.bind(balanceCursor);
        }  else {
            // This is a sanity check that re-authenticates if account does not exist.
            forceReAuthentication();
        }

    }

}
