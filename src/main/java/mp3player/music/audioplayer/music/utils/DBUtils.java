/*
 * Stores playlists, playlist songs, favorites and recently played songs in four tables of one
 * SQLite file under the app's files directory. Each table has a getter that caches a static handle
 * and, when that handle is missing or closed, reopens the file through getMusicDatabase, which
 * creates the table if sqlite_master does not list it; closeDB closes all four handles. The insert
 * and delete methods query for a matching row before writing, and several also update the
 * in-memory lists and map held by AudioPlayerUtils so that copy follows the database.
 */
package mp3player.music.audioplayer.music.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;

public class DBUtils {
    /**
     * All four tables live in this one file, and each getter opens its own handle to it.
     */
    public static final String MUSIC_DB_NAME = "AudioPlayer.Sqlite";

    public static final String SONG_INDEX = "SongIndex";

    private static final String SONG_ID = "SongId";


    public static final String PLAYLIST_NAME_TABLE_NAME = "PlayList";

    private static final String PLAYLIST_NAME = "SongPlaylistName";

    public static final String PLAYLIST_SONG_TABLE_NAME = "PlayList_Song";

    private static final String SONG_PLAYLIST_ID = "SongPlaylistId";


    /**
     * SongPlaylistId is an INTEGER PRIMARY KEY, so SQLite assigns it as the rowid on insert, and
     * the row id returned by insertPlayListName is the new playlist's id.
     */
    private static final String PLAYLIST_NAME_TABLE_CREATION_QUERY = "CREATE TABLE PlayList(SongPlaylistId INTEGER PRIMARY KEY,SongPlaylistName TEXT)";

    /**
     * SongIndex aliases the rowid. SongId has TEXT affinity, so the long ids callers put are
     * stored as text, and the equality queries below bind the id as a string to match.
     */
    private static final String PLAYLIST_SONG_TABLE_CREATION_QUERY = "CREATE TABLE PlayList_Song(SongIndex INTEGER PRIMARY KEY, SongId TEXT, SongPlaylistId INTEGER)";


    public static final String FAVORITE_SONG_TABLE_NAME = "Favorite_Song";

    private static final String FAVORITE_SONG_TABLE_CREATION_QUERY = "CREATE TABLE Favorite_Song(SongIndex INTEGER PRIMARY KEY, SongId TEXT)";


    public static final String RECENT_PLAY_SONG_TABLE_NAME = "Recent_Play";

    public static final String SONG_TIME = "Time";

    /**
     * Time keeps System.currentTimeMillis written as decimal text.
     */
    private static final String RECENT_PLAY_SONG_TABLE_CREATION_QUERY = "CREATE TABLE Recent_Play(SongIndex INTEGER PRIMARY KEY, SongId TEXT, Time TEXT)";


    /**
     * These static handles are shared across the process, one per table, each opened separately on
     * the same file.
     */
    private static SQLiteDatabase mPlayListNameDB = null;

    private static SQLiteDatabase mPlayListSongDB = null;

    private static SQLiteDatabase mFavoriteSongDB = null;

    private static SQLiteDatabase mRecentPlaySongDB = null;


    public static String getDefaultAppPath(Context context) {
        // Ends with a slash so a file name can be appended directly.
        String mDefaultAppPath = context.getFilesDir().getAbsolutePath() + "/";
        return mDefaultAppPath;
    }

    /**
     * Opens or creates the shared database file and makes sure the named table exists. Only the
     * four table-name constants map to a creation statement.
     */
    public static SQLiteDatabase getMusicDatabase(Context context, String mTablename) {
        SQLiteDatabase mSqLiteDatabase = null;
        String mMusicDatabasePath = getDefaultAppPath(context) + "/" + MUSIC_DB_NAME;
        AudioPlayerUtils.v("Application Path : "+mMusicDatabasePath);

        String mDatabaseQuery = null;
        if (mTablename.equals(PLAYLIST_NAME_TABLE_NAME))
            mDatabaseQuery = PLAYLIST_NAME_TABLE_CREATION_QUERY;
        else if (mTablename.equals(PLAYLIST_SONG_TABLE_NAME))
            mDatabaseQuery = PLAYLIST_SONG_TABLE_CREATION_QUERY;
        else if (mTablename.equals(FAVORITE_SONG_TABLE_NAME))
            mDatabaseQuery = FAVORITE_SONG_TABLE_CREATION_QUERY;
        else if (mTablename.equals(RECENT_PLAY_SONG_TABLE_NAME))
            mDatabaseQuery = RECENT_PLAY_SONG_TABLE_CREATION_QUERY;

        // A SQLiteException is logged and swallowed. The method then returns whatever handle was
        // opened, or null if opening failed, and every getter's caller checks for null.
        try {
            mSqLiteDatabase = context.openOrCreateDatabase(mMusicDatabasePath, Context.MODE_PRIVATE, null);

            // Checking sqlite_master first keeps repeated calls harmless, because CREATE TABLE on
            // an existing table would raise an error.
            boolean mTableExists = isTableExists(mSqLiteDatabase, mTablename);
            if (!mTableExists) {
                mSqLiteDatabase.execSQL(mDatabaseQuery);
                AudioPlayerUtils.v(mTablename + " has created successfully");
            }

        } catch (SQLiteException mSqLiteException) {
            mSqLiteException.printStackTrace();
            AudioPlayerUtils.v("" + mSqLiteException);
        }
        return mSqLiteDatabase;
    }

