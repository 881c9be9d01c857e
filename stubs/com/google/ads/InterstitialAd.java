/*
 * Stand-in for the AdMob SDK's interstitial. No ad server exists here: a load answers "no ad" later
 * on the main looper, unless a test sets fill; show() logs "show" once for each ad that arrived.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	public static boolean fill = false;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private AdListener _listener;
	private boolean _ready = false;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void loadAd(AdRequest request) {
		_handler.post(new Runnable() {
			public void run() {
				_ready = fill;
				if (fill) _listener.onReceiveAd(InterstitialAd.this);
				else _listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void stopLoading() {
		_handler.removeCallbacksAndMessages(null);
	}

	public void show() {
		if (_ready) Log.d("InterstitialAd", "show");
		_ready = false;
	}
}
