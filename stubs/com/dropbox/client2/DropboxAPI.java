package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Dropbox v1 SDK's DropboxAPI. Files are kept in a local folder: the system
 * property "dropbox.stub.dir", by default "dropbox-stub" under java.io.tmpdir. A remote path such as
 * "/FreeMusicPlayBackup/AudioPlayer.Sqlite" maps to the same path below that folder. Revisions are
 * the files' last-modified times. Progress listeners are not called.
 */
public class DropboxAPI<SESS_T extends Session> {
	private final SESS_T mSession;

	public DropboxAPI(SESS_T session) {
		mSession = session;
	}

	public SESS_T getSession() {
		return mSession;
	}

	/**
	 * Writes the stream to the path, replacing any file there, and returns the new file's entry.
	 * The stream is read to its end and not closed.
	 */
	public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener)
			throws DropboxException {
		File file = localFile(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				copy(is, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new DropboxException("Upload of " + path + " failed: " + e.getMessage());
		}
		return new Entry(file);
	}

	/**
	 * Copies the file at the path to the stream, which is flushed but not closed. The rev argument
	 * is not checked: the current file is always read.
	 */
	public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener)
			throws DropboxException {
		File file = existingFile(path);
		try {
			InputStream in = new FileInputStream(file);
			try {
				copy(in, os);
				os.flush();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DropboxException("Download of " + path + " failed: " + e.getMessage());
		}
		return new DropboxFileInfo(new Entry(file));
	}

	/**
	 * Returns the entry of the path. For a folder with list true, contents holds the entries of at
	 * most fileLimit of its children. The hash and rev arguments are not checked.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
			throws DropboxException {
		File file = existingFile(path);
		Entry entry = new Entry(file);
		File[] children = file.listFiles();
		if (list && children != null) {
			entry.contents = new ArrayList<>();
			for (int i = 0; i < children.length && i < fileLimit; i++) {
				entry.contents.add(new Entry(children[i]));
			}
		}
		return entry;
	}

	private static File localFile(String path) {
		String root = System.getProperty("dropbox.stub.dir",
				new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath());
		// A leading "/" and doubled slashes are dropped, so the path always lands below root.
		return new File(new File(root), path);
	}

	private static File existingFile(String path) throws DropboxException {
		File file = localFile(path);
		if (!file.exists()) {
			throw new DropboxException("Not found: " + path);
		}
		return file;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * A file or folder: bytes is the size (0 for a folder) and rev the last-modified time.
	 */
	public static class Entry {
		public long bytes;

		public String rev;

		/**
		 * Set by metadata for a listed folder, otherwise null.
		 */
		public List<Entry> contents;

		private final String mName;

		Entry(File file) {
			bytes = file.isFile() ? file.length() : 0;
			rev = String.valueOf(file.lastModified());
			mName = file.getName();
		}

		public String fileName() {
			return mName;
		}
	}

	public static class DropboxFileInfo {
		private final Entry mMetadata;

		DropboxFileInfo(Entry metadata) {
			mMetadata = metadata;
		}

		public Entry getMetadata() {
			return mMetadata;
		}
	}
}
