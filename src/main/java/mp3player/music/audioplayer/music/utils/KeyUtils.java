/*
 * Gathers shared string constants: one launch action, six notification action strings, fragment
 * tag names and three selection keys. Each is public static final and set from a literal, so Java
 * treats it as a compile-time constant and copies its value into every class that reads it;
 * changing a value means recompiling those classes too.
 */
package mp3player.music.audioplayer.music.utils;

public class KeyUtils {

    public final static String LAUNCH_AUDIOPLAYER_ACTION = "mp3player.music.player.audioplayer.LAUNCH_AUDIOPLAYER_ACTION";

    /**
     * The six notification strings share one dotted prefix and differ only in the last segment, so
     * no two of them are equal, and none equals the launch action.
     */
    public static final String NOTIFY_PREVIOUS = "mp3player.music.player.audioplayer.previous";
    public static final String NOTIFY_DELETE = "mp3player.music.player.audioplayer.delete";
    public static final String NOTIFY_PLAY = "mp3player.music.player.audioplayer.play";
    public static final String NOTIFY_PAUSE = "mp3player.music.player.audioplayer.pause";
    public static final String NOTIFY_NEXT = "mp3player.music.player.audioplayer.next";
    public static final String NOTIFY_IMAGE = "mp3player.music.player.audioplayer.image";
    /**
     * No two tag values are equal; most repeat the constant's name in camel case, but the YouTube
     * and scan tags carry SongFragment in their values.
     */
    public static final String HOME_FRAGMENT_TAG = "HomeFragment";
    public static final String RECENT_PLAY_SONG_FRAGMENT_TAG = "RecentPlaySongFragment";
    public static final String FAVORITE_SONG_FRAGMENT_TAG = "FavoriteSongFragment";
    public static final String ALBUM_FRAGMENT_TAG = "AlbumFragment";
    public static final String ARTIST_FRAGMENT_TAG = "ArtistFragment";
    public static final String PLAYLIST_FRAGMENT_TAG = "PlaylistFragment";
    public static final String PLAYLIST_SONG_FRAGMENT_TAG = "PlaylistSongFragment";

    public static final String ALL_SONG_FRAGMENT_TAG = "AllSongFragment";
    public static final String FOLDER_FRAGMENT_TAG = "FolderFragment";
    public static final String FOLDER_SONG_FRAGMENT_TAG = "FolderSongFragment";
    public static final String ARTIST_SONG_FRAGMENT_TAG = "ArtistSongFragment";
    public static final String ABOUT_FRAGMENT_TAG = "AboutFragment";
    public static final String YOUTUBE_FRAGMENT_TAG = "YoutubeSongFragment";
    public static final String EQUALIZER_FRAGMENT_TAG = "EqualizerFragment";
    public static final String SETTING_FRAGMENT_TAG = "SettingFragment";
    public static final String SCAN_FRAGMENT_TAG = "ScanSongFragment";


    /**
     * Selection keys are plain words without the dotted prefix and match no tag value above.
     */
    public static final String SELECTED_ALBUM = "SelectedAlbum";
    public static final String SELECTED_FOLDER = "SelectedFolder";
    public static final String SELECTED_ARTIST = "SelectedArtist";

}
