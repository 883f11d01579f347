package com.torbezo.virginusagemeter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginContentContract;
import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;
import com.torbezo.virginusagemeter.fragments.CreditDetailsFragment;
import com.torbezo.virginusagemeter.fragments.DataDetailsFragment;
import com.torbezo.virginusagemeter.fragments.SummaryFragment;
import com.torbezo.virginusagemeter.fragments.VirginUsageFragment;
import com.torbezo.virginusagemeter.library.ServiceSelectionSpinnerHelper;
import com.torbezo.virginusagemeter.library.TabNavigationChangeHelper;
import com.torbezo.virginusagemeter.view.TabStrip;
import com.torbezo.virginusagemeter.webservice.SideNavigationFragment;

/**
 * The usage screen: the credit, summary and data pages of one service under a tab strip, with
 * the side navigation to move between pages and services.
 */
public class VirginUsageActivity extends SherlockFragmentActivity implements
		TabNavigationChangeHelper.OnNavigationItemSelectedListener,
		ServiceSelectionSpinnerHelper.OnServiceItemSelectedListener {

	private static final int MENU_REFRESH = 1;
	private static final int MENU_SETTINGS = 2;
	/** The loader id that SideNavigationFragment gives its service list. */
	private static final int SERVICES_QUERY_ID = 23;

	private PreferenceStore mStore;
	private long mAccountId;
	private String mPin;
	private DrawerLayout mDrawerLayout;
	private ViewPager mViewPager;
	private SideNavigationFragment mSideNavigation;
	private boolean mServicesLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usage_view);
		mStore = new PreferenceStore(this);
		mAccountId = getIntent().getLongExtra(LoginActivity.EXTRA_ACCOUNTID, -1);
		// With no id in the intent, the last used service reopens. An id that is given is stored
		// as the last used one.
		if (mAccountId == -1) {
			mAccountId = mStore.getLastUsedServiceId();
		} else {
			mStore.setLastUsedAccountId(mAccountId);
		}
		// The PIN likewise falls back to the stored one when the intent has none.
		mPin = getIntent().hasExtra(LoginActivity.EXTRA_PIN) ? getIntent().getStringExtra(LoginActivity.EXTRA_PIN)
				: mStore.getLastPINId();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TabNavigationChangeHelper navigationHelper = new TabNavigationChangeHelper(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutUsage);
		// On recreation the fragment manager restores the side navigation, so it is looked up
		// rather than added a second time. The listeners are set again in both cases.
		if (savedInstanceState == null) {
			mSideNavigation = (SideNavigationFragment) SideNavigationFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frameLayoutSideNavigation, mSideNavigation).commit();
		} else {
			mSideNavigation = (SideNavigationFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frameLayoutSideNavigation);
		}
		mSideNavigation.setServiceItemSelectedListener(this);
		mSideNavigation.setNavigationItemClickListener(navigationHelper);

		// Page order matters. Position 1 is the summary, and the tab titles and navigation
		// positions index these pages by the same number.
		final Fragment[] pages = { CreditDetailsFragment.newInstance(mAccountId),
				SummaryFragment.newInstance(mAccountId), DataDetailsFragment.newInstance(mAccountId) };
		mViewPager = (ViewPager) findViewById(R.id.viewPagerUsage);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		TabStrip tabStrip = (TabStrip) findViewById(R.id.tabStrip);
		for (String title : getResources().getStringArray(R.array.page_titles)) {
			tabStrip.addTab(title, navigationHelper);
		}
		tabStrip.setViewPager(mViewPager);
		// The summary page comes first, as the side navigation starts with it selected.
		mViewPager.setCurrentItem(1);
		tabStrip.setSelectedTab(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every start reports the summary screen, whatever page is showing.
		GAAnalyticsManager.sendGAScreen(getString(R.string.summary_screen));
	}

	@Override
	public void onNavigationItemSelected(Object view, int position) {
		// One position indexes both the pager and the side navigation.
		mViewPager.setCurrentItem(position);
		mSideNavigation.selectItem(position);
		mDrawerLayout.closeDrawers();
	}

	@Override
	public void onDataLoaded(long serviceId, String pin) {
		// Set before switching, so pages that attach later are switched in onAttachFragment.
		mServicesLoaded = true;
		VirginUsageFragment.onSwitchAccount(mAccountId);
	}

	/**
	 * The pages attach when the pager first lays out, which may be after the service list has
	 * loaded; a page that attaches then is switched to the account at once.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (mServicesLoaded && fragment instanceof VirginUsageFragment) {
			((VirginUsageFragment) fragment).switchAccount(mAccountId);
		}
	}

	@Override
	public void onServiceSelected(long oldServiceId, long serviceId, int serviceType, String pin) {
		// Picking the service already shown only closes the drawer.
		if (oldServiceId != serviceId) {
			mAccountId = serviceId;
			mPin = pin;
			mStore.setLastUsedAccountId(serviceId);
			// The service number is taken from the side navigation's current selection.
			mStore.setLastUsedMSNId(mSideNavigation.getCurrentServiceNumber());
			mStore.setLastPINId(pin);
			VirginUsageFragment.onSwitchAccount(serviceId);
		}
		mDrawerLayout.closeDrawers();
	}

	@Override
	public void onAuthorisationFailed(long serviceId, String serviceNumber) {
		// The selection is reset, and login opens with the service number filled in.
		mSideNavigation.resetServiceSelection();
		startActivity(new Intent(this, LoginActivity.class).putExtra(LoginActivity.EXTRA_SERVICENUMBER, serviceNumber));
	}

	@Override
	public void onAddServiceSelected() {
		mSideNavigation.resetServiceSelection();
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * A service is removed by forgetting its PIN, as the launcher does for every service; the
	 * service list then no longer shows it.
	 */
	@Override
	public void onRemoveServiceSelected(long currentService) {
		ContentValues values = new ContentValues(1);
		// A null PIN marks the service as removed; the count below uses the same rule.
		values.put("access_pin", (String) null);
		getContentResolver().update(VirginContentContract.ACCOUNTS_URI, values, "_id=?",
				new String[] { Long.toString(currentService) });
		Cursor remaining = getContentResolver().query(VirginContentContract.ACCOUNTS_URI, null,
				"access_pin IS NOT NULL", null, null);
		boolean hasServices = remaining.getCount() > 0;
		remaining.close();
		// If other services remain, the list reloads under the side navigation's loader id. If
		// none remain, login opens and this screen closes.
		if (hasServices) {
			mSideNavigation.restartLoader(mSideNavigation.getLoaderManager(), SERVICES_QUERY_ID, null);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.menu_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home toggles the side drawer.
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		case MENU_REFRESH:
			Intent refresh = new Intent(this, VirginDataUpdaterService.class);
			refresh.setAction(VirginDataUpdaterService.ACTION_UPDATE_ACCOUNT);
			refresh.putExtra(VirginDataUpdaterService.EXTRA_ACCOUNTID, mAccountId);
			// The refresh goes through the updater service with the current account and PIN.
			refresh.putExtra(VirginDataUpdaterService.EXTRA_ACCESSPIN, mPin);
			startService(refresh);
			GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category),
					getString(R.string.refreshdata_action), getString(R.string.refreshdata_manual), -1);
			return true;
		case MENU_SETTINGS:
			startActivity(new Intent(this, SettingsActivity.class).putExtra(LoginActivity.EXTRA_PIN, mPin));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
