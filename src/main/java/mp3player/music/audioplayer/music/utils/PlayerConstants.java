/*
 * Holds mutable playback state in public static fields, two song lists, four Handler slots and
 * scalar flags, shared by any class that uses them.
 */
package mp3player.music.audioplayer.music.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.music.model.SongDetailModel;

public class PlayerConstants {

	public static List<SongDetailModel> LAST_SELECTED_LIST = new ArrayList<>();
	public static List<SongDetailModel> CURRENT_PLAYLIST_LIST = new ArrayList<>();

	/**
	 * The Handler fields start null and stay null until some caller assigns them.
	 */
	public static Handler PROGRESSBAR_HANDLER;
	public static Handler PLAY_PAUSE_HANDLER;
	public static Handler SONG_CHANGE_HANDLER;
	public static Handler SLEEP_TIMER_HANDLER;

	/**
	 * A value of -1 here marks that no playlist, song id or song number is set yet.
	 */
	public static int SELECTED_PLAYLIST_ID = -1;
	public static long PLAYED_SONG_ID = -1;
	public static int SONG_NUMBER = -1;
	public static boolean SONG_PAUSED = true;
	public static boolean SONG_CHANGED = false;
	public static boolean SONG_SHUFFLE = false;
	public static boolean SONG_FROM_USER = false;
}
