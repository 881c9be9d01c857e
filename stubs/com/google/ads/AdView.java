/*
 * Stand-in for the AdMob SDK's banner. No ad server exists here: each load logs what it asks for
 * and answers "no ad" later on the main looper, unless a test sets fill; destroy() logs "destroy".
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
	public static boolean fill = false;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private final String _adUnitId;
	private AdListener _listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "request " + _adUnitId + (request != null && request.location != null ? " with location" : ""));
		_handler.post(new Runnable() {
			public void run() {
				if (fill) _listener.onReceiveAd(AdView.this);
				else _listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void destroy() {
		Log.d("AdView", "destroy");
		_handler.removeCallbacksAndMessages(null);
	}
}
