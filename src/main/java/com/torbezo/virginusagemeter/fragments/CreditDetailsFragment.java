/*
 * Shows one account's balance row in the single UsageView inflated from creditdetail_fragment. The
 * prepaid and postpaid hooks each take a cursor, wrap its first row in the matching wrapper type
 * and bind it to that view. A layout animation is prepared first only when the inherited
 * mAnimateRefresh flag is set.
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

public class CreditDetailsFragment extends VirginUsageFragment {

    /**
     * The account id goes to the inherited initFragment rather than being stored here; the cast is
     * needed because the local is typed as Fragment.
     */
    public static Fragment newInstance(long accountId) {
        Fragment detailsFragment = new CreditDetailsFragment();
        ((VirginUsageFragment) detailsFragment).initFragment(accountId);

        return detailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.creditdetail_fragment, container, false);

        return rootView;

    }

    @Override
    protected void initPrepaidFields(Cursor data) {

        // An empty cursor leaves the view unchanged; moveToFirst also positions the cursor on the
        // row the wrapper reads.
        if (data.moveToFirst()) {
            PrepaidBalanceCursorWrapper balanceCursor = new PrepaidBalanceCursorWrapper(data);

            UsageView usageView = (UsageView)getView().findViewById(R.id.usageView);

            // The animation is set up only when the inherited flag is on, and always before bind.
            if (mAnimateRefresh) {
                usageView.initLayoutAnimation();
            }

            usageView.bind(balanceCursor);
        }

    }

    @Override
    protected void initPostpaidFields(Cursor data) {

        // Same flow as the prepaid hook, except the postpaid wrapper reads the row.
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
