/* Stand-in for the AdMob SDK, which can't be had here: what a load asks for. */
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public enum ErrorCode { NO_FILL }

	Location location;

	public void setLocation(Location location) {
		this.location = location;
	}
}