    /**
     * Counts sqlite_master rows of type "table" with the given name. It returns false for a null
     * name or a null or closed database without querying.
     */
    public static boolean isTableExists(SQLiteDatabase mSqLiteDatabase, String mTableName) {
        boolean mTableExists = false;

        if (mTableName == null || mSqLiteDatabase == null || !mSqLiteDatabase.isOpen()) {
            return false;
        }

        Cursor mCursor = mSqLiteDatabase.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", mTableName});
        // COUNT(*) yields one row, so moveToFirst normally succeeds, and a count of 0 means the
        // table is absent.
        if (!mCursor.moveToFirst()) {
            return false;
        }
        int mTableCount = mCursor.getInt(0);
        mCursor.close();
        mTableExists = mTableCount > 0;
        return mTableExists;
    }

    /**
     * Reuses the cached handle only while it is still open. Otherwise it opens the shared file
     * again through getMusicDatabase and caches that handle for closeDB.
     */
    public static SQLiteDatabase getPlayListNameDB(Context context) {
        SQLiteDatabase mSqLiteDatabase = null;
        if ((mPlayListNameDB != null) && mPlayListNameDB.isOpen())
            mSqLiteDatabase = mPlayListNameDB;
        else
            mSqLiteDatabase = mPlayListNameDB = getMusicDatabase(context, PLAYLIST_NAME_TABLE_NAME);

        return mSqLiteDatabase;
    }

    /**
     * Uses the same reuse-or-reopen rule for the playlist-song table. Whichever getter runs first
     * creates the file, and each later one adds only its own missing table.
     */
    public static SQLiteDatabase getPlayListSongDB(Context context) {
        SQLiteDatabase mSqLiteDatabase = null;
        if ((mPlayListSongDB != null) && mPlayListSongDB.isOpen())
            mSqLiteDatabase = mPlayListSongDB;
        else
            mSqLiteDatabase = mPlayListSongDB = getMusicDatabase(context, PLAYLIST_SONG_TABLE_NAME);

        return mSqLiteDatabase;
    }
    /**
     * Returns the cached playlist-song handle without opening anything and ignores the context. It
     * is null until getPlayListSongDB has run and may be a closed handle after closeDB.
     */
    public static SQLiteDatabase getPlayListDB(Context context) {
        return mPlayListSongDB;
    }

    /**
     * Reuses or reopens the favorites handle in the same way.
     */
    public static SQLiteDatabase getFavoriteSongDB(Context context) {
        SQLiteDatabase mSqLiteDatabase = null;
        if ((mFavoriteSongDB != null) && mFavoriteSongDB.isOpen())
            mSqLiteDatabase = mFavoriteSongDB;
        else
            mSqLiteDatabase = mFavoriteSongDB = getMusicDatabase(context, FAVORITE_SONG_TABLE_NAME);

        return mSqLiteDatabase;
    }

    /**
     * Reuses or reopens the recent-play handle in the same way.
     */
    public static SQLiteDatabase getRecentPlaySongDB(Context context) {
        SQLiteDatabase mSqLiteDatabase = null;
        if ((mRecentPlaySongDB != null) && mRecentPlaySongDB.isOpen())
            mSqLiteDatabase = mRecentPlaySongDB;
        else
            mSqLiteDatabase = mRecentPlaySongDB = getMusicDatabase(context, RECENT_PLAY_SONG_TABLE_NAME);

        return mSqLiteDatabase;
    }

