/* Stand-in for the AdMob SDK, which can't be had here: an ad that loads. */
package com.google.ads;

public interface Ad {
	void loadAd(AdRequest request);
}
