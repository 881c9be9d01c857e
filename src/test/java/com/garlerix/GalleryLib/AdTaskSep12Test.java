/*
 * Checks that AdTaskSep12 in this package asks its banner servers with the ids it is given, or
 * with default ids when both are null. It reuses the log reader of the other AdTaskSep12Test.
 */
package com.garlerix.GalleryLib;

import static com.garlerix.GhostCam.AdTaskSep12Test.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.garlerix.GhostCam.GhostCam;
import com.google.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdTaskSep12Test {
	@Test
	public void bannerChainRunsWithTheCallersIdsOrTheDefaults() {
		try (ActivityController<GhostCam> controller = Robolectric.buildActivity(GhostCam.class).setup()) {
			RelativeLayout slot = new RelativeLayout(controller.get());
			AdTaskSep12 ads = new AdTaskSep12(controller.get(), slot, null, "admob-1", "mobfox-1");
			ads.onResume();
			// The ad classes answer on the main looper, so their replies only run when it is
			// idled.
			ShadowLooper.idleMainLooper();
			// No ad is filled by default, so one MobFox request ends in no ad and the chain moves
			// on to AdMob, which is asked twice.
			assertEquals(Arrays.asList("request mobfox-1"), logs("MobFoxView"));
			assertEquals(Arrays.asList("request admob-1", "request admob-1"), logs("AdView"));
			assertTrue(slot.getChildAt(0) instanceof AdView);
			ads.onResume();
			ShadowLooper.idleMainLooper();
			// A second resume destroys the earlier AdMob banner.
			assertTrue(logs("AdView").contains("destroy"));
			ads.onDestroy();

			// Clears the first run's logs so the checks below see only the second instance.
			ShadowLog.clear();
			// Null ids on both sides make the chain fall back to its default publisher ids.
			new AdTaskSep12(controller.get(), new RelativeLayout(controller.get()), null, null, null).onResume();
			ShadowLooper.idleMainLooper();
			assertEquals(Arrays.asList("request YOUR_MOBFOX_PUBLISHER_ID"), logs("MobFoxView"));
			assertEquals("request YOUR_ADMOB_PUBLISHER_ID", logs("AdView").get(0));
		}
	}
}
