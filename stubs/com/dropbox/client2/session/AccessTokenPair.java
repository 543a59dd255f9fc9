package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox v1 SDK's AccessTokenPair: the token pair a finished sign-in gives.
 */
public class AccessTokenPair extends TokenPair {
	public AccessTokenPair(String key, String secret) {
		super(key, secret);
	}
}
