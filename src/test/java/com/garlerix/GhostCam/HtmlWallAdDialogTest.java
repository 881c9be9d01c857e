/*
 * Checks that HtmlWallAdDialog puts the given WebView inside its webWallAd view. That host view
 * gets a minimum size equal to the screen's width and height in pixels, and its dismiss button
 * closes the dialog.
 */
package com.garlerix.GhostCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HtmlWallAdDialogTest {
	@Test
	public void offersDialogHoldsTheAdFullScreenAndItsButtonDismissesIt() {
		try (ActivityController<GhostCam> controller = Robolectric.buildActivity(GhostCam.class).setup()) {
			WebView ad = new WebView(controller.get());
			HtmlWallAdDialog dialog = new HtmlWallAdDialog(controller.get(), ad);
			dialog.show();
			WebView host = (WebView)dialog.findViewById(R.id.webWallAd);
			// The ad's parent must be the host view itself.
			assertSame(host, ad.getParent());
			DisplayMetrics screen = controller.get().getResources().getDisplayMetrics();
			assertEquals(screen.widthPixels, host.getMinimumWidth());
			assertEquals(screen.heightPixels, host.getMinimumHeight());
			dialog.findViewById(R.id.dismissButt).performClick();
			assertFalse(dialog.isShowing());
		}
	}
}
