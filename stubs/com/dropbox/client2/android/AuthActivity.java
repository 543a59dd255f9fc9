package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Dropbox v1 Android SDK's sign-in screen (a sign-in service, not rebuilt here):
 * it closes at once, so the caller resumes and finds the sign-in done.
 */
public class AuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
