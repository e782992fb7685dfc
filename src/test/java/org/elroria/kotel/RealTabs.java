/*
 * Holds the Robolectric shadows that robolectric.properties registers. Four are empty, so the real
 * framework code of the tab classes runs. Child gives the real parent link, and NoSdkSandbox
 * answers one start-time check with a fixed value.
 */
package org.elroria.kotel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setting: Robolectric's own shadows of the tab classes record tabs without starting their
 * activities. These empty shadows take their place (robolectric.properties), so that Android's
 * real TabHost and LocalActivityManager start each tab's activity inside Tabber, and each such
 * activity's getParent() is Tabber, as on a device.
 */
public class RealTabs
{
	@Implements(Activity.class)
	public static class Child extends ShadowActivity
	{
		@RealObject
		private Activity activity;

		@Implementation
		protected Activity getParent()
		{
			// Reads the framework's own mParent field, which is set when the activity is started
			// as a tab's content. getParent then gives Tabber, not whatever the shadow tracks.
			return ReflectionHelpers.getField(activity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {}

	/** Robolectric's ActivityThread has no system context, which this check reads at each start. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
		{
			// Always false: the intent is treated as an ordinary activity start, so the check
			// never needs the system context.
			return false;
		}
	}
}
