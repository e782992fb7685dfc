/*
 * Shows a Gallery filled by ImageAdapter, plus a JavaScript-enabled WebView that reloads an
 * analytics URL on every resume. onCreate builds that URL once for the "gallery" page. onResume
 * applies the user's orientation setting and loads it, so each return to this screen triggers a
 * new load.
 */
package org.elroria.kotel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Gallery;

public class GalleryActivity extends Activity 
{
	private WebView analytics;
	private String analyticsUrl;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gallery);
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this));
		
		analytics = (WebView) findViewById(R.id.gallery_analytics);
		analytics.setWebChromeClient(new WebChromeClient());
		analytics.getSettings().setJavaScriptEnabled(true);
		
		context = getApplicationContext();
		analyticsUrl = Utilities.buildAnalyticsUrl(context, "gallery");
	}
	
	protected void onResume() 
	{
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		analytics.loadUrl(analyticsUrl);
	}
}
