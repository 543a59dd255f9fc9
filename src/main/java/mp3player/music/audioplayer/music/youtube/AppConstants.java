package mp3player.music.audioplayer.music.youtube;

/**
 * Constants shared by implementers; ServerResponseListener extends this, so SEARCH_VIDEO is usable
 * unqualified.
 */
public interface AppConstants {
	/**
	 * Search yt_video constants
	 */
	public static final int SEARCH_VIDEO = 2;//search videos.

	/**
	 * Server Messages.
	 */
	public static final String SEARCH_VIDEO_MSG = "Searching Videos";
	public static final String DIALOG_TITLE = "Loading";
	public static final String APP_NAME = "Free Audio Music Player- Mp3 Player";


	/**
	 * Youtube Query constants
	 */
	public static final long NUMBER_OF_VIDEOS_RETURNED = 50;

	/**
	 * Google Developer Account key.
	 */
	public static final String KEY = "YOUR_API_KEY";

}
