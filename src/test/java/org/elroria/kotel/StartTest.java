/*
 * Checks the start chain and the welcome agreement. Main must hand over to Tabber within 5 s and
 * finish, and Tabber must hold the five screens in order. The agreement dialog must keep coming
 * back until it is accepted and stay away after that.
 */
package org.elroria.kotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashHandsOverToTabberWithItsFiveTabs() throws Exception
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = null;
		// Up to 50 waits of 100 ms. If nothing starts, next stays null and the next line fails
		// with a null pointer.
		for (int waited = 0; next == null && waited < 5000; waited += 100)
		{
			Thread.sleep(100);
			next = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(Tabber.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		Tabber tabber = Robolectric.buildActivity(Tabber.class, next).setup().get();
		assertEquals(5, tabber.getTabWidget().getTabCount());
		Class<?>[] screens = {PrayerActivity.class, GalleryActivity.class, ConnectActivity.class, HelpActivity.class, AboutActivity.class};
		// Going backwards makes every switch a real change, because tab 0 is current at the start.
		for (int tab = 4; tab >= 0; tab--)
		{
			tabber.switchTab(tab);
			assertSame(screens[tab], tabber.getCurrentActivity().getClass());
		}
	}

	@Test
	public void welcomeAgreementShowsUntilAccepted()
	{
		Tabber tabber = Robolectric.buildActivity(Tabber.class).setup().get();
		AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		// Continue with the box unticked shows the toast. After idling, getLatestDialog returns
		// the new copy that was shown.
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tabber.getString(R.string.you_must_accept), ShadowToast.getTextOfLatestToast());
		welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());

		((CheckBox) welcome.findViewById(R.id.acceptCheckBox)).setChecked(true);
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(welcome.isShowing());
		assertFalse(tabber.isFinishing());

		// A second Tabber built after acceptance shows no dialog, so the latest dialog is still
		// the accepted one.
		Robolectric.buildActivity(Tabber.class).setup();
		assertSame(welcome, ShadowDialog.getLatestDialog());
	}

	@Test
	public void noThanksLeavesTheApp()
	{
		Tabber tabber = Robolectric.buildActivity(Tabber.class).setup().get();
		AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		welcome.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabber.isFinishing());
	}
}
