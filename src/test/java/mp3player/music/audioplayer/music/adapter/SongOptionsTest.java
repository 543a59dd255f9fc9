/*
 * Checks each choice in a song row's options dialog in All songs against the real HomeActivity:
 * favourites, details, playlists, ringtone and delete. openAllSongs builds a two-song library,
 * starts the activity, reloads the app's statics and keeps the song ListView. Each test opens a
 * row's dialog through options, clicks a choice and reads the result from the latest toast or
 * dialog, the database via rows, MediaStore or AudioPlayerUtils.
 */
package mp3player.music.audioplayer.music.adapter;

import android.app.Dialog;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TestLibrary;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The options dialog of a row in All songs. */
@RunWith(RobolectricTestRunner.class)
public class SongOptionsTest {
	private HomeActivity home;
	private ListView list;
	private String alphaPath;

	@Before
	public void openAllSongs() {
		// Clears statics and database handles left by an earlier test of this class before any
		// song is added.
		TestLibrary.forgetTheLastTest();
		alphaPath = TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		TestLibrary.addSong("Beta", "Bob", "Second", 2, "Jazz", 100000);
		// Installed after both songs exist, so addSong inserts through Robolectric's own store
		// while the app's later deletes and inserts go through DeviceMediaStore.
		TestLibrary.useDeviceMediaStore();
		home = TestLibrary.startHome().get();
		// The app keeps its library in statics, which the tests of this class share: load it
		// afresh as a new process does.
		AudioPlayerUtils.setSongList(home, null);
		AudioPlayerUtils.setFavoriteSongList(home);
		AudioPlayerUtils.setPlayListNameList(home);
		AudioPlayerUtils.setPlayListSongMap(home);
		home.findViewById(R.id.all_song_linearlayout).performClick();
		idle();
		// The fragment is looked up by tag only after idle has let the click's pending main-looper
		// work run.
		list = (ListView) home.getSupportFragmentManager().findFragmentByTag("AllSongFragment")
				.getView().findViewById(R.id.song_listview);
	}

	@Test
	public void addsToFavouritesOnceAndShowsDetails() {
		// Row 0 is Alpha, as the details checked below confirm.
		options(0).findViewById(R.id.add_to_favorite_linearlayout).performClick();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		options(0).findViewById(R.id.add_to_favorite_linearlayout).performClick();
		assertEquals("Song is already in favorites", ShadowToast.getTextOfLatestToast());
		// The refused second add left one favourite row, not two.
		assertEquals(1, rows(DBUtils.FAVORITE_SONG_TABLE_NAME));
		assertEquals("Alpha", AudioPlayerUtils.getFavoriteSongList().get(0).getSongTitle());

		options(0).findViewById(R.id.details_linearlayout).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("Alpha", text(details, R.id.song_name_textview));
		assertEquals("Ann", text(details, R.id.song_artist_textview));
		assertEquals("First", text(details, R.id.song_album_textview));
		// Alpha was added with 200000 ms: 200 s is 3 min 20 s, shown as 03:20.
		assertEquals("03:20", text(details, R.id.song_duration_textview));
		// addSong stores every song with a size of 3670016 bytes, and 3670016 / 1048576 = 3.5, so
		// the size shows as 3.5 MB.
		assertEquals("3.5 MB", text(details, R.id.song_size_textview));
		assertEquals(alphaPath, text(details, R.id.song_url_textview));
	}

