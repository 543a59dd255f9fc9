/*
 * Scans the device's audio library through MediaStore into shared static indexes: a title-ordered
 * song list, an id-to-song map, artist, album and folder TreeMaps, and a list of album ids. The
 * recent, favorite and playlist lists are then built from database tables by looking each stored
 * id up in that id map, so setSongList (or a refill through setUpdatedSongList) has to run before
 * them. Settings live in one SharedPreferences file: savePreferences writes them by key and typed
 * getters read them back with fixed defaults. Album-art loading, duration formatting, a message
 * dialog, and device, service and network checks sit beside this shared state.
 */
package mp3player.music.audioplayer.music.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;

public class AudioPlayerUtils {

    /**
     * Preference keys for savePreferences and the getters. savePreferences matches the first four
     * case-insensitively and the rest exactly, so only the constants themselves are reliable keys.
     */
    public static final String LAST_SELECTED_BG = "background";
    public static final String LAST_SELECTED_LIST = "selected_list";
    public static final String LAST_SELECTED_ACTIONBAR_BG = "abbackground";
    public static final String LAST_SELECTED_POSITION = "selected_position";
    public static final String LAST_SELECTED_SLEEP_TIME = "sleep_timer";
    public static final String LAST_EDITED_SLEEP_TIME = "edited_sleep_timer";
    public static final String EQUALIZER_USER_BAND = "equalizer_user_band";
    public static final String EQUALIZER_GENRES = "equalizer_genres";
    public static final String EQUALIZER_REVERB = "equalizer_reverb";
    public static final String BASS_BOOST = "bass_boost";
    public static final String SONG_PLAYED = "song_playing";
    public static final String BACKUP_WITH_SONG = "backup_with_song";

    /**
     * Every read and write in this class opens this one file in MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "MP3PlayerPrefsFile";

    /**
     * Held statically by setActivity and handed back unchanged by getActivity.
     */
    private static FragmentActivity mActivity;
    /**
     * Album ids from the scan, each kept once, in the order they were first seen in the
     * title-sorted cursor.
     */
    private static List<Integer> mAlbumIdList;
    /**
     * Artist name, with its first letter upper-cased, mapped to its songs in scan order. Being a
     * TreeMap, the keys iterate in String order, where upper case sorts before lower case.
     */
    private static TreeMap<String, List<SongDetailModel>> mSongByArtistMap;
    private static TreeMap<String, List<SongDetailModel>> mSongByAlbumMap;
    private static TreeMap<String, List<SongDetailModel>> mSongByFolderMap;
    /**
     * MediaStore _ID mapped to its song model. The recent, favorite and playlist builders resolve
     * their stored ids through this map.
     */
    private static Map<Long, SongDetailModel> mSongDetailMap;
    private static List<SongDetailModel> mRecentSongList;
    private static List<SongDetailModel> mFavoriteSongList;
    private static Map<Integer, List<SongDetailModel>> mPlayListSongMap;
    private static List<PlayListNameModel> mPlayListNameList;
    /**
     * Songs in MediaStore TITLE_KEY order, as returned by the scan query.
     */
    private static List<SongDetailModel> mSongList;
    /**
     * Reset to 2 or advanced by one in setPageCount.
     */
    private static int mPageCount;
    /**
     * Stays -1 until setCurrentPlaySongId is first called.
     */
    private static long mCurrentPlaySongId = -1;
    private static Typeface mTypeFace;
    public static boolean sFromSplashActivty;
    public static String TAG = "AudioPlayer";

    /**
     * While this is false, v() writes nothing, so every scan trace in this class is silent. v1
     * logs regardless of this flag.
     */
    private static boolean DEBUG = false;


    /**
     * Verbose log under TAG, written only when DEBUG is set.
     */
    public static void v(String message) {
        if (DEBUG)
            Log.v(TAG, message);
    }

    public static void v1(String message) {
        Log.v(TAG, message);
    }

    /**
     * Loads the asset font once. getTextTypeFaceFont returns null until this has run.
     */
    public static void setTextTypeFaceFont(Activity activity) {
        mTypeFace = Typeface.createFromAsset(activity.getAssets(), "Verdana.ttf");
    }

