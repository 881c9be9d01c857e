/*
 * Checks the launcher: it first shows ghost1 and its gallery button starts GalleryPic. It also
 * checks the ghost grid, which lists the built-in ghosts followed by the .png files found in
 * GhostLib. Picking a built-in ghost shows its drawable, and picking a user ghost shows the very
 * bitmap its grid cell holds. A dialog built with no built-ins reports a scale for each user ghost
 * by its size.
 */
package com.garlerix.GhostCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhostCamTest {
	@Test
	public void startOpensTheLauncherAndGalleryStartsGalleryPic() {
		try (ActivityController<GhostCam> controller = Robolectric.buildActivity(GhostCam.class).setup()) {
			GhostCam activity = controller.get();
			// Before any choice, the ghost view shows ghost1.
			assertEquals(R.drawable.ghost1, shadowOf(((ImageView)activity.findViewById(R.id.ghostView)).getDrawable()).getCreatedFromResId());
			activity.findViewById(R.id.galleryButt).performClick();
			assertEquals(GalleryPic.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void choosingAGhostShowsABuiltInOrAUserGhost() throws Exception {
		File lib = new File(Environment.getExternalStorageDirectory(), "GhostLib");
		lib.mkdirs();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB), "png", new File(lib, "mine.png"));
		// The text file must be skipped, leaving one user ghost.
		new File(lib, "notes.txt").createNewFile();
		try (ActivityController<GhostCam> controller = Robolectric.buildActivity(GhostCam.class).setup()) {
			GhostCam activity = controller.get();
			ImageView ghostView = (ImageView)activity.findViewById(R.id.ghostView);
			assertEquals(1, GhostCam.gbGhostLib.size());

			GridView grid = openGhostGrid(activity);
			// Three built-in ghosts plus one user ghost.
			assertEquals(4, grid.getCount());
			grid.performItemClick(grid.getChildAt(1), 1, 1);
			assertEquals(R.drawable.ghost2, shadowOf(ghostView.getDrawable()).getCreatedFromResId());

			grid = openGhostGrid(activity);
			BitmapDrawable userGhost = (BitmapDrawable)((ImageView)grid.getChildAt(3)).getDrawable();
			grid.performItemClick(grid.getChildAt(3), 3, 3);
			// Same object, not just equal pixels: the chosen ghost reuses the grid's bitmap.
			assertSame(userGhost.getBitmap(), ((BitmapDrawable)ghostView.getDrawable()).getBitmap());

			File small = new File(lib, "small.png");
			ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB), "png", small);
			// Added after the launcher's scan, so only dialogs built from now on list it.
			GhostCam.gbGhostLib.add(small.getPath());
			final int[] picked = new int[1];
			// With no built-ins, grid positions index the user ghosts directly; the listener
			// records the reported userScale.
			GhostChoiceDialog dialog = new GhostChoiceDialog(activity, (position, id, userScale, bitmap) -> picked[0] = userScale, new int[0], true);
			dialog.show();
			ShadowLooper.idleMainLooper();
			grid = (GridView)dialog.findViewById(R.id.ghostGrid);
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			// The 300×200 ghost at position 0 reports scale 2.
			assertEquals(2, picked[0]);
			grid.performItemClick(grid.getChildAt(1), 1, 1);
			// The 100×100 ghost at position 1 reports scale 1.
			assertEquals(1, picked[0]);
		}
	}

	private GridView openGhostGrid(GhostCam activity) {
		activity.findViewById(R.id.ghostsButt).performClick();
		// Idles so the dialog finishes showing before its grid is read.
		ShadowLooper.idleMainLooper();
		return (GridView)ShadowDialog.getLatestDialog().findViewById(R.id.ghostGrid);
	}
}
