/*
 * Funnels three kinds of navigation input, adapter item clicks, ActionBar tabs and TabStrip tabs,
 * into the single OnNavigationItemSelectedListener given at construction. Only selection events
 * are forwarded, each with its source object and position. Unselect and reselect are ignored, so
 * choosing the active tab again reports nothing.
 */
package com.torbezo.virginusagemeter.library;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.torbezo.virginusagemeter.view.TabStrip;

/**
 * TabNavigationChangeHelper
 * Forwards list item clicks and tab selections to a single
 * navigation listener
 */
public class TabNavigationChangeHelper implements 
    AdapterView.OnItemClickListener,
    ActionBar.TabListener,
    TabStrip.TabListener{
    private OnNavigationItemSelectedListener mNavigationItemSelectedListener;

    public TabNavigationChangeHelper(OnNavigationItemSelectedListener listener) {
        mNavigationItemSelectedListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        mNavigationItemSelectedListener.onNavigationItemSelected(view, position);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mNavigationItemSelectedListener.onNavigationItemSelected(tab, tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(TabStrip.TabItem tab) {
        mNavigationItemSelectedListener.onNavigationItemSelected(tab, tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabStrip.TabItem tab) {
    }

    @Override
    public void onTabReselected(TabStrip.TabItem tab) {
    }


    public interface OnNavigationItemSelectedListener{
        /**
         * The first argument is the clicked View, the ActionBar.Tab or the TabStrip.TabItem, so a
         * listener that cares about the source must check its type; position is the list row or
         * the tab index.
         */
        public void onNavigationItemSelected(Object view, int position);
    }
}
