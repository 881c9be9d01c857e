/*
 * Renders the launcher as it first appears and saves the picture as a PNG file.
 */
package com.garlerix.GhostCam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/* The host's part of the start: opens GhostCam and draws its window into target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		try (ActivityController<GhostCam> controller = Robolectric.buildActivity(GhostCam.class).setup()) {
			// Idles so layout work posted during start-up is done before drawing.
			ShadowLooper.idleMainLooper();
			View screen = controller.get().getWindow().getDecorView();
			// The window must already be laid out, since createBitmap throws for a width or height
			// of zero.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and its target folder must exist or
			// opening the stream fails.
			File file = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(file.getAbsolutePath());
		}
	}
}
