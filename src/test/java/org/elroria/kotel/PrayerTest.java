/*
 * Drives the prayer tab inside a full Tabber, against a local form server on port 8642 that
 * appends each complete post as a row to a temporary file. Each test starts with the agreement
 * already accepted, so no welcome dialog covers the tab. It types through pray, then checks
 * toasts, dialogs, the rows file and the counts kept in the TheKotel preferences. Some results
 * arrive later, so waitFor polls them.
 */
package org.elroria.kotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.FormServer;

/** PrayerActivity as the app shows it: the first tab of Tabber, sending to the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTest
{
	private Path rows;
	private FormServer server;
	private SharedPreferences settings;
	private Tabber tabber;
	private PrayerActivity prayer;

	@Before
	public void openPrayerTab() throws Exception
	{
		rows = Files.createTempFile("prayers", ".tsv");
		// Only an unused path is wanted. The server creates the file on its first recorded row, so
		// a missing file shows that nothing was sent.
		Files.delete(rows);
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("TheKotel", Context.MODE_PRIVATE);
		// Stored before Tabber is built, because its onCreate reads this flag.
		settings.edit().putBoolean("acceptedAgreement", true).commit();
		server = new FormServer(8642, rows);
		// setup runs the lifecycle up to resumed. With RealTabs in place, the first tab's
		// PrayerActivity runs inside Tabber and is its current activity.
		tabber = Robolectric.buildActivity(Tabber.class).setup().get();
		prayer = (PrayerActivity) tabber.getCurrentActivity();
	}

	@After
	public void stopServer()
	{
		if (server != null)
			server.stop();
	}

	/**
	 * Makes it look as if prayers were already sent today: it stores today's date as yyyy-MM-dd
	 * under lastPrayerSent and the given count under todaysPrayerCount.
	 */
	private void sentToday(int prayers)
	{
		settings.edit().putString("lastPrayerSent", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
				.putInt("todaysPrayerCount", prayers).commit();
	}

	private void pray(String text)
	{
		prayer.findViewById(R.id.prayerEditText).performClick();
		((EditText) prayer.findViewById(R.id.prayerEditText)).setText(text);
		prayer.findViewById(R.id.amenButton).performClick();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Gives up without error after 10000 ms, that is 200 steps of 50 ms, and drains the main
		// looper on each step. The assertion that follows then reports any failure.
		for (int waited = 0; !done.getAsBoolean() && waited < 10000; waited += 50)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void sentPrayerIsRecordedAndCounted() throws Exception
	{
		pray("Peace for my family");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(prayer.getString(R.string.prayer_sent_successfully), ShadowToast.getTextOfLatestToast());
		// Rows separate fields with tabs, so a tab on each side shows the prayer was recorded
		// whole as an inner field.
		assertTrue(Files.readString(rows).contains("\tPeace for my family\t"));
		assertEquals(1, settings.getInt("prayerCount", 0));
		assertEquals(1, settings.getInt("todaysPrayerCount", 0));
	}

	@Test
	public void failedSendingCountsNothing() throws Exception
	{
		// Nulling the field makes the send fail and keeps stopServer from stopping the server a
		// second time.
		server.stop();
		server = null;
		pray("Peace for my family");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(prayer.getString(R.string.sending_went_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals(0, settings.getInt("prayerCount", 0));
	}

	@Test
	public void emptyPrayerAndEasterEggAreNotSent() throws Exception
	{
		pray("");
		assertEquals(prayer.getString(R.string.please_write_your_prayer), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		pray("Knock Knock, who is there?");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(prayer.getString(R.string.easter_egg_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The rows file still being absent proves that neither text reached the server.
		assertFalse(Files.exists(rows));
		assertEquals(0, settings.getInt("prayerCount", 0));
	}

	@Test
	public void longPrayersAndDailyLimits() throws Exception
	{
		EditText text = (EditText) prayer.findViewById(R.id.prayerEditText);
		// 161 characters is one over the 160 limit, so Amen is disabled and the warning shows.
		// Exactly 160 enables Amen again.
		text.setText("x".repeat(161));
		assertFalse(prayer.findViewById(R.id.amenButton).isEnabled());
		assertEquals(prayer.getString(R.string.characters_max, 160), ((TextView) prayer.findViewById(R.id.charWarning)).getText().toString());
		text.setText("x".repeat(160));
		assertTrue(prayer.findViewById(R.id.amenButton).isEnabled());

		// At 18 sent today, tapping the note warns but still offers a positive button. At 21,
		// Amen's dialog hides that button, so the user can't send anyway.
		sentToday(18);
		text.performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(prayer.getString(R.string.prayers_sent_today, 18), shadowOf(warning).getTitle());
		assertEquals(prayer.getString(R.string.one_more_please), warning.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		sentToday(21);
		prayer.findViewById(R.id.amenButton).performClick();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(prayer.getString(R.string.prayers_sent_today, 21), shadowOf(refusal).getTitle());
		assertFalse(refusal.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
	}

	@Test
	public void thirdPrayerOfTheDayOffersDonating() throws Exception
	{
		// With two already sent, this prayer is the third of the day. Its dialog's positive button
		// moves Tabber to tab 3, the Help screen.
		sentToday(2);
		pray("Peace for my family");
		String onItsWay = prayer.getString(R.string.prayer_is_on_its_way);
		waitFor(() -> onItsWay.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(HelpActivity.class, tabber.getCurrentActivity().getClass());
		assertEquals(3, settings.getInt("todaysPrayerCount", 0));
	}

	@Test
	public void tappingTheNoteZoomsInAndBackZoomsOut()
	{
		EditText text = (EditText) prayer.findViewById(R.id.prayerEditText);
		text.performClick();
		assertEquals("", text.getHint().toString());
		prayer.onBackPressed();
		assertEquals(prayer.getString(R.string.tap_here), text.getHint().toString());
		text.performClick();
		// Tapping the background zooms out as back does. Only a back press while zoomed out
		// finishes the activity.
		prayer.findViewById(R.id.prayerBackground).performClick();
		assertEquals(prayer.getString(R.string.tap_here), text.getHint().toString());
		assertFalse(prayer.isFinishing());
		prayer.onBackPressed();
		assertTrue(prayer.isFinishing());
	}
}
