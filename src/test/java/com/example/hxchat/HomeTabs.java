package com.example.hxchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TabHost;

import java.lang.reflect.Proxy;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Act_home's TabHost run its tab screens for real under Robolectric: tests using it declare
 * {@code @Config(shadows = {HomeTabs.RealTabHost.class, HomeTabs.RealTabSpec.class})}, call {@link #enable()} and
 * reach a tab's screen by {@link #screen}.
 * Robolectric's own TabHost shadow only records tab specs and never starts their activities; and
 * ActivityThread.startActivityNow (which LocalActivityManager uses) asks the SDK-sandbox flag, whose check needs a
 * package manager call Robolectric lacks, so that flag is turned off (the app is no SDK sandbox).
 */
public final class HomeTabs {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The screen of the tab tagged by the string tagRes, which must be the shown tab. Robolectric's Activity shadow
	 * answers getParent() from its own field, so it is told the parent the tab screen has.
	 */
	public static Activity screen(Act_home home, int tagRes) {
		Activity screen = home.lam.getActivity(home.getString(tagRes));
		assertEquals(screen.getWindow().getDecorView(), ((TabHost) home.findViewById(R.id.tabhost)).getCurrentView());
		Shadows.shadowOf(screen).setParent(home);
		return screen;
	}

	public static void enable() {
		try {
			Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
			Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
			final Object real = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
			if (Proxy.isProxyClass(real.getClass())) {
				return;
			}
			ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", Proxy.newProxyInstance(featureFlags.getClassLoader(),
					new Class<?>[] { featureFlags }, (proxy, method, args) -> method.getName()
							.equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : method.invoke(real, args)));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
