package org.elroria.kotel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Splash screen. It waits up to _splashTime ms, then replaces itself with Tabber.
 */
public class Main extends Activity 
{
	protected boolean _active = true;
	/**
	 * Milliseconds, polled in 100 ms steps, so 2500 means up to 25 sleeps.
	 */
	protected int _splashTime = 2500;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		/* Force portrait mode */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		
		setContentView(R.layout.splash);

		// thread for displaying the SplashScreen
		Thread splashThread = new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					int waited = 0;
					while (_active && !isFinishing() && (waited < _splashTime)) 
					{
						sleep(100);
						if (_active) 
							waited += 100;
					}
				} 
				catch (InterruptedException e) 
				{
					// do nothing
				} 
				finally 
				{
					// Runs whether the wait ends normally or is interrupted, so the splash hands over
					// to Tabber unless Back has already finished it. finish() keeps it out of the back stack.
					if (!isFinishing())
					{
						finish();
						startActivity(new Intent(getApplicationContext(), Tabber.class));
					}
				}
			}
		};
		splashThread.start();
	}
}
