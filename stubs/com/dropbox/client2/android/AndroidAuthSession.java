package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

/**
 * Stand-in for the Dropbox v1 Android SDK's AndroidAuthSession. Sign-in always succeeds:
 * startAuthentication marks it pending and opens the stand-in AuthActivity, which closes at once,
 * so the caller's next onResume finishes it.
 * The app key and access type are taken but not used.
 */
public class AndroidAuthSession implements Session {
	private AccessTokenPair mAccessTokenPair;

	private boolean mPending = false;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		this(appKeyPair, type, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		mAccessTokenPair = accessTokenPair;
	}

	public void startAuthentication(Context context) {
		mPending = true;
		context.startActivity(new Intent(context, AuthActivity.class));
	}

	/**
	 * True from startAuthentication until finishAuthentication.
	 */
	public boolean authenticationSuccessful() {
		return mPending;
	}

	/**
	 * Stores a new token pair. Throws IllegalStateException when no sign-in is pending.
	 */
	public void finishAuthentication() throws IllegalStateException {
		if (!mPending) {
			throw new IllegalStateException("No authentication is pending");
		}
		mPending = false;
		mAccessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	/**
	 * Null until a token pair was given to the constructor or stored by finishAuthentication.
	 */
	public AccessTokenPair getAccessTokenPair() {
		return mAccessTokenPair;
	}
}
