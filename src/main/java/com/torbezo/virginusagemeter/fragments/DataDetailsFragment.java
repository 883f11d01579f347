/*
 * Shows one account's balance row in the single UsageView inflated from datadetail_fragment. Each
 * of the prepaid and postpaid hooks moves the cursor to its first row and wraps it in the matching
 * wrapper before binding it to the view. When the inherited mAnimateRefresh flag is set, the
 * layout animation is prepared first.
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
import com.torbezo.virginusagemeter.view.UsageView;

public class DataDetailsFragment extends VirginUsageFragment {

    /**
     * The id is passed to the inherited initFragment; the cast reaches that method from a
     * Fragment-typed local.
     */
    public static Fragment newInstance(long accountId) {
        Fragment detailsFragment = new DataDetailsFragment();
        ((VirginUsageFragment) detailsFragment).initFragment(accountId);

        return detailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.datadetail_fragment, container, false);

        return rootView;

    }

    @Override
    protected void initPrepaidFields(Cursor data) {

        // With no rows, nothing is bound; moving to the first row is also what the wrapper reads
        // from.
        if (data.moveToFirst()) {
            PrepaidBalanceCursorWrapper balanceCursor = new PrepaidBalanceCursorWrapper(data);

            UsageView usageView = (UsageView)getView().findViewById(R.id.usageView);

            // The inherited flag decides whether an animation is prepared, and it is always set up
            // before binding.
            if (mAnimateRefresh) {
                usageView.initLayoutAnimation();
            }

            usageView.bind(balanceCursor);
        }

    }

    @Override
    protected void initPostpaidFields(Cursor data) {

        // Mirrors the prepaid hook, but reads the row through the postpaid wrapper.
        if (data.moveToFirst()) {
            PostpaidBalanceCursorWrapper balanceCursor = new PostpaidBalanceCursorWrapper(data);

            UsageView usageView = (UsageView)getView().findViewById(R.id.usageView);

            if (mAnimateRefresh) {
                usageView.initLayoutAnimation();
            }

            usageView.bind(balanceCursor);
        }

    }
}
