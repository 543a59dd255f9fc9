/*
 * Stand-in for the update checker library's UpdateRunnable (a check against an app store,
 * which can't be had here): the check finds no newer version, so no dialog is ever posted.
 */
package com.madx.updatechecker.lib;

import android.app.Activity;
import android.os.Handler;

public class UpdateRunnable {

	public UpdateRunnable(Activity activity, Handler handler) {
	}

	/** The installed version is always the newest one known. */
	public void start() {
	}
}
