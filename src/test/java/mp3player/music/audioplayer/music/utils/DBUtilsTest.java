/*
 * Tests the rules the DBUtils tables keep. A new favourite, playlist row or playlist name gets a
 * positive result, while a duplicate gets 0 and adds no row. Deletes return the number of rows
 * removed, and a rename to a taken name is refused even when only the case differs. Recent plays
 * keep one row per song, newest first, in both the cached and the reloaded list. closeDB closes
 * every handle the getters gave, and the getters then reopen. Before each test, loadLibrary adds
 * two songs and loads each AudioPlayerUtils list, and count reads a table's row count.
 */
package mp3player.music.audioplayer.music.utils;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mp3player.music.audioplayer.music.TestLibrary;
import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the favourite, playlist and recent-play jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {
	/**
	 * Built but never set up; it only serves as the Context the DBUtils calls take.
	 */
	private Activity activity;
	private SongDetailModel alpha, beta;

	@Before
	public void loadLibrary() {
		TestLibrary.forgetTheLastTest();
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		TestLibrary.addSong("Beta", "Bob", "Second", 2, "Jazz", 100000);
		activity = Robolectric.buildActivity(Activity.class).get();
		// What HomeActivity.onResume loads; done here each time, since the tests share statics.
		AudioPlayerUtils.setSongList(activity, null);
		AudioPlayerUtils.setFavoriteSongList(activity);
		AudioPlayerUtils.setPlayListNameList(activity);
		AudioPlayerUtils.setPlayListSongMap(activity);
		AudioPlayerUtils.setRecentSongList(activity);
		alpha = AudioPlayerUtils.getSongList().get(0);
		beta = AudioPlayerUtils.getSongList().get(1);
	}

	@Test
	public void keepsOneFavouritePerSongAndOneRowPerSongPerPlaylist() {
		// A new favourite returns a positive value, and the same song again returns 0 with the
		// table still at one row.
		assertTrue(DBUtils.insertFavoriteSong(alpha.getSongId(), activity) > 0);
		assertEquals(0, DBUtils.insertFavoriteSong(alpha.getSongId(), activity));
		assertEquals(1, count(DBUtils.FAVORITE_SONG_TABLE_NAME));
		// The cached favourite list reflects the insert without a reload.
		assertEquals(1, AudioPlayerUtils.getFavoriteSongList().size());
		assertEquals(1, DBUtils.deleteFavoriteSong(alpha.getSongId(), activity));
		// Deleting a favourite that is already gone removes nothing and returns 0.
		assertEquals(0, DBUtils.deleteFavoriteSong(alpha.getSongId(), activity));

		// The second argument is the playlist id as a string; a song may be in two playlists, but
		// only once in each.
		assertTrue(DBUtils.insertPlayListSong(alpha.getSongId(), "1", activity) > 0);
		assertEquals(0, DBUtils.insertPlayListSong(alpha.getSongId(), "1", activity));
		assertTrue(DBUtils.insertPlayListSong(alpha.getSongId(), "2", activity) > 0);
		assertTrue(DBUtils.insertPlayListSong(beta.getSongId(), "1", activity) > 0);
		assertEquals(3, count(DBUtils.PLAYLIST_SONG_TABLE_NAME));
		// The map is keyed by the integer playlist id, and playlist 1 holds both Alpha and Beta.
		assertEquals(2, AudioPlayerUtils.getPlayListSongMap().get(1).size());
		// deletePlayListSong takes the playlist id first and the song id second, the reverse of
		// insertPlayListSong.
		assertEquals(1, DBUtils.deletePlayListSong("1", alpha.getSongId(), activity));
		assertEquals(2, count(DBUtils.PLAYLIST_SONG_TABLE_NAME));
	}

	@Test
	public void keepsPlaylistNamesUniqueAndRefusesARenameToATakenName() {
		int mix = DBUtils.insertPlayListName("Mix", activity);
		assertTrue(mix > 0);
		assertEquals(0, DBUtils.insertPlayListName("Mix", activity));
		int chill = DBUtils.insertPlayListName("Chill", activity);
		// A later name gets a larger id.
		assertTrue(chill > mix);
		AudioPlayerUtils.setPlayListNameList(activity);

		assertEquals(0, DBUtils.updatePlayListName(chill + "", activity, "Mix"));
		// "mix" is refused as well, so the taken-name check ignores case.
		assertEquals(0, DBUtils.updatePlayListName(chill + "", activity, "mix"));
		assertEquals(1, DBUtils.updatePlayListName(chill + "", activity, "Calm"));
		AudioPlayerUtils.setPlayListNameList(activity);
		List<PlayListNameModel> names = AudioPlayerUtils.getPlayListNameList();
		assertEquals(2, names.size());
		// After the rename, Calm sits in Chill's place after Mix, and no third name appears.
		assertEquals("Mix", names.get(0).getPlaylistName());
		assertEquals("Calm", names.get(1).getPlaylistName());
	}

	@Test
	public void keepsOneRecentPlayPerSongNewestFirst() throws InterruptedException {
		DBUtils.insertRecentPlaySong(alpha, activity);
		// The pauses give each insert a strictly later time, so the newest-first order is not
		// decided by a tie.
		Thread.sleep(5);
		DBUtils.insertRecentPlaySong(beta, activity);
		Thread.sleep(5);
		// Playing Alpha again moves its single row to the front: two rows, Alpha then Beta.
		DBUtils.insertRecentPlaySong(alpha, activity);

		assertEquals(2, count(DBUtils.RECENT_PLAY_SONG_TABLE_NAME));
		List<SongDetailModel> cached = AudioPlayerUtils.getRecentSongList();
		assertEquals(2, cached.size());
		assertEquals(alpha, cached.get(0));
		assertEquals(beta, cached.get(1));
		// Reloading from the database gives the same order as the cached list.
		AudioPlayerUtils.setRecentSongList(activity);
		List<SongDetailModel> loaded = AudioPlayerUtils.getRecentSongList();
		assertEquals(2, loaded.size());
		assertEquals(alpha, loaded.get(0));
		assertEquals(beta, loaded.get(1));
		// The insert also stamps the model with today's date in the "MMM dd,yyyy" form.
		assertEquals(new java.text.SimpleDateFormat("MMM dd,yyyy").format(new java.util.Date()),
				alpha.getSongPlayDate());
	}

	@Test
	public void closeDBClosesTheHandlesTheGettersOpenedAndTheyReopen() {
		SQLiteDatabase[] handles = {DBUtils.getPlayListNameDB(activity), DBUtils.getPlayListSongDB(activity),
				DBUtils.getFavoriteSongDB(activity), DBUtils.getRecentPlaySongDB(activity)};
		// While a handle is open, its getter returns the same handle again.
		assertSame(handles[2], DBUtils.getFavoriteSongDB(activity));
		DBUtils.closeDB();
		for (SQLiteDatabase handle : handles) {
			assertFalse(handle.isOpen());
		}
		// After closeDB, the getter opens a fresh handle.
		assertTrue(DBUtils.getFavoriteSongDB(activity).isOpen());
	}

	private int count(String table) {
		// getMusicDatabase picks the database that holds the named table.
		Cursor cursor = DBUtils.getMusicDatabase(activity, table).query(table, null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
