package com.dropbox.client2;

/**
 * Stand-in for the Dropbox v1 SDK's ProgressListener. The app passes only null, so it has no
 * members and the stand-in DropboxAPI never calls it.
 */
public abstract class ProgressListener {
}
