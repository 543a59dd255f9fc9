package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox v1 SDK's DropboxException: the checked exception of every file call.
 */
public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
