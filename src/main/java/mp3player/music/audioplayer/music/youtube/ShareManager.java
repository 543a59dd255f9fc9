/*
 * Keeps the details of one chosen video (id, channel name, title and description) in a private
 * SharedPreferences file named YoutubePref and reads them back as a map. Each save overwrites all
 * four values, and clearVideo empties the file. The preferences and the one editor are opened once
 * in the constructor and reused by every method.
 */
package mp3player.music.audioplayer.music.youtube;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ShareManager {
	Context _context;
	int PRIVATE_MODE = 0;
	private static final String PREF_NAME = "YoutubePref";
	public static final String KEY_ID = "keyId";
	public static final String KEY_NAME = "name";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESC = "desc";

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	// Constructor
	public ShareManager(Context context) {
		this._context = context;
		// PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE, so only this app can read the
		// file.
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	/**
	 * All four keys are written with the one editor, and commit writes them together and blocks
	 * until the write is done.
	 */
	public void saveVideoDetails(String id, String name,String title, String desc){
		// Storing id in pref
		editor.putString(KEY_ID, id);

		// Storing channel title in pref
		editor.putString(KEY_NAME, name);

		editor.putString(KEY_TITLE, title);
		editor.putString(KEY_DESC, desc);

		// commit changes
		editor.commit();
	}
	/**
	 * A key that was never saved, or was cleared, still appears in the map with a null value.
	 */
	public HashMap<String, String> getVideoDetails() {
		HashMap<String, String> videoDetails = new HashMap<String, String>();
		// video id
		videoDetails.put(KEY_ID, pref.getString(KEY_ID, null));

		// channel title
		videoDetails.put(KEY_NAME, pref.getString(KEY_NAME, null));

		videoDetails.put(KEY_DESC, pref.getString(KEY_DESC, null));

		videoDetails.put(KEY_TITLE, pref.getString(KEY_TITLE, null));

		return videoDetails;
	}
	/**
	 * Removes every key in this file, so getVideoDetails afterwards returns four null values.
	 */
	public void clearVideo() {
		editor.clear();
		editor.commit();
	}
}