	@Test
	public void addsToANewPlaylistThenToTheExistingOneOnlyOnce() {
		// In the add-to-playlist dialog, child 0 of the choices is the Create playlist row and
		// each later child is an existing playlist.
		options(0).findViewById(R.id.add_to_playlsit_linearlayout).performClick();
		LinearLayout choices = (LinearLayout) ShadowDialog.getLatestDialog()
				.findViewById(R.id.add_playlist_linearlayout);
		assertEquals("Create playlist", text(choices.getChildAt(0), R.id.playlist_name_textview));
		TestLibrary.saveName(choices.getChildAt(0), "Road");
		assertEquals("Song added to playlist", alert());

		// Beta is added to Road twice; the second attempt must be refused.
		for (String expected : new String[]{"Song added to playlist", "Song is already in this playlist"}) {
			options(1).findViewById(R.id.add_to_playlsit_linearlayout).performClick();
			choices = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.add_playlist_linearlayout);
			assertEquals("Road", text(choices.getChildAt(1), R.id.playlist_name_textview));
			choices.getChildAt(1).performClick();
			assertEquals(expected, alert());
		}
		assertEquals(2, rows(DBUtils.PLAYLIST_SONG_TABLE_NAME));
		int roadId = AudioPlayerUtils.getPlayListNameList().get(0).getPlaylistId();
		assertEquals(2, AudioPlayerUtils.getPlayListSongMap().get(roadId).size());

		// A second playlist named Road must be refused, leaving one name row.
		options(1).findViewById(R.id.add_to_playlsit_linearlayout).performClick();
		TestLibrary.saveName(((LinearLayout) ShadowDialog.getLatestDialog()
				.findViewById(R.id.add_playlist_linearlayout)).getChildAt(0), "Road");
		assertEquals("A playlist with this name already exists", alert());
		assertEquals(1, rows(DBUtils.PLAYLIST_NAME_TABLE_NAME));
	}

	@Test
	public void setsTheSongAsRingtone() {
		options(0).findViewById(R.id.ringtone_linearlayout).performClick();
		assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
		// The setting holds a content URI, which must resolve to Alpha's MediaStore row with
		// IS_RINGTONE set to 1.
		String ringtone = Settings.System.getString(home.getContentResolver(), Settings.System.RINGTONE);
		assertNotNull(ringtone);
		Cursor cursor = home.getContentResolver().query(Uri.parse(ringtone),
				new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
		cursor.moveToFirst();
		assertEquals("Alpha", cursor.getString(0));
		assertEquals(1, cursor.getInt(1));
		cursor.close();
	}

	@Test
	public void deletesTheSongAfterConfirming() {
		// Runs AsyncTask work on the calling thread, so the delete finishes inside the click and
		// idle instead of on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Alpha is made a favourite first, so the delete must clear it from the favourite table
		// and list too.
		options(0).findViewById(R.id.add_to_favorite_linearlayout).performClick();
		Dialog options = options(0);
		assertEquals(View.VISIBLE, options.findViewById(R.id.delete_linearlayout).getVisibility());
		options.findViewById(R.id.delete_linearlayout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Delete Alpha?", text(confirm, R.id.alert_message_textview));
		confirm.findViewById(R.id.yes_button).performClick();
		idle();

		assertEquals("Song deleted", alert());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Beta", ((SongListAdapter) list.getAdapter()).getItem(0).getSongTitle());
		Cursor cursor = home.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
		// Alpha was the only song of album First, so that key must be gone from the album map.
		assertFalse(AudioPlayerUtils.getSongByAlbumMap().containsKey("First"));
		assertEquals(0, rows(DBUtils.FAVORITE_SONG_TABLE_NAME));
		assertEquals(0, AudioPlayerUtils.getFavoriteSongList().size());
	}

	/** Taps the options icon of the row, as a user does, and returns the options dialog. */
	private Dialog options(int position) {
		idle();
		// getChildAt counts visible rows, so positions match the adapter only while the list is
		// scrolled to the top.
		list.getChildAt(position).findViewById(R.id.song_detail_relativelayout).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private String alert() {
		return text(ShadowDialog.getLatestDialog(), R.id.alert_message_textview);
	}

	private int rows(String table) {
		Cursor cursor = DBUtils.getMusicDatabase(home, table).query(table, null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static void idle() {
		// Advances the paused main looper one second, also running tasks posted with a delay that
		// a plain idle would leave queued.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