    /**
     * Closes each open cached handle but leaves the fields set. The next getter call then sees
     * isOpen false and reopens the file.
     */
    public static void closeDB() {
        if ((mPlayListNameDB != null) && mPlayListNameDB.isOpen())
            mPlayListNameDB.close();
        if ((mPlayListSongDB != null) && mPlayListSongDB.isOpen())
            mPlayListSongDB.close();
        if ((mFavoriteSongDB != null) && mFavoriteSongDB.isOpen())
            mFavoriteSongDB.close();
        if ((mRecentPlaySongDB != null) && mRecentPlaySongDB.isOpen())
            mRecentPlaySongDB.close();
    }

    /**
     * Moves a song to the top of the recent list. It deletes any rows with that SongId, inserts a
     * fresh row stamped with the current time, and mirrors this in AudioPlayerUtils' recent list
     * by removing the song and re-adding it at index 0. It returns the new row id, or 0 when no
     * database handle is available.
     */
    public static long insertRecentPlaySong(SongDetailModel mSongDetail, Context context) {
        long mLastRowId = 0;
        long mSongID = mSongDetail.getSongId();
        AudioPlayerUtils.v("insertRecentPlaySong.SongId : "+mSongID);
        ContentValues mContentValues = new ContentValues();
        long mTime = System.currentTimeMillis();
        mContentValues.put(SONG_ID, mSongID);
        mContentValues.put(SONG_TIME, String.valueOf(mTime));
        SQLiteDatabase mRecentPlaySongDB = getRecentPlaySongDB(context);
        List<SongDetailModel> mRecentSongDetailList = AudioPlayerUtils.getRecentSongList();
        if (mRecentPlaySongDB != null) {
            String mSongIdCondition = SONG_ID + " = ?";
            String[] mSongIdValue = {"" + mSongID};
            // Looks up existing rows first so both the delete and the in-memory removal happen
            // only when the song was already recorded.
            Cursor mCursor = mRecentPlaySongDB.query(RECENT_PLAY_SONG_TABLE_NAME, null, mSongIdCondition, mSongIdValue, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mRecentPlaySongDB.delete(RECENT_PLAY_SONG_TABLE_NAME, mSongIdCondition, mSongIdValue);
                if (mSongDetail != null && mRecentSongDetailList != null)
                    mRecentSongDetailList.remove(mSongDetail);
            }
            if (mCursor != null) mCursor.close();

            // The insert runs whether or not a row was deleted, so after the call the song has at
            // most one row, with the newest time. For example, replaying an already listed song
            // deletes its old row, inserts a new one and moves the song to the front of the list.
            mLastRowId = mRecentPlaySongDB.insert(RECENT_PLAY_SONG_TABLE_NAME, null, mContentValues);
            // SQLiteDatabase.insert returns -1 on failure, so the in-memory list is changed only
            // for a real row id.
            if (mLastRowId > 0) {
                if (mSongDetail != null && mRecentSongDetailList != null)
                    mRecentSongDetailList.add(0, mSongDetail);
                AudioPlayerUtils.v("Last Row Id : " + mLastRowId);
            }
        }
        AudioPlayerUtils.v("insertRecentPlaySong.rowId : "+mLastRowId);
        return mLastRowId;
    }

    /**
     * Deletes every recent-play row for the song and returns how many were removed. It returns 0
     * when none match or no handle is available, and it leaves the in-memory recent list
     * unchanged.
     */
    public static int deleteRecentPlaySong(long mSongId, Context context) {
        int deletedRowCount = 0;
        SQLiteDatabase mRecentPlaySongDB = getRecentPlaySongDB(context);
        if (mRecentPlaySongDB != null) {
            String mSongIdCondition = SONG_ID + " = ? ";
            String[] mSongIdValue = {"" + mSongId};

            Cursor mCursor = mRecentPlaySongDB.query(RECENT_PLAY_SONG_TABLE_NAME, null, mSongIdCondition, mSongIdValue, null, null, null);
            if (mCursor != null && mCursor.getCount()>0){
                deletedRowCount = mRecentPlaySongDB.delete(RECENT_PLAY_SONG_TABLE_NAME, mSongIdCondition, mSongIdValue);
                AudioPlayerUtils.v("Deleted Row from Song = "+deletedRowCount);
            }
            if (mCursor != null) mCursor.close();

        }
        return deletedRowCount;
    }

