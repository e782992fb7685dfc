/*
 * Builds the share screen: onCreate wires the share button to this activity's onClick and readies
 * a JavaScript-enabled WebView and its page address, and onResume loads that page each time the
 * screen returns. Tapping share builds a plain-text send intent and hands it to the system
 * chooser.
 */
package org.elroria.kotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Screen that lets the user share the app through any app that sends text.
 */
public class ConnectActivity extends Activity implements View.OnClickListener 
{
	private WebView analytics;
	private String analyticsUrl;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.connect);
		findViewById(R.id.share_button).setOnClickListener(this);
		
		analytics = (WebView) findViewById(R.id.connect_analytics);
		analytics.setWebChromeClient(new WebChromeClient());
		analytics.getSettings().setJavaScriptEnabled(true);
		
		context = getApplicationContext();
		// Built once here, so every onResume reloads the same address instead of building it
		// again.
		analyticsUrl = Utilities.buildAnalyticsUrl(context, "connect");
	}
	
	protected void onResume() 
	{
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		analytics.loadUrl(analyticsUrl);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.share_button:
				shareApp();
				break;
		}
	}
	
	private void shareApp() 
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		// The chooser lets the user pick any app that accepts plain text, under the share_this_app
		// title, instead of opening a default app.
		startActivity(Intent.createChooser(share, getString(R.string.share_this_app)));
	}
}
