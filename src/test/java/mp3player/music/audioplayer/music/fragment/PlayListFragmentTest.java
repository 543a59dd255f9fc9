/*
 * Tests the Playlists screen of HomeActivity: creating, renaming and deleting playlists, and
 * opening one to play and remove its songs. openPlaylists starts the activity, keeps it in home,
 * reloads the song and playlist statics and returns the LinearLayout of playlist rows, whose child
 * 0 is the Create playlist row and each later child a playlist in order. Checks read the rows'
 * names, the latest alert or toast, database row counts through count, and AudioPlayerUtils'
 * lists.
 */
package mp3player.music.audioplayer.music.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TestLibrary;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playlists are created, renamed and deleted; an opened one lists, plays and drops its songs. */
@RunWith(RobolectricTestRunner.class)
public class PlayListFragmentTest {
	/**
	 * Set by openPlaylists; count and the app calls that take a Context use it, so they must come
	 * after that call.
	 */
	private HomeActivity home;

	@Before
	public void forgetTheLastTest() {
		// Clears statics the other test of this class left in the shared JVM.
		TestLibrary.forgetTheLastTest();
	}

	@Test
	public void createsRenamesAndDeletesPlaylists() {
		String alpha = TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		LinearLayout rows = openPlaylists();
		assertEquals("Create playlist", name(rows, 0));

		TestLibrary.saveName(rows.getChildAt(0), "Road");
		// Saving Road a second time must be refused, so only two playlists exist after Trip.
		TestLibrary.saveName(rows.getChildAt(0), "Road");
		assertEquals("A playlist with this name already exists", alert());
		TestLibrary.saveName(rows.getChildAt(0), "Trip");
		assertEquals(3, rows.getChildCount());
		assertEquals("Road", name(rows, 1));
		assertEquals("Trip", name(rows, 2));

		// Renaming Trip (child 2) through its edit icon to the taken name Road must fail, while
		// Night succeeds and is written to the name table.
		TestLibrary.saveName(rows.getChildAt(2).findViewById(R.id.edit_imageview), "Road");
		assertEquals("A playlist with this name already exists", alert());
		TestLibrary.saveName(rows.getChildAt(2).findViewById(R.id.edit_imageview), "Night");
		assertEquals("Night", name(rows, 2));
		assertEquals(1, count(DBUtils.PLAYLIST_NAME_TABLE_NAME, "SongPlaylistName='Night'"));

		// Road is first in the name list; a song is added to it so the delete can be shown to
		// remove the song rows too.
		int road = AudioPlayerUtils.getPlayListNameList().get(0).getPlaylistId();
		DBUtils.insertPlayListSong(id(alpha), road + "", home);
		rows.getChildAt(1).findViewById(R.id.delete_imageview).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Delete Road?", text(confirm.findViewById(R.id.alert_message_textview)));
		confirm.findViewById(R.id.yes_button).performClick();
		// After deleting Road the Create row and Night remain, with no playlist song rows and no
		// map entry for Road's id.
		assertEquals(2, rows.getChildCount());
		assertEquals("Night", name(rows, 1));
		assertEquals(1, count(DBUtils.PLAYLIST_NAME_TABLE_NAME, null));
		assertEquals(0, count(DBUtils.PLAYLIST_SONG_TABLE_NAME, null));
		assertFalse(AudioPlayerUtils.getPlayListSongMap().containsKey(road));
	}

	@Test
	public void opensAPlaylistPlaysAndRemovesItsSongs() {
		String alpha = TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		String beta = TestLibrary.addSong("Beta", "Bob", "Second", 2, "Jazz", 100000);
		TestLibrary.addSong("Gamma", "Gus", "Third", 3, "Pop", 100000);
		// Saved by an earlier run: the playlist "Road" with Alpha, then Beta.
		int road = DBUtils.insertPlayListName("Road", TestLibrary.app());
		for (String path : new String[]{alpha, beta}) {
			ContentValues values = new ContentValues();
			values.put("SongId", id(path));
			values.put("SongPlaylistId", road);
			DBUtils.getPlayListSongDB(TestLibrary.app()).insert(DBUtils.PLAYLIST_SONG_TABLE_NAME, null, values);
		}
		LinearLayout rows = openPlaylists();
		// Child 1 is Road; clicking its name opens PlaylistSongFragment.
		rows.getChildAt(1).findViewById(R.id.name_linearlayout).performClick();
		idle();
		ListView list = (ListView) home.getSupportFragmentManager().findFragmentByTag("PlaylistSongFragment")
				.getView().findViewById(R.id.song_listview);
		assertEquals(2, list.getAdapter().getCount());
		// The later-added song, Beta, is expected first.
		assertEquals("Beta", text(list.getChildAt(0).findViewById(R.id.song_title_textview)));
		assertEquals("Alpha", text(list.getChildAt(1).findViewById(R.id.song_title_textview)));

		list.performItemClick(list.getChildAt(0), 0, 0);
		TestLibrary.runStartedServices();
		assertEquals("Beta - Bob", text(home.findViewById(R.id.song_name_textview)));
		assertTrue(MusicService.getMediaPlayer().isPlaying());

		// Row 1 is Alpha, not the playing Beta, so removing it must leave Beta as the data source.
		list.getChildAt(1).findViewById(R.id.song_detail_relativelayout).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		assertEquals("Remove from playlist", text(options.findViewById(R.id.playlist_title_textview)));
		options.findViewById(R.id.add_to_playlsit_linearlayout).performClick();
		idle();
		assertEquals("Song removed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		// Only Beta's row remains in the playlist song table.
		assertEquals(1, count(DBUtils.PLAYLIST_SONG_TABLE_NAME, null));
		assertEquals(DataSource.toDataSource(beta), shadowOf(MusicService.getMediaPlayer()).getDataSource());
	}

	/** Starts the app (loading its library afresh, as the tests share statics) and opens Playlists. */
	private LinearLayout openPlaylists() {
		home = TestLibrary.startHome().get();
		AudioPlayerUtils.setSongList(home, null);
		AudioPlayerUtils.setPlayListNameList(home);
		AudioPlayerUtils.setPlayListSongMap(home);
		home.findViewById(R.id.playlist_linearlayout).performClick();
		idle();
		return (LinearLayout) home.getSupportFragmentManager().findFragmentByTag("PlaylistFragment")
				.getView().findViewById(R.id.playlist_linearlayout);
	}

	private int count(String table, String where) {
		// Counts the table's rows that match where, or all of them when where is null.
		Cursor cursor = DBUtils.getMusicDatabase(home, table).query(table, null, where, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns the MediaStore _ID of the row whose _data is path; the path must come from addSong
	 * so that such a row exists.
	 */
	private static long id(String path) {
		Cursor cursor = TestLibrary.app().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
				MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
		cursor.moveToFirst();
		long id = cursor.getLong(0);
		cursor.close();
		return id;
	}

	private static String alert() {
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_textview));
	}

	private static String name(LinearLayout rows, int index) {
		return text(rows.getChildAt(index).findViewById(R.id.playlist_name_textview));
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