    /**
     * Adds a favorite only when no row with that SongId exists, so a repeat call returns 0. On
     * success the song's model is appended to the end of AudioPlayerUtils' favorite list, if a
     * model is found for the id.
     */
    public static long insertFavoriteSong(long mSongId, Context context) {
        long mLastRowId = 0;
        SongDetailModel mSongDetail = AudioPlayerUtils.getSongDetailModel(mSongId);
        List<SongDetailModel> mFavoriteSongDetailList = AudioPlayerUtils.getFavoriteSongList();
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(SONG_ID, mSongId);
        SQLiteDatabase mFavoriteSongDB = getFavoriteSongDB(context);
        if (mFavoriteSongDB != null) {
            String mSongIdCondition = SONG_ID + " = ? ";
            String[] mSongIdValue = {"" + mSongId};
            Cursor mCursor = mFavoriteSongDB.query(FAVORITE_SONG_TABLE_NAME, null, mSongIdCondition, mSongIdValue, null, null, null);
            // A null or empty cursor is treated as "not yet a favorite".
            if (mCursor == null || mCursor.getCount() <= 0) {
                mLastRowId = mFavoriteSongDB.insert(FAVORITE_SONG_TABLE_NAME, null, mContentValues);
                if (mLastRowId > 0) {
                    if (mSongDetail != null)
                        mFavoriteSongDetailList.add(mSongDetail);
                    AudioPlayerUtils.v("Last Row Id : " + mLastRowId);
                }
            }
            if (mCursor != null) mCursor.close();
        }
        return mLastRowId;
    }

    /**
     * Removes every favorite row for the song and returns the count. The in-memory favorite list
     * is left unchanged.
     */
    public static int deleteFavoriteSong(long mSongId, Context context) {
        int deletedRowCount = 0;
        SQLiteDatabase mFavoriteSongDB = getFavoriteSongDB(context);
        if (mFavoriteSongDB != null) {
            String mSongIdCondition = SONG_ID + " = ? ";
            String[] mSongIdValue = {"" + mSongId};

            Cursor mCursor = mFavoriteSongDB.query(FAVORITE_SONG_TABLE_NAME, null, mSongIdCondition, mSongIdValue, null, null, null);
            if (mCursor != null && mCursor.getCount()>0){
                deletedRowCount = mFavoriteSongDB.delete(FAVORITE_SONG_TABLE_NAME, mSongIdCondition, mSongIdValue);
                AudioPlayerUtils.v("Deleted Row from Song = "+deletedRowCount);
            }
            if (mCursor != null) mCursor.close();

        }
        return deletedRowCount;
    }

    /**
     * Adds a song to a playlist only when that (song, playlist) pair is absent, then mirrors it in
     * AudioPlayerUtils' map keyed by the integer playlist id. For example, if playlist "3" maps to
     * [A], adding B gives [B, A], while an absent key "7" gets a new list [B].
     */
    public static long insertPlayListSong(long mSongId, String mPlaylistId
            , Context context) {
        long mLastRowId = 0;
        SongDetailModel mSongDetail = AudioPlayerUtils.getSongDetailModel(mSongId);
        Map<Integer, List<SongDetailModel>> mPlaylistSongDetailMap = AudioPlayerUtils.getPlayListSongMap();
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(SONG_ID, mSongId);
        // The playlist id arrives as text, and the INTEGER affinity of the column stores numeric
        // text such as "3" as the integer 3.
        mContentValues.put(SONG_PLAYLIST_ID, mPlaylistId);
        SQLiteDatabase mPlayListSongDB = getPlayListSongDB(context);
        if (mPlayListSongDB != null) {
            String mSongIdCondition = SONG_ID + " = ? " + "AND"
                    + " " + SONG_PLAYLIST_ID + " = ? ";
            // The bound values follow the placeholder order: song id first, then playlist id.
            String[] mSongIdValue = {"" + mSongId, mPlaylistId};
            Cursor mCursor = mPlayListSongDB.query(PLAYLIST_SONG_TABLE_NAME, null, mSongIdCondition, mSongIdValue, null, null, null);
            if (mCursor == null || mCursor.getCount() <= 0) {
                mLastRowId = mPlayListSongDB.insert(PLAYLIST_SONG_TABLE_NAME, null, mContentValues);
                if (mLastRowId > 0) {
                    if (mSongDetail != null
                            && mPlaylistId != null && mPlaylistId.length() > 0) {
                        // A non-numeric playlist id throws NumberFormatException here, after the
                        // database row has already been inserted.
                        int mPlaylistIdInt = Integer.parseInt(mPlaylistId);
                        if (mPlaylistSongDetailMap.containsKey(mPlaylistIdInt)) {
                            List<SongDetailModel> mPlaylistSongDetailList = mPlaylistSongDetailMap.get(mPlaylistIdInt);
                            // An existing playlist gets the new song at the front, matching the
                            // newest-first order used for recents.
                            mPlaylistSongDetailList.add(0, mSongDetail);
                        } else {
                            List<SongDetailModel> mPlaylistSongDetailList = new ArrayList<SongDetailModel>();
                            mPlaylistSongDetailList.add(mSongDetail);
                            mPlaylistSongDetailMap.put(mPlaylistIdInt, mPlaylistSongDetailList);
                        }
                    }
                    AudioPlayerUtils.v("Last Row Id : " + mLastRowId);
                }
            }
            if (mCursor != null) mCursor.close();
        }
        return mLastRowId;
    }

