/*
 * Lets the user write a short prayer and send it, with device and app details, through
 * ProxyForm.submit on a background AsyncTask. Tapping the text field zooms in by swapping the
 * background and shrinking margins. Tapping the background, Back, sending or resuming zooms out.
 * Daily and lifetime counts live in SharedPreferences keyed by a yyyy-MM-dd date, and only a
 * successful send increments them. The daily count gates sending: from 18 a warning dialog
 * appears, and at 21 the Amen button refuses outright. Every third successful prayer of a day
 * shows a dialog that can switch the parent Tabber's tab.
 */
package org.elroria.kotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PrayerActivity extends Activity implements View.OnClickListener 
{
	/**
	 * Text longer than this disables the Amen button through the TextWatcher; exactly 160
	 * characters is still allowed.
	 */
	protected static final int MAX_CHARACTERS_ALLOWED = 160;
	private static final int NUMBER_OF_DAILY_PRAYERS_ALLOWED = 18;
	/**
	 * Hard cap of 21: at 18, 19 or 20 today the warning dialog still offers one more, and at 21
	 * the Amen button refuses.
	 */
	private static final int ABSOLUTE_DAILY_PRAYER_LIMIT = (NUMBER_OF_DAILY_PRAYERS_ALLOWED + 3);
	/**
	 * 1 means zoomed in and 0 zoomed out. Starting at 2, neither, makes the first zoomOut in
	 * onCreate apply its margins and hint instead of returning early.
	 */
	private int currentState = 2;
	private View prayerBackground;
	private EditText prayerEditText;
	private Button amenButton;
	private TextView charWarning;
	private int zoomedInTopMargin;
	private int zoomedInSideMargin;
	private int zoomedOutTopMargin;
	private int zoomedOutSideMargin;
	private LinearLayout.LayoutParams layout;
	private SharedPreferences settings;
	/**
	 * These details are filled once in onCreate and passed with every prayer by SendPrayerTask;
	 * deviceDimensions comes from determineMarginSizes.
	 */
	String appVersion = "";
	String deviceModel = "";
	String deviceVersion = "";
	String deviceLanguage = "";
	String deviceId = "";
	String deviceDimensions = "";
	private WebView analytics;
	private String analyticsUrl;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.prayer);
		// Must run before zoomOut below, which reads the margins computed here.
		determineMarginSizes();
		layout = (LinearLayout.LayoutParams) findViewById(R.id.prayerContainer).getLayoutParams();
		prayerBackground = findViewById(R.id.prayerBackground);
		prayerEditText = (EditText) findViewById(R.id.prayerEditText);
		amenButton = (Button) findViewById(R.id.amenButton);
		charWarning = (TextView) findViewById(R.id.charWarning);
		zoomOut();
		// Holds prayerCount, todaysPrayerCount and lastPrayerSent; todaysPrayerCount explains how
		// the daily count resets.
		settings = getSharedPreferences("TheKotel", MODE_PRIVATE);
		prayerBackground.setOnClickListener(this);
		prayerEditText.setOnClickListener(this);
		amenButton.setOnClickListener(this);
		setupTextWatcher();
		getDeviceDetails();
		
		analytics = (WebView) findViewById(R.id.prayer_analytics);
		analytics.setWebChromeClient(new WebChromeClient());
		analytics.getSettings().setJavaScriptEnabled(true);
		
		context = getApplicationContext();
		analyticsUrl = Utilities.buildAnalyticsUrl(context, "prayer");
	}
	
	protected void onResume() 
	{
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A no-op if already zoomed out, thanks to the currentState check.
		zoomOut();
		// Re-enabling both views here undoes a Dismiss in the daily-limit dialog, which disabled
		// them.
		prayerEditText.setEnabled(true);
		amenButton.setEnabled(true);
		analytics.loadUrl(analyticsUrl);
	}
	
	private void getDeviceDetails() 
	{
		try 
		{
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			// A missing package record leaves the version empty instead of failing.
			appVersion = "";
		}
		deviceModel = Build.MODEL;
		deviceVersion = Build.VERSION.RELEASE;
		deviceLanguage = getResources().getConfiguration().locale.getDisplayName();
		deviceId = Build.FINGERPRINT;
	}
	
	/* Determine margin sizes based on screen dimensions (as a percentage of
	 * screen size). This is used for achieving the effect of all layout elements
	 * having a uniform size and position regardless of display dimensions */
	private void determineMarginSizes() 
	{
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Margins scale with the larger and smaller screen side whatever the orientation. For
		// example, 480x800 gives deviceDimensions "480x800", top margins 64 zoomed in and 216
		// zoomed out, and side margins 57 and 68, the casts truncating 57.6 and 68.64.
		int bigger = Utilities.maximum(screenWidth, screenHeight);
		int smaller = Utilities.minimum(screenWidth, screenHeight);
		deviceDimensions = smaller + "x" + bigger;
		zoomedInTopMargin = (int) (bigger * 0.08); 
		zoomedOutTopMargin = (int) (bigger * 0.27);
		zoomedInSideMargin = (int) (smaller * 0.12); 
		zoomedOutSideMargin = (int) (smaller * 0.143); 
	}
	
	@Override
	public void onClick(View v) 
	{
    	switch (v.getId()) 
    	{
    		case R.id.prayerBackground:
    			zoomOut();
    			break;
    		case R.id.prayerEditText:
    			onPrayerEditTextPressed();
    			break;
    		case R.id.amenButton:
    			onAmenButtonPressed();
    			break;
    	}
	}
	
	@Override
	public void onBackPressed() 
	{
		// if zoomed in, zoom out instead of closing activity
		if (currentState == 1) 
			zoomOut();
		else
			super.onBackPressed();
	}
	
	private void onPrayerEditTextPressed() 
	{
		// The limit check only happens on the tap that zooms in, not on later taps while already
		// zoomed in.
		if (currentState != 1) 
		{
			zoomIn();
			int numberOfPrayers = todaysPrayerCount();
			// From 18 today a warning appears; its "one more" button is offered only while the
			// count is below 21.
			if (numberOfPrayers >= NUMBER_OF_DAILY_PRAYERS_ALLOWED)
				tooManyPrayers(numberOfPrayers < ABSOLUTE_DAILY_PRAYER_LIMIT, numberOfPrayers);
		}
	}
	
	private void onAmenButtonPressed() 
	{
		int numberOfPrayers = todaysPrayerCount();
		// At 21 or more nothing is sent, whatever the earlier dialog offered.
		if (numberOfPrayers >= ABSOLUTE_DAILY_PRAYER_LIMIT) 
		{
			tooManyPrayers(false, numberOfPrayers);
			zoomOut();
		}
		else 
		{
			String prayerText = prayerEditText.getText().toString();
			// An empty prayer only shows a toast and leaves the view zoomed in.
			if (prayerText.equals(""))
				Toast.makeText(this, getString(R.string.please_write_your_prayer), Toast.LENGTH_SHORT).show();
			else 
			{
				zoomOut();
				// A case-insensitive match on the trigger text shows a dialog instead of sending,
				// so such text is neither sent nor counted.
				if (prayerText.toLowerCase().contains(getString(R.string.easter_egg_trigger_lowercase)))
					handleEasterEgg(prayerText);
				else
					new SendPrayerTask().execute(prayerText);
			}
		}
	}
	
	private void handleEasterEgg(String prayerText) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.easter_egg_title));
    	
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.easter_egg, (ViewGroup)findViewById(R.id.layout_root));   	
    	builder.setView(layout);
	    builder.setNeutralButton(getString(R.string.easter_egg_button), null);
	    builder.create().show();
	}
	
	private void tooManyPrayers(boolean allowOneMore, int numberOfPrayers) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.you_have_reached_the_daily_limit));
		// The title formats today's count into its string resource.
		builder.setTitle(getString(R.string.prayers_sent_today, numberOfPrayers));
		if (allowOneMore)	
			builder.setPositiveButton(getString(R.string.one_more_please), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// "One more" re-enables editing and sending and leaves the view zoomed in.
					prayerEditText.setEnabled(true);
					amenButton.setEnabled(true);
					dialog.dismiss();
				}
			});
		builder.setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Dismiss disables both views until the next onResume re-enables them.
				prayerEditText.setEnabled(false);
				amenButton.setEnabled(false);
				dialog.dismiss();
				zoomOut();
			}
		});
		builder.create().show();
	}
	
	private void onPrayerSendingSuccess() 
	{
		// Counts rise only after a confirmed send; a failure leaves them and the typed text
		// unchanged.
		incrementPrayerCounts();
		showSuccessMessage();
		prayerEditText.setText("");
	}
	
	private void showSuccessMessage() 
	{
		/* Prompt users to donate on every third prayer of the day */
		if ((todaysPrayerCount() % 3) == 0) 
		{
			// Runs after incrementPrayerCounts, so the check sees the new count: the 3rd, 6th and
			// 9th prayer of a day get this dialog, and all others get a toast.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.this_is_a_free_service));
			builder.setTitle(getString(R.string.prayer_is_on_its_way));
			builder.setPositiveButton(getString(R.string.donate), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Index 3 is passed to the parent Tabber, which decides what that tab shows.
					switchTab(3);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getString(R.string.dismiss), null);
			builder.create().show();
		}
		else 
			Toast.makeText(this, getString(R.string.prayer_sent_successfully), Toast.LENGTH_LONG).show();
	}
	
	private void switchTab(int tabIndex) 
	{
		((Tabber) getParent()).switchTab(tabIndex);
	}
	
	private void onPrayerSendingFailure() 
	{
		Toast.makeText(this, getString(R.string.sending_went_wrong), Toast.LENGTH_LONG).show();
	}
	
	private void zoomIn() 
	{
		// The state check makes repeated calls do nothing while already zoomed in.
		if (currentState != 1) 
		{
			prayerBackground.setBackgroundResource(R.drawable.prayer_background_zoom);
			// Margins are set on the container's LayoutParams object fetched once in onCreate.
			layout.setMargins(zoomedInSideMargin, zoomedInTopMargin, zoomedInSideMargin, 0);
			prayerEditText.setHint("");
			currentState = 1;
		}
	}
	
	private void zoomOut() 
	{
		if (currentState != 0) 
		{
			prayerBackground.setBackgroundResource(R.drawable.prayer_background);
			layout.setMargins(zoomedOutSideMargin, zoomedOutTopMargin, zoomedOutSideMargin, 0);
			prayerEditText.setHint(getString(R.string.tap_here));
			// The keyboard is hidden whenever the view zooms out, including on background taps and
			// Back.
			hideSoftKeyboard();
			currentState = 0;
		}
	}
	
	private void hideSoftKeyboard() 
	{
	    // Only acts when an EditText holds focus; the window token always comes from
	    // prayerEditText.
	    if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) 
	    {
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(prayerEditText.getWindowToken(), 0);
	    }       
	}
	
	private int todaysPrayerCount() 
	{
		String today = todaysDate();
		// The stored count only applies if the last send was today. If it was on an earlier date,
		// the count reads as 0, which resets the daily limit.
		if (settings.getString("lastPrayerSent", "").equals(today))
			return settings.getInt("todaysPrayerCount", 0);
		return 0;
	}
	
	private String todaysDate() 
	{
		// Local date in the device's default time zone; the daily count resets when this string
		// changes.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());		
	}
	
	private int prayerCount() 
	{
		return settings.getInt("prayerCount", 0);
	}
	
	private void incrementPrayerCounts() 
	{
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("prayerCount", prayerCount() + 1);
		// todaysPrayerCount is read before lastPrayerSent is rewritten, so the first prayer on a
		// new day stores 1, not the old count plus 1.
		editor.putInt("todaysPrayerCount", todaysPrayerCount() + 1);
		editor.putString("lastPrayerSent", todaysDate());
		// commit saves the three values together before returning, so showSuccessMessage reads the
		// new count.
		editor.commit();
	}
	
	private void setupTextWatcher() 
	{
		TextWatcher textWatcher = new TextWatcher() 
		{
	        public void afterTextChanged(Editable s) { }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        	// Re-evaluated on every change: more than 160 characters disables Amen and shows
	        	// the limit, and going back to 160 or fewer re-enables it.
	        	if (s.length() > MAX_CHARACTERS_ALLOWED) 
	        		disableSending();
	        	else 
	        		enableSending();
	        }
	        private void enableSending() 
	        {
	        	amenButton.setEnabled(true);
	        	charWarning.setText("");
	        }
	        private void disableSending() 
	        {
	        	amenButton.setEnabled(false);
	        	charWarning.setText(getString(R.string.characters_max, MAX_CHARACTERS_ALLOWED));
	        }
	    };
	    prayerEditText.addTextChangedListener(textWatcher);
	}
	
	/**
	 * Shows a cancelable progress dialog, submits on a background thread, then dismisses the
	 * dialog and reports success or failure on the UI thread.
	 */
	protected class SendPrayerTask extends AsyncTask<String, Integer, Boolean> 
	{
		private ProgressDialog progress;
		
		protected void onPreExecute() 
		{
		     progress = new ProgressDialog(PrayerActivity.this);
		     progress.setMessage(getString(R.string.sending_prayer));
		     progress.setCancelable(true);
		     progress.show();
		}
		
		protected Boolean doInBackground(String... params) 
		{
			String prayerText = params[0];
			SimpleDateFormat dateFormatJerusalem = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The timestamp sent is in Jerusalem time whatever the device's zone, and it is also
			// logged.
			dateFormatJerusalem.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
			String jerusalemTime = dateFormatJerusalem.format(new Date());
			Debugger.log(jerusalemTime);		
			// Both counts are passed plus one because they only rise after success; for example,
			// with 4 sent today this prayer goes out as number 5.
			return ProxyForm.submit
				(getApplicationContext(), 
				prayerText, 
				(prayerCount() + 1), 
				appVersion, 
				deviceModel, 
				deviceVersion, 
				deviceLanguage, 
				deviceId, 
				(todaysPrayerCount() + 1), 
				deviceDimensions, 
				jerusalemTime);
		}
		
		protected void onPostExecute(Boolean success) 
		{
			progress.dismiss();
			// The Boolean from submit decides whether the counts rise and the text is cleared.
			if (success)
				onPrayerSendingSuccess();
			else
				onPrayerSendingFailure();
		}		
	}
}
