/*
 * Stand-in for the AdMob SDK's AdRequest (an ad service, not rebuilt here): a request carries
 * nothing, since no ad is ever filled.
 */
package com.google.android.gms.ads;

public class AdRequest {
	/** The error code the stand-in reports for every load. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
