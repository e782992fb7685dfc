/*
 * Builds each screen on its own, outside Tabber, and checks what it shows and what it starts. The
 * tests cover the gallery's twelve pictures in order, the share chooser's nested send intent, the
 * help page and donate link, the about sections opening one at a time, and the analytics page each
 * screen loads on every resume. Started intents are read back from the activity's shadow; nothing
 * is launched.
 */
package org.elroria.kotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@Test
	public void galleryShowsTheTwelvePictures()
	{
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		assertEquals(12, gallery.getAdapter().getCount());
		int[] pictures = {R.drawable.gallery_01, R.drawable.gallery_02, R.drawable.gallery_03, R.drawable.gallery_04,
				R.drawable.gallery_05, R.drawable.gallery_06, R.drawable.gallery_07, R.drawable.gallery_08,
				R.drawable.gallery_09, R.drawable.gallery_10, R.drawable.gallery_11, R.drawable.gallery_12};
		for (int position = 0; position < 12; position++)
		{
			ImageView item = (ImageView) gallery.getAdapter().getView(position, null, gallery);
			// getView is called directly with no view to reuse, and each drawable's source
			// resource ID is compared, so this checks both the count and the order of the
			// pictures.
			assertEquals(pictures[position], shadowOf(item.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void shareButtonOffersTheAppToShare()
	{
		ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		activity.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share_this_app), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the real share intent in its EXTRA_INTENT extra, so the send fields
		// are checked there, not on the chooser.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void helpShowsTheEnquiryPageAndDonationOpensTheBrowser()
	{
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// getLastLoadedUrl gives the last address passed to loadUrl; no page is actually fetched.
		assertEquals("file:///android_asset/enquire.html", shadowOf((WebView) activity.findViewById(R.id.enquire)).getLastLoadedUrl());
		activity.findViewById(R.id.paypal).performClick();
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The donate button starts a VIEW intent with this address, which Android hands to a
		// browser.
		assertEquals("http://127.0.0.1:8642/give-now/donate?kind=_s-xy&refer_code_no=A8U876BC", browse.getDataString());
	}

	@Test
	public void aboutOpensOneSectionAtATime()
	{
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("file:///android_asset/youtube.html", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		View about = activity.findViewById(R.id.about_content);
		View contributors = activity.findViewById(R.id.contributors_content);
		// Opening one section closes the other, and clicking the heading of an open section closes
		// it.
		activity.findViewById(R.id.about_heading).performClick();
		assertEquals(View.VISIBLE, about.getVisibility());
		activity.findViewById(R.id.contributors_heading).performClick();
		assertEquals(View.GONE, about.getVisibility());
		assertEquals(View.VISIBLE, contributors.getVisibility());
		activity.findViewById(R.id.contributors_heading).performClick();
		assertEquals(View.GONE, contributors.getVisibility());
	}

	@Test
	public void everyScreenLoadsItsAnalyticsPageOnEachResume()
	{
		// In the test build, the analytics address is a local page named after the screen with
		// .html added.
		assertEquals("http://localhost/pages/visits/about.html", Utilities.buildAnalyticsUrl(RuntimeEnvironment.getApplication(), "about"));
		Object[][] screens = {{PrayerActivity.class, R.id.prayer_analytics, "prayer"}, {GalleryActivity.class, R.id.gallery_analytics, "gallery"},
				{ConnectActivity.class, R.id.connect_analytics, "connect"}, {HelpActivity.class, R.id.help_analytics, "help"},
				{AboutActivity.class, R.id.about_analytics, "about"}};
		for (Object[] screen : screens)
		{
			// This cast is unchecked because the table holds the classes as Object.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup();
			WebView analytics = (WebView) controller.get().findViewById((Integer) screen[1]);
			String page = Utilities.buildAnalyticsUrl(controller.get(), (String) screen[2]);
			assertEquals(page, shadowOf(analytics).getLastLoadedUrl());
			// Overwriting the page first means the next match can only come from the reload in
			// onResume after pause.
			analytics.loadUrl("about:blank");
			controller.pause().resume();
			assertEquals(page, shadowOf(analytics).getLastLoadedUrl());
		}
	}
}
