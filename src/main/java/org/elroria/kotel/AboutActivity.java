/*
 * Shows an about screen with three parts: a bundled HTML page in a transparent WebView, three
 * accordion sections whose headings toggle their content, and a JavaScript-enabled WebView that
 * loads an analytics URL. onCreate looks up the views, registers this activity as click listener
 * for the three headings and builds the analytics URL once. onResume reloads that URL each time
 * the screen returns. Heading taps go from onClick to toggleSection, which picks expandSection or
 * collapseSection from the content's current visibility, so at most one section is open after an
 * expand.
 */
package org.elroria.kotel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AboutActivity extends Activity implements View.OnClickListener 
{
	private WebView webview;
	private ScrollView scroller;
	private TextView aboutHeading;
	private TextView contributorsHeading;
	private TextView creditsHeading;
	private LinearLayout aboutContent;
	private LinearLayout contributorsContent;
	private LinearLayout creditsContent;
	private WebView analytics;
	private String analyticsUrl;
	private Context context;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about);
        webview = (WebView) findViewById(R.id.webview);
        // Transparent so the layout's own background shows behind the bundled page.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.loadUrl("file:///android_asset/youtube.html");
        scroller = (ScrollView) findViewById(R.id.scroller);
        
        aboutHeading = (TextView) findViewById(R.id.about_heading);
        contributorsHeading = (TextView) findViewById(R.id.contributors_heading);
        creditsHeading = (TextView) findViewById(R.id.credits_heading);
        
        aboutContent = (LinearLayout) findViewById(R.id.about_content);
        contributorsContent = (LinearLayout) findViewById(R.id.contributors_content);
        creditsContent = (LinearLayout) findViewById(R.id.credits_content);
        
        aboutHeading.setOnClickListener(this);
        contributorsHeading.setOnClickListener(this);
        creditsHeading.setOnClickListener(this);
        
        analytics = (WebView) findViewById(R.id.about_analytics);
        analytics.setWebChromeClient(new WebChromeClient());
        analytics.getSettings().setJavaScriptEnabled(true);
        
        context = getApplicationContext();
        // Built once here and reused, so every resume loads the same URL again.
        analyticsUrl = Utilities.buildAnalyticsUrl(context, "about");
    }
	
	protected void onResume() 
	{
		super.onResume();
		// Reapplied on every resume so rotation follows the user's setting; PrayerActivity
		// requests portrait in its own onResume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		analytics.loadUrl(analyticsUrl);
	}
	
	@Override
	public void onClick(View v) 
	{
    	switch (v.getId()) 
    	{
    		case R.id.about_heading:
    			toggleSection(aboutHeading, aboutContent);
    			break;
    		case R.id.contributors_heading:
    			toggleSection(contributorsHeading, contributorsContent);
    			break;
    		case R.id.credits_heading:
    			toggleSection(creditsHeading, creditsContent);
    			break;
    	}
	}
	
	private void toggleSection(TextView heading, LinearLayout content) 
	{
		// Any state other than VISIBLE, GONE or INVISIBLE alike, counts as collapsed and leads to
		// an expand.
		if (content.getVisibility() == View.VISIBLE)
			collapseSection(heading, content);
		else
			expandSection(heading, content);
	}
	
	private void expandSection(TextView heading, LinearLayout content) 
	{
		// Collapsing all three first, the target included, keeps at most one section open; the
		// target is then shown again and its heading icon switched.
		collapseAllSections();
		content.setVisibility(View.VISIBLE);
		heading.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expander_ic_maximized, 0, 0, 0);
		// Resets the scroll position to the top after the sections change height.
		scroller.smoothScrollTo(0, 0);
	}
	
	private void collapseSection(TextView heading, LinearLayout content) 
	{
		// GONE rather than INVISIBLE, so collapsed content takes no space in the layout.
		content.setVisibility(View.GONE);
		heading.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expander_ic_minimized, 0, 0, 0);
	}
	
	private void collapseAllSections() 
	{
		collapseSection(aboutHeading, aboutContent);
		collapseSection(contributorsHeading, contributorsContent);
		collapseSection(creditsHeading, creditsContent);
	}
}
