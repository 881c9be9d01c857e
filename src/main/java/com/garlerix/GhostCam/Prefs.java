package com.garlerix.GhostCam;

import android.content.Context;
import android.preference.PreferenceManager;

/* The app's settings, kept in the default shared preferences. */
public class Prefs {
	/* Folder of the saved pictures; GalleryPic maps "/sdcard..." onto external storage. */
	static String getSavedPath(Context context){
		// With no saved value this gives /sdcard/GhostPictures.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("savedPath", "/sdcard/GhostPictures");
	}
}
