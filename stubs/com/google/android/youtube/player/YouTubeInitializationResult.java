package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could
 * not be initialized. The stand-in fragments always succeed, so nothing hands these out.
 */
public enum YouTubeInitializationResult {
	SUCCESS,
	SERVICE_MISSING;

	/** Whether the user can fix it (by installing the player service). */
	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING;
	}

	/** A dialog telling the user what went wrong; requestCode is unused by the stand-in. */
	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("YouTube player unavailable (" + toString() + ")")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
