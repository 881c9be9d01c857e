/*
 * Stand-in for the MobFox SDK's banner. No ad server exists here: each load logs what it asks for
 * and answers "no ad" later on the main looper, unless a test sets fill; pause drops that answer.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class MobFoxView extends View {
	public static boolean fill = false;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private final String _publisherId;
	private BannerListener _listener;

	public MobFoxView(Context context, String publisherId, boolean includeLocation, boolean animation) {
		super(context);
		_publisherId = publisherId;
	}

	public void setBannerListener(BannerListener listener) {
		_listener = listener;
	}

	public void loadNextAd() {
		Log.d("MobFoxView", "request " + _publisherId);
		_handler.post(new Runnable() {
			public void run() {
				if (fill) _listener.bannerLoadSucceeded();
				else _listener.noAdFound();
			}
		});
	}

	public void pause() {
		_handler.removeCallbacksAndMessages(null);
	}

	public void resume() {
	}
}
