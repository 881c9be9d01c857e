/* Stand-in for the AdMob SDK, which can't be had here: a banner's size. */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
