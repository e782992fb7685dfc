/*
 * Walks the app's start chain. It starts from the package's launch intent, builds that activity,
 * and saves a picture of its window and of any dialog showing. At Tabber it switches through every
 * tab and saves each one. It then polls for the next started intent and repeats until an activity
 * starts nothing.
 */
package org.elroria.kotel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as Android would: the manifest's launcher activity, then the
 * activity it hands over to. Writes a PNG of each window shown under target/start/ and prints
 * where it got to. Not a test: run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		int window = 1;
		while (intent != null)
		{
			// The class is loaded by name, so the chain follows whatever the manifest and each
			// activity start, not a fixed list.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Passing the intent keeps any extras the previous activity put on it.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("Started " + type.getSimpleName());
			save(activity.getWindow().getDecorView(), window++ + "-" + type.getSimpleName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// getLatestDialog keeps the last dialog ever shown, so isShowing skips one that is
			// already closed.
			if (dialog != null && dialog.isShowing())
				save(dialog.getWindow().getDecorView(), window++ + "-" + type.getSimpleName() + "-dialog");
			if (activity instanceof Tabber)
			{
				Tabber tabber = (Tabber) activity;
				for (int tab = 0; tab < tabber.getTabWidget().getTabCount(); tab++)
				{
					tabber.switchTab(tab);
					// Runs work that the tab switch queued on the main looper before the picture
					// is taken.
					shadowOf(Looper.getMainLooper()).idle();
					System.out.println("Tab " + tab + ": " + tabber.getCurrentActivity().getClass().getSimpleName());
					save(activity.getWindow().getDecorView(), window++ + "-tab-" + tab);
				}
			}
			// The splash hands over within 2.5 s; an activity that starts nothing by 3 s is the last.
			intent = null;
			for (int waited = 0; intent == null && waited < 3000; waited += 100)
			{
				Thread.sleep(100);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	private static void save(View root, String name) throws IOException
	{
		// GraphicsMode NATIVE makes draw render real pixels. The size comes from the layout pass
		// that setup already ran.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/start").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start/" + name + ".png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start/" + name + ".png");
	}
}
