package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox v1 SDK's AppKeyPair: the app's key and secret.
 */
public class AppKeyPair extends TokenPair {
	public AppKeyPair(String key, String secret) {
		super(key, secret);
	}
}
