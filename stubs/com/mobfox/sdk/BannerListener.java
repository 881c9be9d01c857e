/* Stand-in for the MobFox SDK, which can't be had here: what a banner reports. */
package com.mobfox.sdk;

public interface BannerListener {
	void adClicked();
	void bannerLoadFailed(RequestException error);
	void bannerLoadSucceeded();
	void noAdFound();
}