    /**
     * Deletes every song row belonging to one playlist and returns the number removed, or 0 when
     * there are none. The in-memory playlist map is not touched.
     */
    public static long deletePlayListAllSong(String mPlaylistId, Context context) {
        SQLiteDatabase mPlayListSongDB = getPlayListSongDB(context);
        if (mPlayListSongDB != null) {
            String mPlaylistIdCondition = SONG_PLAYLIST_ID + " = ? ";
            String[] mPlaylistIdValue = {mPlaylistId};
            Cursor mCursor = mPlayListSongDB.query(PLAYLIST_SONG_TABLE_NAME, null, mPlaylistIdCondition, mPlaylistIdValue, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                // The cursor is closed here because the early return skips the close below.
                mCursor.close();
                return mPlayListSongDB.delete(PLAYLIST_SONG_TABLE_NAME, mPlaylistIdCondition, mPlaylistIdValue);
            }
            if (mCursor != null) mCursor.close();
        }
        return 0;
    }

    /**
     * Removes one song from one playlist. The argument order matches the placeholders: playlist id
     * first, then song id.
     */
    public static int deletePlayListSong(String mPlaylistId, long mSongId, Context context) {
        SQLiteDatabase mPlayListSongDB = getPlayListSongDB(context);
        int deletedRowCount = 0;
        if (mPlayListSongDB != null) {
            String mSongPlaylistIDSongID = SONG_PLAYLIST_ID + " = ? " + "AND" + " " + SONG_ID + " = ?";
            String[] mArguments = {mPlaylistId, ""+mSongId};
            Cursor mCursor = mPlayListSongDB.query(PLAYLIST_SONG_TABLE_NAME, null, mSongPlaylistIDSongID, mArguments, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                deletedRowCount = mPlayListSongDB.delete(PLAYLIST_SONG_TABLE_NAME, mSongPlaylistIDSongID, mArguments);
            }
            if (mCursor != null) mCursor.close();
        }
        return deletedRowCount;
    }

    /**
     * Removes the song from every playlist at once by matching only SongId.
     */
    public static int deleteFromPlaylistSong(long mSongId, Context context) {
        SQLiteDatabase mPlayListSongDB = getPlayListSongDB(context);
        int deletedRowCount = 0;
        if (mPlayListSongDB != null) {
            String mSongIdCondition = SONG_ID + " = ?";
            String[] mArguments = {""+mSongId};
            Cursor mCursor = mPlayListSongDB.query(PLAYLIST_SONG_TABLE_NAME, null, mSongIdCondition, mArguments, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                deletedRowCount = mPlayListSongDB.delete(PLAYLIST_SONG_TABLE_NAME, mSongIdCondition, mArguments);
            }
            if (mCursor != null) mCursor.close();
        }
        return deletedRowCount;
    }

    /**
     * Creates a playlist only when no row has exactly the same name, since SQLite's default text
     * comparison is case-sensitive. It returns the new id cast to int, 0 for an existing name, or
     * -1 if the insert fails, and it does not change the in-memory name list.
     */
    public static int insertPlayListName(String mPlaylistName, Context context) {
        int mLastRowId = 0;
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(PLAYLIST_NAME, mPlaylistName);
        SQLiteDatabase mPlayListNameDB = getPlayListNameDB(context);
        if (mPlayListNameDB != null) {
            String mCondition = PLAYLIST_NAME + " = ?";
            String[] mSelectionArgs = {mPlaylistName};
            Cursor mCursor = mPlayListNameDB.query(PLAYLIST_NAME_TABLE_NAME, null, mCondition, mSelectionArgs, null, null, null);
            if (mCursor == null || mCursor.getCount() <= 0) {
                mLastRowId = (int) mPlayListNameDB.insert(PLAYLIST_NAME_TABLE_NAME, null, mContentValues);
                AudioPlayerUtils.v("Last Row Id : " + mLastRowId);

            }
            if (mCursor != null) mCursor.close();
        }
        return mLastRowId;
    }

