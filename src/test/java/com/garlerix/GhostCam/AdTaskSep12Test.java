/*
 * Drives AdTaskSep12 against local ad classes that log each request and answer later on the main
 * looper, so every test idles the looper after acting. Static fill flags choose whether a class
 * serves an ad. The tests cover the gallery banner slot falling from MobFox to AdMob, the location
 * listener's lifetime, and when interstitials are shown. The logs helper turns ShadowLog entries
 * for one tag into plain messages, and the other AdTaskSep12Test uses it too.
 */
package com.garlerix.GhostCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.mobfox.sdk.MobFoxView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdTaskSep12Test {
	/**
	 * The fill flags are static and would otherwise leak into the next test.
	 */
	@After
	public void emptyTheAdServers() {
		MobFoxView.fill = false;
		AdView.fill = false;
		InterstitialAd.fill = false;
	}

	@Test
	public void gallerySlotFallsBackToAdMobThatRetriesOnceWithoutLocation() {
		LocationManager locations = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With a known network location, the first AdMob request carries it; the expected log
		// shows that request followed by one retry without it.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
		try (ActivityController<GalleryPic> controller = Robolectric.buildActivity(GalleryPic.class).setup()) {
			ShadowLooper.idleMainLooper();
			RelativeLayout slot = (RelativeLayout)controller.get().findViewById(R.id.adcontent);
			assertEquals(1, slot.getChildCount());
			assertTrue(slot.getChildAt(0) instanceof AdView);
			assertEquals(Arrays.asList("request YOUR_ADMOB_PUBLISHER_ID with location", "request YOUR_ADMOB_PUBLISHER_ID"), logs("AdView"));
			// While the gallery is open exactly one location listener is registered, and it must
			// be gone once the activity is destroyed.
			assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
			controller.pause().resume();
			ShadowLooper.idleMainLooper();
			// One pause and resume cycle destroys the banner exactly once.
			assertEquals(1, Collections.frequency(logs("AdView"), "destroy"));
			controller.pause().stop().destroy();
			assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		}
	}

	@Test
	public void gallerySlotShowsMobFoxWhenItHasAnAd() {
		// When MobFox fills, AdMob must never be asked.
		MobFoxView.fill = true;
		try (ActivityController<GalleryPic> controller = Robolectric.buildActivity(GalleryPic.class).setup()) {
			ShadowLooper.idleMainLooper();
			RelativeLayout slot = (RelativeLayout)controller.get().findViewById(R.id.adcontent);
			assertTrue(slot.getChildAt(0) instanceof MobFoxView);
			assertEquals(View.VISIBLE, slot.getChildAt(0).getVisibility());
			assertTrue(logs("AdView").isEmpty());
		}
	}

	@Test
	public void interstitialAskedForIsShownOnArrivalAndAShownOneIsReplaced() {
		InterstitialAd.fill = true;
		try (ActivityController<GhostCam> controller = Robolectric.buildActivity(GhostCam.class).setup()) {
			AdTaskSep12 ads = new AdTaskSep12(controller.get(), new RelativeLayout(controller.get()), null);
			// Asking for an interstitial without showing it leaves nothing reported as loaded.
			ads.showCachedIntrAd(false);
			ShadowLooper.idleMainLooper();
			assertFalse(ads.isAdmobIntrsAdLoaded());
			ads.showCachedIntrAd(true);
			ShadowLooper.idleMainLooper();
			assertEquals(Arrays.asList("show"), logs("InterstitialAd"));
			// InterstitialAd logs "show" only for an ad that arrived and was not yet shown, so a
			// second "show" proves a new ad replaced the shown one.
			ads.showCachedIntrAd(true);
			ShadowLooper.idleMainLooper();
			assertEquals(Arrays.asList("show", "show"), logs("InterstitialAd"));
		}
	}

	@Test
	public void interstitialIsShownOnArrivalOnlyWhenAskedForElseFromTheCache() {
		try (ActivityController<GhostCam> controller = Robolectric.buildActivity(GhostCam.class).setup()) {
			AdTaskSep12 ads = new AdTaskSep12(controller.get(), new RelativeLayout(controller.get()), null);
			// No fill yet, so nothing can load.
			ads.showCachedIntrAd(true);
			ShadowLooper.idleMainLooper();
			assertFalse(ads.isAdmobIntrsAdLoaded());
			// With show-on-arrival turned off, the loaded ad stays cached and nothing is logged
			// until a show call.
			ads.setShowInterWhenLoaded(false);
			InterstitialAd.fill = true;
			ads.requestAdmobInterstitialAd();
			ShadowLooper.idleMainLooper();
			assertTrue(ads.isAdmobIntrsAdLoaded());
			assertTrue(logs("InterstitialAd").isEmpty());
			ads.showCachedIntrAd(false);
			ads.showCachedIntrAd(true);
			ShadowLooper.idleMainLooper();
			// Two "show" entries mean two ads arrived, since each arrived ad can log only one
			// show.
			assertEquals(Arrays.asList("show", "show"), logs("InterstitialAd"));
		}
	}

	/**
	 * Keeps the order in which the messages were logged.
	 */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
