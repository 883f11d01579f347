package com.torbezo.virginusagemeter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;

public class WebViewActivity extends com.actionbarsherlock.app.SherlockActivity {
	
	/**
	 * The extra which needs to be set in the started activity intent to hold the uri
	 */
	public static final String EXTRA_WEBURI = "500ca9a2-e200-4302-820b-7e78e8346f31";
	/**
	 * The title of the activity
	 */
	public static final String EXTRA_TITLE = "29647e62-34f1-414c-8092-34eb909c514f";
	/**
	 * The tag which holds the url which started the webview. If user clicks on this, it launches it inside the webview 
	 */
	private String mURI ;
	/**
	 * The title of the activity
	 */
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent requestIntent = getIntent();
		
		// The URI extra is mandatory; starting without it fails in onCreate.
		if(!requestIntent.hasExtra(EXTRA_WEBURI))
		{
			throw new RuntimeException("A URI is required to use this webview");
		}
		// The title may be absent, in which case null is passed to setTitle.
		mTitle = requestIntent.getStringExtra(EXTRA_TITLE);
		
		setContentView(R.layout.webview_view);
		ActionBar bar = getSupportActionBar();
		bar.setTitle(mTitle);

		//Show up navigation
		bar.setDisplayHomeAsUpEnabled(true);

		mURI = requestIntent.getStringExtra(EXTRA_WEBURI);

		//Set the webview client
		//So that when users click on the link, instead of opening a new activity, you can launch it into the browser
		WebView webview = (WebView) findViewById(R.id.webView);
		// Without this client, link clicks would go to the default handling instead of the rule
		// below.
		webview.setWebViewClient(new WebViewControlClient());
		//Load the url provided in the intent extras
		webview.loadUrl(mURI);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GAAnalyticsManager.sendGAScreen(getString(R.string.webViewActivity));
	}

	@Override
	protected void onStop() {
		super.onStop();
		GAAnalyticsManager.sendGAScreen(getString(R.string.webViewActivity));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

	/**
	 * The custom webview client
	 * This is done to overide the default implementation of the webview client
	 * Only the url which started the webview is loaded inside it,
	 * any other link is handed to the browser
	 *
	 */
	private class WebViewControlClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//The start url loads inside the webview - everything else opens inside the browser
			boolean isNotStartUrl = !url.equals(mURI); 
			if(isNotStartUrl)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
			// Returning true tells the WebView the load was handled, so it stays on the current
			// page.
			return isNotStartUrl;
		}
	}
}