    /**
     * Deletes one playlist's name row and then removes the matching entry from AudioPlayerUtils'
     * name list. Song rows of that playlist are left for deletePlayListAllSong. It returns the
     * deleted count, or 0 when the id is unknown.
     */
    public static int deletePlayListName(String mPlaylistId, Context context) {
        SQLiteDatabase mPlayListNameDB = getPlayListNameDB(context);

        if (mPlayListNameDB != null) {
            String mPlaylistIdCondition = SONG_PLAYLIST_ID + " = ?";
            String[] mPlaylistIdValue = {mPlaylistId};
            Cursor mCursor = mPlayListNameDB.query(PLAYLIST_NAME_TABLE_NAME, null, mPlaylistIdCondition, mPlaylistIdValue, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                // The cursor is closed before the delete because this branch returns without
                // reaching the close below.
                mCursor.close();
                int mPlaylistDeletedRowCount = mPlayListNameDB.delete(PLAYLIST_NAME_TABLE_NAME, mPlaylistIdCondition, mPlaylistIdValue);
                if (mPlaylistDeletedRowCount > 0) {
                    List<PlayListNameModel> mPlaylistNameList = AudioPlayerUtils.getPlayListNameList();
                    if (mPlaylistNameList != null && mPlaylistNameList.size() > 0) {
                        for (int i = 0; i < mPlaylistNameList.size(); i++) {
                            // The loop breaks after the first entry whose id equals the parsed id,
                            // so at most one entry is removed.
                            if (mPlaylistNameList.get(i).getPlaylistId() == Integer.parseInt(mPlaylistId)) {
                                mPlaylistNameList.remove(i);
                                break;
                            }
                        }
                    }
                }
                return mPlaylistDeletedRowCount;
            }
            if (mCursor != null) mCursor.close();
        }
        return 0;
    }

    /**
     * Renames a playlist if its id exists and the new name differs, ignoring case, from every name
     * in the in-memory list. It returns the updated row count, or 0 when the id is unknown or the
     * name is taken.
     */
    public static int updatePlayListName(String mPlaylistId, Context context, String mPlaylistName) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(PLAYLIST_NAME, mPlaylistName);

        SQLiteDatabase mPlayListNameDB = getPlayListNameDB(context);

        if (mPlayListNameDB != null) {
            String mPlaylistIdCondition = SONG_PLAYLIST_ID + " = ?";
            String[] mPlaylistIdValue = {mPlaylistId};
            Cursor mCursor = mPlayListNameDB.query(PLAYLIST_NAME_TABLE_NAME, null, mPlaylistIdCondition, mPlaylistIdValue, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.close();
                List<PlayListNameModel> mPlaylistNameList = AudioPlayerUtils.getPlayListNameList();
                if (mPlaylistNameList != null && mPlaylistNameList.size() > 0) {
                    for (int i = 0; i < mPlaylistNameList.size(); i++) {
                        // The playlist's own current name is also in the list, so "Rock" renamed
                        // to "rock" or to "Rock" returns 0 without updating. A null or empty list
                        // skips this check entirely.
                        if (mPlaylistNameList.get(i).getPlaylistName().equalsIgnoreCase(mPlaylistName)) {
                            return 0;
                        }
                    }
                }

                // The in-memory name is changed only after the database reports at least one
                // updated row, so the two copies stay in step.
                int mPlaylistUpdatedRowCount = mPlayListNameDB.update(PLAYLIST_NAME_TABLE_NAME, mContentValues, mPlaylistIdCondition, mPlaylistIdValue);
                if (mPlaylistUpdatedRowCount > 0) {
                    if (mPlaylistNameList != null && mPlaylistNameList.size() > 0) {
                        for (int i = 0; i < mPlaylistNameList.size(); i++) {
                            if (mPlaylistNameList.get(i).getPlaylistId() == Long.parseLong(mPlaylistId)) {
                                mPlaylistNameList.get(i).setPlaylistName(mPlaylistName);
                                break;
                            }
                        }
                    }
                }
                return mPlaylistUpdatedRowCount;
            }
            if (mCursor != null) mCursor.close();
        }
        return 0;
    }

}
