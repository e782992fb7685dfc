/*
 * Shows help text from a bundled HTML page and a tappable image that opens an external donation
 * link in whatever app handles ACTION_VIEW. onCreate wires the views and builds the analytics URL
 * for "help"; onResume reloads it each time the screen returns. A tap on the image goes through
 * onClick to launchPaypal, which asks buildPaypalLocation for the address and hands it to the
 * system.
 */
package org.elroria.kotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

public class HelpActivity extends Activity implements View.OnClickListener 
{
	private WebView enquire;
	private WebView analytics;
	private String analyticsUrl;
	private Context context;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.help);
        enquire = (WebView) findViewById(R.id.enquire);
        // Transparent so the layout's own background shows behind the bundled page.
        enquire.setBackgroundColor(Color.TRANSPARENT);
        enquire.loadUrl("file:///android_asset/enquire.html");
        
        ImageView paypal = (ImageView) findViewById(R.id.paypal);
        paypal.setOnClickListener(this);
        
        analytics = (WebView) findViewById(R.id.help_analytics);
        analytics.setWebChromeClient(new WebChromeClient());
        analytics.getSettings().setJavaScriptEnabled(true);
        
        context = getApplicationContext();
        analyticsUrl = Utilities.buildAnalyticsUrl(context, "help");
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
    		case R.id.paypal:
    			launchPaypal();
    			break;
    	}
	}
	
	private void launchPaypal() 
	{
    	// ACTION_VIEW leaves it to the system to choose an app for the assembled URL.
    	Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(buildPaypalLocation()));
     	startActivity(browse);
	}
	
	/**
	 * Builds the link by appending string resources and literal separators in one fixed order.
	 * Each resource supplies one piece, so editing any of those resources or reordering these
	 * lines changes the address.
	 */
	private String buildPaypalLocation() 
	{
		String slash = "/";
		String dot = ".";
		String questionmark = "?";
		String equals = "=";
		String underscore = "_";
		String ampersand = "&";
		String dash = "-";
		
		String url = getString(R.string.https);
		url = url + ":";
		url = url + slash;
		url = url + slash;
		url = url + getString(R.string.www);
		url = url + dot;
		url = url + getString(R.string.pay);
		url = url + getString(R.string.pal);
		url = url + dot;
		url = url + getString(R.string.com);
		url = url + slash;
		url = url + getString(R.string.cgi);
		url = url + dash;
		url = url + getString(R.string.bin);
		url = url + slash;
		url = url + getString(R.string.web);
		url = url + getString(R.string.scr);
		url = url + questionmark;
		url = url + getString(R.string.cmd);
		url = url + equals;
		url = url + underscore;
		url = url + "s";
		url = url + dash;
		url = url + "x";
		url = url + getString(R.string.click);
		url = url + ampersand;
		url = url + getString(R.string.hos);
		url = url + getString(R.string.ted);
		url = url + underscore;
		url = url + getString(R.string.but);
		url = url + getString(R.string.ton);
		url = url + underscore;
		url = url + getString(R.string.id);
		url = url + equals;
		url = url + getString(R.string.ub);
		// Integer.toString turns the literals into their decimal text, so these lines append plain
		// characters just like the string pieces do.
		url = url + Integer.toString(8) + "U";
		url = url + Integer.toString(876);
		url = url + getString(R.string.wnz);
		url = url + getString(R.string.awq);
		
		return url;
	}
	
}
