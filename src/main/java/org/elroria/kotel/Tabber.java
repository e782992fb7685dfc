/*
 * Builds the app's tab screen. onCreate adds five tabs, each running its own activity, then opens
 * the TheKotel preferences and shows the welcome dialog while acceptedAgreement is false. Continue
 * stores acceptance only when the box is ticked; otherwise it shows a toast and opens a new copy
 * of the dialog. No thanks finishes the activity. switchTab lets other code jump between tabs by
 * index.
 */
package org.elroria.kotel;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.Toast;

/**
 * Tab host of the five screens. Until the user has accepted the welcome agreement, it is shown at
 * every start; the acceptance is kept in the same preferences as the prayer counts.
 */
public class Tabber extends TabActivity 
{
	private SharedPreferences settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The order of these calls fixes the indices switchTab takes: 0 prayer, 1 gallery, 2
		// connect, 3 help, 4 about.
		addTab("prayer", R.string.prayer, R.drawable.ic_tab_prayer, PrayerActivity.class);
		addTab("gallery", R.string.gallery, R.drawable.ic_tab_gallery, GalleryActivity.class);
		addTab("connect", R.string.connect, R.drawable.ic_tab_connect, ConnectActivity.class);
		addTab("help", R.string.help_us, R.drawable.ic_tab_heart, HelpActivity.class);
		addTab("about", R.string.about, R.drawable.ic_tab_about, AboutActivity.class);
		
		settings = getSharedPreferences("TheKotel", MODE_PRIVATE);
		// A missing key reads as false, so the first start always shows the dialog.
		if (!settings.getBoolean("acceptedAgreement", false))
			showWelcomeDialog();
	}
	
	private void addTab(String tag, int label, int icon, Class<?> activity) 
	{
		Resources res = getResources();
		TabHost.TabSpec spec = getTabHost().newTabSpec(tag);
		spec.setIndicator(getString(label), res.getDrawable(icon));
		spec.setContent(new Intent().setClass(this, activity));
		getTabHost().addTab(spec);
	}
	
	/**
	 * Shows the tab at tabIndex, in the order the tabs were added (3 is Help us).
	 */
	public void switchTab(int tabIndex) 
	{
		getTabHost().setCurrentTab(tabIndex);
	}
	
	private void showWelcomeDialog() 
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated again on every call, so each re-shown dialog has its own checkbox view.
		View layout = inflater.inflate(R.layout.welcome_dialog, (ViewGroup) findViewById(R.id.layout_root));
		final CheckBox acceptCheckBox = (CheckBox) layout.findViewById(R.id.acceptCheckBox);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.welcome));
		builder.setView(layout);
		// Only Continue with the box ticked or No thanks closes it for good.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				if (acceptCheckBox.isChecked()) 
				{
					// commit writes synchronously, so the flag is stored before this handler
					// returns, and the next onCreate skips the dialog.
					settings.edit().putBoolean("acceptedAgreement", true).commit();
				}
				else 
				{
					Toast.makeText(Tabber.this, getString(R.string.you_must_accept), Toast.LENGTH_LONG).show();
					// The button click has already dismissed the dialog, so showing it again is
					// what keeps the user from reaching the tabs without accepting.
					showWelcomeDialog();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		});
		builder.create().show();
	}
}
