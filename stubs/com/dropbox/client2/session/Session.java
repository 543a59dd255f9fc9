package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox v1 SDK's Session: only the access type the app asks for.
 */
public interface Session {

	enum AccessType {
		APP_FOLDER
	}
}
