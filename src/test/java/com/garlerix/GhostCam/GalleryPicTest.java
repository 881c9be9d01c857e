/*
 * Exercises GalleryPic on real image files written under external storage, with native graphics so
 * decoded bitmaps keep their true sizes. Each picture is named after its width ("w40.jpg" is 40
 * pixels wide), so a test identifies the picture on screen by the width of the galleryBG bitmap.
 * Expected order comes from File.listFiles(), which the gallery is assumed to follow. Helpers open
 * the activity, write pictures, press the Delete menu and press dialog buttons. The tests cover
 * browsing, opening one picture, menu auto-hide, sharing, deleting, name filtering and the mapping
 * of /sdcard paths.
 */
package com.garlerix.GhostCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPicTest {
	/**
	 * The default savedPath "/sdcard/GhostPictures" maps onto this folder.
	 */
	private final File _saved = new File(Environment.getExternalStorageDirectory(), "GhostPictures");

	@Test
	public void browseShowsTheFirstPictureAndATappedThumbnail() throws Exception {
		picture(_saved, "w40.jpg");
		picture(_saved, "w20.png");
		// listFiles() order is unspecified, so the expected order is captured from it rather than
		// from the names.
		File[] listed = _saved.listFiles();
		Intent intent;
		try (ActivityController<GhostCam> launcher = Robolectric.buildActivity(GhostCam.class).setup()) {
			launcher.get().findViewById(R.id.galleryButt).performClick();
			// The intent comes from the launcher's own button, so the gallery opens exactly as the
			// app starts it.
			intent = shadowOf(launcher.get()).getNextStartedActivity();
		}
		try (ActivityController<GalleryPic> controller = open(intent)) {
			Gallery gallery = (Gallery)controller.get().findViewById(R.id.gallery);
			assertEquals(2, gallery.getCount());
			assertEquals(width(listed[0]), shownWidth(controller.get()));
			gallery.performItemClick(null, 1, 1);
			assertEquals(width(listed[1]), shownWidth(controller.get()));
			// The toast is 1-based: position 1 of 2 reads "[2/2]".
			assertEquals("[2/2]", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void openedOnOnePictureListsItsFolderAndShowsIt() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Elsewhere");
		picture(folder, "w30.jpg");
		File chosen = picture(folder, "w50.png");
		// A picture in the default folder must not be listed when a file elsewhere is opened.
		picture(_saved, "w70.png");
		try (ActivityController<GalleryPic> controller = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(chosen)))) {
			assertEquals(2, ((Gallery)controller.get().findViewById(R.id.gallery)).getCount());
			// The chosen "w50.png" is shown, not the first file in its folder.
			assertEquals(50, shownWidth(controller.get()));
		}
	}

	@Test
	public void menuHidesAfterAboutTenSecondsAndATapShowsIt() throws Exception {
		picture(_saved, "w40.jpg");
		try (ActivityController<GalleryPic> controller = open(null)) {
			View strip = controller.get().findViewById(R.id.gallery);
			View menu = controller.get().findViewById(R.id.galLOMenuHolder);
			long start = System.currentTimeMillis();
			// Polls in real time in 250 ms steps, idling the looper each time, and gives up after
			// 30 s so a menu that never hides fails instead of hanging.
			while (strip.getVisibility() == View.VISIBLE && System.currentTimeMillis() - start < 30000) {
				Thread.sleep(250);
				ShadowLooper.idleMainLooper();
			}
			// Hiding earlier than 8 s would not match "about ten seconds".
			assertTrue(System.currentTimeMillis() - start > 8000);
			assertEquals(View.GONE, strip.getVisibility());
			assertEquals(View.GONE, menu.getVisibility());
			// Tapping the picture brings back both the strip and the menu.
			controller.get().findViewById(R.id.galleryBG).performClick();
			assertEquals(View.VISIBLE, strip.getVisibility());
			assertEquals(View.VISIBLE, menu.getVisibility());
		}
	}

	@Test
	public void shareSendsTheCurrentPicture() throws Exception {
		File only = picture(_saved, "w40.jpg");
		try (ActivityController<GalleryPic> controller = open(null)) {
			controller.get().findViewById(R.id.galMenuShare).performClick();
			Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			// A .jpg picture is sent as image/jpeg.
			assertEquals("image/jpeg", share.getType());
			assertEquals(Uri.parse("file://" + only.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void deleteConfirmedDeletesTheCurrentPictureAndShowsTheNext() throws Exception {
		picture(_saved, "w40.jpg");
		picture(_saved, "w20.png");
		picture(_saved, "w60.jpeg");
		File[] listed = _saved.listFiles();
		try (ActivityController<GalleryPic> controller = open(null)) {
			AlertDialog dialog = delete(controller.get());
			// The first listed picture is the one shown, so the dialog must name its path.
			assertTrue(shadowOf(dialog).getMessage().toString().contains(listed[0].getPath()));
			press(dialog, AlertDialog.BUTTON_POSITIVE);
			assertFalse(listed[0].exists());
			// Three pictures drop to two, and the next one, listed[1], is shown.
			assertEquals(2, ((Gallery)controller.get().findViewById(R.id.gallery)).getCount());
			assertEquals(width(listed[1]), shownWidth(controller.get()));
			assertTrue(shadowOf(delete(controller.get())).getMessage().toString().contains(listed[1].getPath()));
		}
	}

	/* A managed dialog is built once: each Delete must name the picture shown at that time. */
	@Test
	public void deleteDialogNamesThePicturePickedAfterACancel() throws Exception {
		picture(_saved, "w40.jpg");
		picture(_saved, "w20.png");
		File[] listed = _saved.listFiles();
		try (ActivityController<GalleryPic> controller = open(null)) {
			// Cancelling must leave the file in place.
			press(delete(controller.get()), AlertDialog.BUTTON_NEGATIVE);
			assertTrue(listed[0].exists());
			((Gallery)controller.get().findViewById(R.id.gallery)).performItemClick(null, 1, 1);
			AlertDialog dialog = delete(controller.get());
			assertTrue(shadowOf(dialog).getMessage().toString().contains(listed[1].getPath()));
			press(dialog, AlertDialog.BUTTON_POSITIVE);
			// Only the picture shown when Delete was pressed the second time is removed.
			assertTrue(listed[0].exists());
			assertFalse(listed[1].exists());
		}
	}

	@Test
	public void deletingTheLastPictureClosesTheGallery() throws Exception {
		picture(_saved, "w40.jpg");
		try (ActivityController<GalleryPic> controller = open(null)) {
			press(delete(controller.get()), AlertDialog.BUTTON_POSITIVE);
			// With nothing left to show, the activity finishes.
			assertTrue(controller.get().isFinishing());
		}
	}

	@Test
	public void withNoPicturesDeleteAndShareDoNothing() {
		try (ActivityController<GalleryPic> controller = open(null)) {
			// With no picture, Delete shows no dialog.
			assertNull(delete(controller.get()));
			controller.get().findViewById(R.id.galMenuShare).performClick();
			assertNull(shadowOf(controller.get()).getNextStartedActivity());
		}
	}

	@Test
	public void onlyPictureNamesLongerThanTheirExtensionAreListed() throws Exception {
		_saved.mkdirs();
		// Only names are judged, since these files are empty: a.jpg, b.JPEG, c.Png, d.gif and
		// e.BMP count, while notes.txt, ".png" and "f.jpg.bak" do not, giving 5.
		for (String name : new String[] {"a.jpg", "b.JPEG", "c.Png", "d.gif", "e.BMP", "notes.txt", ".png", "f.jpg.bak"})
			new File(_saved, name).createNewFile();
		try (ActivityController<GalleryPic> controller = open(null)) {
			assertEquals(5, ((Gallery)controller.get().findViewById(R.id.gallery)).getCount());
		}
	}

	@Test
	public void savedPathUnderSdcardMapsOntoExternalStorage() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		picture(root, "w40.jpg");
		picture(new File(root, "Pics"), "w20.jpg");
		picture(new File(root, "Pics"), "w30.jpg");
		// "/sdcard" holds one picture, since the Pics folder is not one, and "/sdcard/Pics" holds
		// two, so the count is i + 1.
		String[] paths = {"/sdcard", "/sdcard/Pics"};
		for (int i = 0; i < paths.length; i++) {
			// commit() writes synchronously, so the setting is in place before the activity reads
			// it.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("savedPath", paths[i]).commit();
			try (ActivityController<GalleryPic> controller = open(null)) {
				assertEquals(i + 1, ((Gallery)controller.get().findViewById(R.id.gallery)).getCount());
			}
		}
	}

	private static ActivityController<GalleryPic> open(Intent intent) {
		// A null intent opens the default saved folder.
		return Robolectric.buildActivity(GalleryPic.class, intent).setup();
	}

	/* Writes a picture whose width is the number in its name. */
	private static File picture(File folder, String name) throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		// The picture is 10 pixels high and as wide as its name says; it is written as PNG for
		// ".png" and as JPEG otherwise, including ".jpeg".
		ImageIO.write(new BufferedImage(width(file), 10, BufferedImage.TYPE_INT_RGB), name.endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

	private static int width(File picture) {
		String name = picture.getName();
		// For "w40.jpg" this takes the characters between index 1 and the first dot, "40".
		return Integer.parseInt(name.substring(1, name.indexOf('.')));
	}

	private static int shownWidth(GalleryPic activity) {
		return ((BitmapDrawable)((ImageView)activity.findViewById(R.id.galleryBG)).getDrawable()).getBitmap().getWidth();
	}

	private static AlertDialog delete(GalleryPic activity) {
		activity.findViewById(R.id.galMenuDel).performClick();
		// Yields the most recent alert dialog, or null if none was ever shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs any work the button posted, such as the deletion and the refresh.
		ShadowLooper.idleMainLooper();
	}
}