    public static Typeface getTextTypeFaceFont() {
        return mTypeFace;
    }

    /**
     * false resets the count to 2 and true adds one, so a reset followed by two updates leaves 4.
     */
    public static void setPageCount(boolean updateSong) {
        if (!updateSong)
            mPageCount = 2;
        else
            mPageCount += 1;
    }

    public static int getPageCount() {
        return mPageCount;
    }

    /**
     * Rebuilds every song index from scratch with one MediaStore query. It returns true only when
     * songPath equals some row's DATA path, and in that case it also saves that row's number and
     * the whole list, so playback can be restored later.
     */
    public static boolean setSongList(Activity activity, String songPath) {
        v("Song Scaning Started");
        mSongList = new ArrayList<>();
        mSongDetailMap = new HashMap<>();
        mSongByArtistMap = new TreeMap<>();
        mSongByAlbumMap = new TreeMap<>();
        mSongByFolderMap = new TreeMap<>();
        mAlbumIdList = new ArrayList<>();

        ContentResolver musicResolver = activity
                .getContentResolver();
        // Sorting by TITLE_KEY gives mSongList its title order and fixes which row number songPath
        // receives.
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, new String[]{
                        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE}, null, null,
                MediaStore.Audio.Media.TITLE_KEY);
        boolean isPlay = false;
        int songNo = 0;
        int possition = -1;
        // If the cursor is null or has no rows, the fresh containers stay empty and the method
        // returns false without saving anything.
        if (musicCursor != null && musicCursor.moveToFirst()) {

            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);

            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);

            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);

            int albumColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);

            int albumIdColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM_ID);

            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);

            int nameColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);

            int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

            int sizeColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);

            String duration;
            String size;
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                // Null, empty and "<unknown>" (in any case) artists all become "Unknown Artist",
                // so these songs share one artist entry.
                if (thisArtist != null && thisArtist.length() > 0) {
                    if (thisArtist.equalsIgnoreCase("<unknown>"))
                        thisArtist = "Unknown Artist";
                } else
                    thisArtist = "Unknown Artist";

                String thisAlbum = musicCursor.getString(albumColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisUrl = musicCursor.getString(dataColumn);
                String thisName = musicCursor.getString(nameColumn);
                long thisDuration = musicCursor.getLong(durationColumn);
                // Bytes to megabytes rounded to two decimals. For example, 3,500,000 bytes is
                // about 3.338 MB, which becomes "3.34 MB", and 5,242,880 bytes becomes "5.0 MB".
                double sizeInMb = ((musicCursor.getDouble(sizeColumn) / 1024.0) / 1024.0);
                sizeInMb = Math.round(sizeInMb * 100.0) / 100.0;
                size = sizeInMb + " MB";
                // Milliseconds are cut to whole seconds. 215000 ms gives 215, which makeTimeString
                // turns into "03:35". Anything under 1000 ms becomes "0" rather than "00:00".
                int intTime = musicCursor.getInt(durationColumn) / 1000;
                duration = intTime == 0 ? "0" : makeTimeString(intTime);

                int albumId = musicCursor.getInt(albumIdColumn);
                // contains is a linear search, so each row costs a pass over the ids collected so
                // far.
                if (!mAlbumIdList.contains(albumId))
                    mAlbumIdList.add(albumId);

                // A null or empty songPath never matches. If several rows share the path, the last
                // one sets the position. songNo counts every cursor row, including rows the
                // contains check below keeps out of mSongList.
                if (songPath != null && !songPath.equals("") && songPath.equals(thisUrl)) {
                    v("Song Number : " + songNo + " \nId : " + thisId + "\nArtist : " + thisArtist
                            + "\nAlbum : " + thisAlbum + "\nTitle : " + thisTitle
                            + "\nUrl : " + thisUrl + "\nName : " + thisName
                            + "\nDuration : " + thisDuration + "\nSize : " + size);
                    isPlay = true;
                    possition = songNo;
                }
                v("------Song Details------");
                v("Song No : " + songNo);
                v("Id : " + thisId + "\nArtist : "
                        + thisArtist + "\nAlbum : " + thisAlbum
                        + "\nTitle : " + thisTitle + "\nUrl : "
                        + thisUrl + "\nName : " + thisName
                        + "\nDuration : " + thisDuration + "\nSize : " + size);

                SongDetailModel songDetailModel = new SongDetailModel(thisId, duration, thisArtist, thisAlbum, thisTitle, thisUrl, thisName, size, albumId, "");
                // The duplicate check relies on SongDetailModel's equals. A later row with the
                // same _ID still replaces the map entry below.
                if (!mSongList.contains(songDetailModel))
                    mSongList.add(songDetailModel);

                mSongDetailMap.put(thisId, songDetailModel);
                songNo++;

                // Only the first letter is upper-cased, and only for names longer than one
                // character, so "abba" and "Abba" fall under the same key.
                if (thisArtist != null) {
                    if (thisArtist.length() > 1)
                        thisArtist = thisArtist.substring(0, 1).toUpperCase() + thisArtist.substring(1);

                    if (mSongByArtistMap.containsKey(thisArtist))
                        mSongByArtistMap.get(thisArtist).add(songDetailModel);
                    else {
                        List<SongDetailModel> model = new ArrayList<SongDetailModel>();
                        model.add(songDetailModel);
                        mSongByArtistMap.put(thisArtist, model);
                    }
                }

                // Songs with a null album are left out of the album map. Other album names get the
                // same first-letter capitalisation as artists.
                if (thisAlbum != null) {
                    if (thisAlbum.length() > 1)
                        thisAlbum = thisAlbum.substring(0, 1).toUpperCase() + thisAlbum.substring(1);

                    if (mSongByAlbumMap.containsKey(thisAlbum))
                        mSongByAlbumMap.get(thisAlbum).add(songDetailModel);
                    else {
                        List<SongDetailModel> model = new ArrayList<SongDetailModel>();
                        model.add(songDetailModel);
                        mSongByAlbumMap.put(thisAlbum, model);
                    }
                }

                // The folder key is the name of the parent directory: ".../Music/Rock/a.mp3" goes
                // under "Rock". A path with no parent makes new File(null) throw, and the empty
                // catch then leaves that song out of the folder map only.
                if (thisUrl != null) {
                    try {
                        File file = new File(thisUrl);
                        if (file != null) {
                            String folderName = new File(file.getParent()).getName();
                            if (mSongByFolderMap.containsKey(folderName))
                                mSongByFolderMap.get(folderName).add(songDetailModel);
                            else {
                                v("Folder Name : " + folderName);
                                List<SongDetailModel> model = new ArrayList<SongDetailModel>();
                                model.add(songDetailModel);
                                mSongByFolderMap.put(folderName, model);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
            while (musicCursor.moveToNext())
                ;

        }
        // The cursor is closed whether or not it had rows.
        if (musicCursor != null)
            musicCursor.close();

        // Both values are saved only on a match: the row number through putInt, and the whole scan
        // list as Gson JSON, which getLastSongPosition and getLastSelectedList read back.
        if (isPlay) {
            savePreferences(AudioPlayerUtils.LAST_SELECTED_POSITION, possition, activity);
            savePreferences(AudioPlayerUtils.LAST_SELECTED_LIST, mSongList, activity);
        }
        v("Song Scaning Completed");
        return isPlay;
    }

    public static List<SongDetailModel> getSongList() {
        return mSongList;
    }

    /**
     * Refills the existing containers in place, so references already handed out by the getters
     * see the new contents. setSongList must have run first, because addAll and putAll are called
     * on each container even when it was null and skipped by the clear step.
     */
    public static void setUpdatedSongList(List<SongDetailModel> songList, List<Integer> albumIdList,
                                          TreeMap<String, List<SongDetailModel>> songByAlbumMap,
                                          TreeMap<String, List<SongDetailModel>> songByArtistMap,
                                          TreeMap<String, List<SongDetailModel>> songByFolderMap,
                                          Map<Long, SongDetailModel> songDetailMap) {
        if (mSongList != null) mSongList.clear();
        if (mAlbumIdList != null) mAlbumIdList.clear();
        if (mSongByAlbumMap != null) mSongByAlbumMap.clear();
        if (mSongByArtistMap != null) mSongByArtistMap.clear();
        if (mSongByFolderMap != null) mSongByFolderMap.clear();
        if (mSongDetailMap != null) mSongDetailMap.clear();
        mSongList.addAll(songList);
        mAlbumIdList.addAll(albumIdList);
        mSongByAlbumMap.putAll(songByAlbumMap);
        mSongByArtistMap.putAll(songByArtistMap);
        mSongByFolderMap.putAll(songByFolderMap);
        mSongDetailMap.putAll(songDetailMap);
    }

    public static List<Integer> getAlbumIdList() {
        return mAlbumIdList;
    }

    public static TreeMap<String, List<SongDetailModel>> getSongByArtistMap() {
        return mSongByArtistMap;
    }

    public static TreeMap<String, List<SongDetailModel>> getSongByAlbumMap() {
        return mSongByAlbumMap;
    }

    public static TreeMap<String, List<SongDetailModel>> getSongByFolderMap() {
        return mSongByFolderMap;
    }

    public static Map<Long, SongDetailModel> getSongDetailMap() {
        return mSongDetailMap;
    }

    /**
     * Returns null for an id not present in the last scan.
     */
    public static SongDetailModel getSongDetailModel(long id) {
        return mSongDetailMap.get(id);
    }

    /**
     * Builds the recently played list from Recent_Play, newest Time first. Column 1 holds the song
     * id as text and column 2 holds a millisecond timestamp as text. Ids not in the current scan
     * are dropped.
     */
    public static void setRecentSongList(Context context) {
        mRecentSongList = new ArrayList<>();
        // With no database, the list is left empty rather than null.
        SQLiteDatabase sqLiteDatabaseRead = DBUtils.getRecentPlaySongDB(context);
        if (sqLiteDatabaseRead == null) return;
        Cursor cursor = sqLiteDatabaseRead.query("Recent_Play", null, null, null, null,
                null, "Time DESC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SongDetailModel songDetailModel = getSongDetailModel(Long.parseLong(cursor.getString(1)));
                String time = cursor.getString(2);
                if (songDetailModel != null) {
                    String songTime = getSongPlayDate(time);
                    v("Date : " + songTime);
                    // The model is the same object held in the scan indexes, so the play date
                    // shows wherever that song appears.
                    songDetailModel.setSongPlayDate(songTime);
                    mRecentSongList.add(songDetailModel);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
    }

    public static List<SongDetailModel> getRecentSongList() {
        return mRecentSongList;
    }

    /**
     * Favorites from Favorite_Song in descending SongIndex order, resolved through the id map. Ids
     * missing from the scan are skipped.
     */
    public static void setFavoriteSongList(Context context) {
        mFavoriteSongList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabaseRead = DBUtils.getFavoriteSongDB(context);
        if (sqLiteDatabaseRead == null) return;
        Cursor cursor = sqLiteDatabaseRead.query("Favorite_Song", null, null, null, null,
                null, "SongIndex DESC");
        if (cursor != null && cursor.getCount() > 0) {
            v("Favorite Song List Count : " + cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SongDetailModel songDetailModel = getSongDetailModel(Long.parseLong(cursor.getString(1)));
                if (songDetailModel != null) {
                    v("Song : " + songDetailModel.getSongName());
                    mFavoriteSongList.add(songDetailModel);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
    }

    public static List<SongDetailModel> getFavoriteSongList() {
        return mFavoriteSongList;
    }

    /**
     * Groups PlayList_Song rows by the playlist id in column 2, each group in descending SongIndex
     * order. A playlist whose songs are all missing from the scan still gets an empty list entry.
     */
    public static void setPlayListSongMap(Context context) {
        mPlayListSongMap = new HashMap<>();
        List<SongDetailModel> songDetailModelList;
        SQLiteDatabase sqLiteDatabaseRead = DBUtils.getPlayListSongDB(context);
        if (sqLiteDatabaseRead == null) return;
        Cursor cursor = sqLiteDatabaseRead.query("PlayList_Song", null, null, null, null,
                null, "SongIndex DESC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = Long.parseLong(cursor.getString(1));
                int listId = cursor.getInt(2);
                if (mPlayListSongMap.containsKey(listId)) {
                    songDetailModelList = mPlayListSongMap.get(listId);
                    SongDetailModel songDetailModel = getSongDetailModel(id);
                    if (songDetailModel != null)
                        songDetailModelList.add(songDetailModel);
                } else {
                    songDetailModelList = new ArrayList<>();
                    SongDetailModel songDetailModel = getSongDetailModel(id);
                    if (songDetailModel != null)
                        songDetailModelList.add(songDetailModel);
                    mPlayListSongMap.put(listId, songDetailModelList);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
    }

    public static Map<Integer, List<SongDetailModel>> getPlayListSongMap() {
        return mPlayListSongMap;
    }

    /**
     * Loads playlist names in table order, taking the id from column 0 and the name from column 1.
     * Without a database the list stays empty.
     */
    public static void setPlayListNameList(Context context) {
        SQLiteDatabase sqLiteDatabase = DBUtils.getPlayListNameDB(context);
        mPlayListNameList = new ArrayList<>();
        if (sqLiteDatabase == null) return;
        Cursor cursor = sqLiteDatabase.query("PlayList",
                null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                String playlistName = cursor.getString(1);
                PlayListNameModel model = new PlayListNameModel(id, playlistName);
                mPlayListNameList.add(model);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
    }

    public static List<PlayListNameModel> getPlayListNameList() {
        return mPlayListNameList;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show here.
     */
    public static void updatePlayListNameList(List<PlayListNameModel> playListNameList) {
        mPlayListNameList = playListNameList;
    }

    /**
     * Seconds to "mm:ss", both zero-padded: 125 gives "02:05". From an hour on, the hours come
     * first, as the scan shows them: 3725 gives "1:02:05".
     */
    private static String makeTimeString(int secs) {
        int mint = secs / 60;
        int sec = secs % 60;
        return secs >= 3600 ? String.format("%d:%02d:%02d", mint / 60, mint % 60, sec)
                : String.format("%02d:%02d", mint % 60, sec);
    }

    /**
     * Big notifications need API 16 or higher.
     */
    public static boolean isSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Lock-screen controls need API 14 or higher.
     */
    public static boolean isSupportLockScreenControls() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Compares serviceName with the fully qualified class name of each running service and returns
     * true on the first exact match.
     */
    public static boolean isServiceRunning(String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the MediaStore album-art entry for album_id and decodes it. Any failure covered by the
     * catches, such as a missing file or running out of memory, returns null.
     */
    public static Bitmap getAlbumart(Context context, int album_id) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(uri, "r");

            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                // On a phone the bounds are read first, so the art is decoded scaled down by a
                // power of two to no less than 150 pixels on its shorter side.
                if (!AudioPlayerUtils.isTablet(context)) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fd, null, options);
                    // For example, 1000x800 art gives 800 / 150 = 5, which the decoder rounds down
                    // to 4 and decodes at 250x200. Art under 150 pixels gives 0, which is raised
                    // to 1, meaning full size.
                    options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 150);
                    options.inJustDecodeBounds = false;
                }
                bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
                pfd.close();
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Error e) {
            AudioPlayerUtils.v("getAlbumart.Error : " + e.getMessage());
        } catch (FileNotFoundException e) {
            AudioPlayerUtils.v("getAlbumart.FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            AudioPlayerUtils.v("getAlbumart.IOException : " + e.getMessage());
        }
        return bm;
    }

    /**
     * After recycle the bitmap can no longer be drawn, so callers must drop every use of it.
     */
    public static void clearBitmap(Bitmap bitmap) {
        bitmap.recycle();
        System.gc();
    }

    /**
     * Deletes the app cache directory tree. Any exception is swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, leaving that child and its
     * remaining siblings in place. Returns false for null or a path that is neither a file nor a
     * directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Decodes the album art at full size for the player screen. An Error (out of memory included)
     * or a missing file falls back to a bundled default, the larger one on tablets. Other
     * IOExceptions return null.
     */
    public static Bitmap getAudioPlayerAlbumart(Context context, int album_id) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(uri, "r");

            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
                pfd.close();
            }
        } catch (Error e) {
            AudioPlayerUtils.v("getAlbumart.Error : " + e.getMessage());
            if (AudioPlayerUtils.isTablet(context)) {
                bm = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.large_default_music_tablet, options);
            } else {
                bm = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.default_album_identify, options);
            }

        } catch (FileNotFoundException e) {
            AudioPlayerUtils.v("getAlbumart.FileNotFoundException : " + e.getMessage());
            if (AudioPlayerUtils.isTablet(context)) {
                bm = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.large_default_music_tablet, options);
            } else {
                bm = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.default_album_identify, options);
            }
        } catch (IOException e) {
            AudioPlayerUtils.v("getAlbumart.IOException : " + e.getMessage());
        }
        return bm;
    }

    /**
     * Milliseconds to "mm:ss", or "h:mm:ss" from one hour on. For example, 65000 gives "01:05" and
     * 3725000 gives "1:02:05". Hours are not padded and never wrap.
     */
    public static String getDuration(long lTime) {
        long secs = (lTime / 1000 % 60);
        long mins = (lTime / 60000 % 60);
        long hours = lTime / 3600000;
        String secsText = (secs < 10 ? "0" : "") + secs;
        String minsText = (mins < 10 ? "0" : "") + mins;
        String hoursText = "" + hours;
        if (hours > 0)
            return hoursText + ":" + minsText + ":" + secsText;
        else
            return minsText + ":" + secsText;
    }

    /**
     * Stores the id of the current song for later reads through getCurrentPlaySongId.
     */
    public static void setCurrentPlaySongId(long id) {
        mCurrentPlaySongId = id;
    }

    public static long getCurrentPlaySongId() {
        return mCurrentPlaySongId;
    }

    /**
     * Shows a title-less message dialog, but only while the activity is not finishing. Outside
     * touches do not close it, and the OK button dismisses it.
     */
    public static final void showAlertDialog(FragmentActivity mContext, String errorMessage) {

        if (!mContext.isFinishing()) {
            final Dialog dialog = new Dialog(mContext);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert_dialog);
            dialog.setCanceledOnTouchOutside(false);

            TextView messageText = (TextView) dialog
                    .findViewById(R.id.alert_message_textview);
            Button okButton = (Button) dialog.findViewById(R.id.ok_button);

            messageText.setText(errorMessage);

            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The value must have the type the key stores (String, Integer, Boolean, or any object for the
     * list key), or the cast throws ClassCastException. An unknown key writes nothing but still
     * commits. commit writes synchronously.
     */
    public static void savePreferences(String key, Object value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (key.equalsIgnoreCase(LAST_SELECTED_BG))
            editor.putString(LAST_SELECTED_BG, (String) value);
        else if (key.equalsIgnoreCase(LAST_SELECTED_ACTIONBAR_BG))
            editor.putString(LAST_SELECTED_ACTIONBAR_BG, (String) value);
        else if (key.equalsIgnoreCase(LAST_SELECTED_LIST))
            editor.putString(LAST_SELECTED_LIST, new Gson().toJson(value));
        else if (key.equalsIgnoreCase(LAST_SELECTED_POSITION))
            editor.putInt(LAST_SELECTED_POSITION, (Integer) value);
        else if (key.equals(SONG_PLAYED))
            editor.putBoolean(SONG_PLAYED, (Boolean) value);
        else if (key.equals(LAST_SELECTED_SLEEP_TIME))
            editor.putString(LAST_SELECTED_SLEEP_TIME, (String) value);
        else if (key.equals(LAST_EDITED_SLEEP_TIME))
            editor.putString(LAST_EDITED_SLEEP_TIME, (String) value);
        else if (key.equals(BASS_BOOST))
            editor.putInt(BASS_BOOST, (Integer) value);
        else if (key.equals(EQUALIZER_GENRES))
            editor.putInt(EQUALIZER_GENRES, (Integer) value);
        else if (key.equals(EQUALIZER_USER_BAND))
            editor.putInt(EQUALIZER_USER_BAND, (Integer) value);
        else if (key.equals(EQUALIZER_REVERB))
            editor.putInt(EQUALIZER_REVERB, (Integer) value);
        else if (key.equals(BACKUP_WITH_SONG))
            editor.putBoolean(BACKUP_WITH_SONG, (Boolean) value);
        editor.commit();
    }

    /**
     * Each audio-effect getter returns 0 when nothing has been saved.
     */
    public static int getLastBassBoostValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(BASS_BOOST, 0);
    }

    public static int getLastEqualizerGenrestValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(EQUALIZER_GENRES, 0);
    }

    public static int getLastEqualizerBandValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(EQUALIZER_USER_BAND, 0);
    }

    public static int getLastEqualizerReverb(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(EQUALIZER_REVERB, 0);
    }

    /**
     * Both sleep-time getters default to "Off".
     */
    public static String getLastEditedSleepTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(LAST_EDITED_SLEEP_TIME, "Off");
    }

    public static String getLastSelectedSleepTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(LAST_SELECTED_SLEEP_TIME, "Off");
    }

    /**
     * Resolves the saved drawable name, "skin_1" by default, to a resource id. getIdentifier
     * returns 0 when no drawable has that name.
     */
    public static int getLastSelectorBG(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String bgDrawableName = settings.getString(LAST_SELECTED_BG, "skin_1");
        return context.getResources().
                getIdentifier(bgDrawableName, "drawable", context.getPackageName());
    }

    /**
     * Defaults to 0 when no song path has been matched by a scan.
     */
    public static int getLastSongPosition(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(LAST_SELECTED_POSITION, 0);
    }

    public static boolean getSongPlayed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(SONG_PLAYED, false);
    }

    public static boolean getIsBackupWithSong(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(BACKUP_WITH_SONG, false);
    }

    /**
     * Returns the list saved by setSongList. Gson gives null when nothing has been stored. The
     * anonymous TypeToken keeps the element type so the items come back as SongDetailModel.
     */
    public static List<SongDetailModel> getLastSelectedList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = settings.getString(LAST_SELECTED_LIST, null);
        Type type = new TypeToken<List<SongDetailModel>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Same lookup as getLastSelectorBG, with "action_bar_skin1" as the default name.
     */
    public static int getLastSelectorActionbarBG(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String abDrawableName = settings.getString(LAST_SELECTED_ACTIONBAR_BG, "action_bar_skin1");
        return context.getResources().
                getIdentifier(abDrawableName, "drawable", context.getPackageName());
    }

    /**
     * Masks out the size bits, which are ordered small < normal < large < xlarge, so both large
     * and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * time must be epoch milliseconds as decimal text, or parseLong throws. It is formatted in the
     * default locale and time zone.
     */
    public static String getSongPlayDate(String time) {
        DateFormat df = new SimpleDateFormat("MMM dd,yyyy");
        Date result = new Date(Long.parseLong(time));
        return (df.format(result));
    }

    /**
     * Uses reflection to replace a static Typeface field such as "MONOSPACE" with a font loaded
     * from assets, so views using that default pick up the custom font. Any failure is only
     * logged.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {

        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);


        } catch (Exception e) {
            Log.e("Can " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, customFontFileNameInAssets);
        }
    }

    /**
     * Wi-Fi counts only when it is connected and the supplicant state is COMPLETED or ASSOCIATED.
     * Otherwise it falls through to checking mobile data. A null context or manager gives false.
     */
    public static boolean isConnectedToInternet(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo mobileInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (wifiInfo != null && wifiInfo.isAvailable()) {
                    if (wifiInfo != null && wifiInfo.isAvailable()
                            && wifiInfo.isConnected()) {
                        final WifiManager wifiManager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        SupplicantState supplicantState = wifiManager
                                .getConnectionInfo().getSupplicantState();
                        if (String.valueOf(supplicantState)
                                .equalsIgnoreCase("COMPLETED")
                                || String.valueOf(supplicantState)
                                .equalsIgnoreCase("ASSOCIATED")) {
                            return true;
                        }
                    }
                }

                if (mobileInfo != null && mobileInfo.isAvailable()) {
                    if (mobileInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Kept statically and returned as is by getActivity.
     */
    public static void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    public static FragmentActivity getActivity() {
        return mActivity;
    }
}
