package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox v1 SDK's TokenPair: a key and a secret, read by the app through the
 * public fields.
 */
public abstract class TokenPair {
	public final String key;

	public final String secret;

	protected TokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
