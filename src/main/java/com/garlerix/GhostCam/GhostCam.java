/*
 * Builds the launcher screen and, on each creation, rescans the GhostLib folder on external
 * storage into the shared static list of user ghost paths. It then wires two buttons. The ghosts
 * button opens a GhostChoiceDialog over the three built-in drawables; its callback shows the
 * bitmap it is handed, or the built-in drawable at the picked position when that bitmap is null.
 * The gallery button starts GalleryPic.
 */
package com.garlerix.GhostCam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/* The launcher: shows the chosen ghost, with buttons for the ghost choice and the gallery. */
public class GhostCam extends Activity {
	/* Paths of the user ghosts: the .png files of GhostLib on external storage. */
	static List<String> gbGhostLib = new ArrayList<String>();
	private final int[] _ghostArray = {R.drawable.ghost1, R.drawable.ghost2, R.drawable.ghost3};
	private ImageView _ghostView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		_ghostView = (ImageView)findViewById(R.id.ghostView);
		// The list is static and outlives this activity, so without clearing it a recreated
		// launcher would add every file a second time.
		gbGhostLib.clear();
		// listFiles() returns null when GhostLib is missing or can't be read, hence the check
		// below.
		File[] files = new File(Environment.getExternalStorageDirectory(), "GhostLib").listFiles();
		if (files != null){
			for (File file : files){
				// Case-insensitive, so "Mine.PNG" is kept and "notes.txt" skipped.
				if (file.getName().toLowerCase().endsWith(".png"))
					gbGhostLib.add(file.getPath());
			}
		}
		findViewById(R.id.ghostsButt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new GhostChoiceDialog(GhostCam.this, new GhostChoiceDialog.ITattooChooserDialogListener() {
					public void chooseItemEvent(int position, long id, int userScale, Bitmap bitmap) {
						// With no bitmap the position indexes _ghostArray, so it must lie in 0..2.
						if (bitmap != null)
							_ghostView.setImageBitmap(bitmap);
						else
							_ghostView.setImageResource(_ghostArray[position]);
					}
				}, _ghostArray, true).show();
			}
		});
		findViewById(R.id.galleryButt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(GhostCam.this, GalleryPic.class));
			}
		});
	}
}
