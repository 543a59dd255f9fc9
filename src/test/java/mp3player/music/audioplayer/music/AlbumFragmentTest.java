/*
 * Robolectric tests of the albums grid, drilling into one album's songs, and the album options
 * dialog: favourites, playlists and delete. Each test starts from a cleared library, adds three
 * songs through TestLibrary (Alpha and Beta in album First, Gamma in Second) and opens the Albums
 * tab. Dialogs are found as the latest one Robolectric saw, so each lookup must follow the click
 * that opened it.
 */
package mp3player.music.audioplayer.music;

import android.app.Dialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Albums grid, an album's songs, and the album options. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

	/** The app keeps its library and queue in statics, which outlive a test. */
	@Before
	public void forgetTheLastTest() {
		TestLibrary.forgetTheLastTest();
	}

	/**
	 * Two albums result, First with two songs and Second with one, and the tab click needs an idle
	 * loop before the grid is filled.
	 */
	private HomeActivity openAlbums() {
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		TestLibrary.addSong("Beta", "Bob", "First", 1, "Rock", 100000);
		TestLibrary.addSong("Gamma", "Cid", "Second", 2, "Jazz", 100000);
		HomeActivity home = TestLibrary.startHome().get();
		home.findViewById(R.id.album_linearlayout).performClick();
		TestLibrary.idle();
		return home;
	}

	@Test
	public void albumOpensItsSongsAndTappingOnePlaysIt() {
		HomeActivity home = openAlbums();
		GridView grid = home.findViewById(R.id.grid);
		// The page title carries the album count, 2 here.
		assertEquals(home.getString(R.string.album, 2), text(home, R.id.title_textview));
		assertEquals(2, grid.getChildCount());
		View first = grid.getChildAt(0);
		assertEquals("First", ((TextView) first.findViewById(R.id.album_title_textview)).getText().toString());
		assertEquals("2 music", ((TextView) first.findViewById(R.id.count_textview)).getText().toString());

		first.performClick();
		TestLibrary.idle();
		assertEquals("First", text(home, R.id.title_textview));
		ListView songs = home.findViewById(R.id.song_listview);
		assertEquals(2, songs.getAdapter().getCount());
		// Position 1 of First's song list is Beta, the second song added.
		songs.performItemClick(songs.getChildAt(1), 1, 0);
		// The tap starts MusicService; running started services lets it begin playback so
		// isPlaying can be checked.
		TestLibrary.runStartedServices();

		assertTrue(MusicService.getMediaPlayer().isPlaying());
		assertEquals("Beta - Bob", text(home, R.id.song_name_textview));
	}

	@Test
	public void optionsAddTheWholeAlbumToFavouritesAndToANewThenAnExistingPlaylist() {
		HomeActivity home = openAlbums();
		View more = ((GridView) home.findViewById(R.id.grid)).getChildAt(0)
				.findViewById(R.id.detail_relativelayout);

		more.performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		// The ringtone option is hidden for an album, since it applies to a single song.
		assertEquals(View.GONE, options.findViewById(R.id.ringtone_linearlayout).getVisibility());
		options.findViewById(R.id.add_to_favorite_linearlayout).performClick();
		assertEquals(home.getString(R.string.album_add_favorite_successfully), ShadowToast.getTextOfLatestToast());
		assertFalse(options.isShowing());
		// Adding an album to favourites adds every song in it, two for First.
		assertEquals(2, AudioPlayerUtils.getFavoriteSongList().size());

		more.performClick();
		options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.add_to_playlsit_linearlayout).performClick();
		Dialog playlists = ShadowDialog.getLatestDialog();
		// Row 0 of the playlist dialog opens the create dialog; existing playlists follow from row
		// 1, as the later check of "Road" at row 1 shows.
		Dialog create = TestLibrary.saveName(row(playlists, 0), "Road");
		assertEquals(home.getString(R.string.album_song_added_message), alertText());
		assertFalse(create.isShowing() || playlists.isShowing() || options.isShowing());
		assertEquals("Road", AudioPlayerUtils.getPlayListNameList().get(0).getPlaylistName());
		int id = AudioPlayerUtils.getPlayListNameList().get(0).getPlaylistId();
		assertEquals(2, AudioPlayerUtils.getPlayListSongMap().get(id).size());

		// The same album again into the now existing playlist: nothing new to add.
		more.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlsit_linearlayout).performClick();
		playlists = ShadowDialog.getLatestDialog();
		assertEquals("Road", ((TextView) row(playlists, 1).findViewById(R.id.playlist_name_textview)).getText().toString());
		row(playlists, 1).performClick();
		assertEquals(home.getString(R.string.song_exists_message), alertText());
		// Songs already in the playlist are not added again, so its size stays 2.
		assertEquals(2, AudioPlayerUtils.getPlayListSongMap().get(id).size());
	}

	@Test
	public void deleteAfterConfirmRemovesTheAlbumWhileAProgressDialogShows() {
		List<Runnable> background = new ArrayList<>();
		// Background tasks are queued here instead of run, so the progress dialog can be seen
		// showing before the delete task runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// Delete goes through the media store, so the songs must exist there for their rows to be
		// removed.
		TestLibrary.useDeviceMediaStore();
		HomeActivity home = openAlbums();
		GridView grid = home.findViewById(R.id.grid);
		grid.getChildAt(0).findViewById(R.id.detail_relativelayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_linearlayout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.playlist_delete_message, "First"),
				((TextView) confirm.findViewById(R.id.alert_message_textview)).getText().toString());

		confirm.findViewById(R.id.yes_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof TransparentProgressDialog);
		assertTrue(progress.isShowing());
		// The one queued task is the delete; idle then runs its completion on the main thread,
		// which closes the progress dialog and shows the alert.
		background.remove(0).run();
		TestLibrary.idle();

		assertFalse(progress.isShowing());
		assertEquals(home.getString(R.string.album_delete_message), alertText());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(home.getString(R.string.album, 1), text(home, R.id.title_textview));
		// Both of First's rows are gone from the media store, leaving Gamma's.
		assertEquals(1, mediaStoreCount());
		// The artist and folder maps and the last selected list are rebuilt without First's songs,
		// so only Gamma's entries remain.
		assertEquals("[Cid]", AudioPlayerUtils.getSongByArtistMap().keySet().toString());
		assertEquals("[Jazz]", AudioPlayerUtils.getSongByFolderMap().keySet().toString());
		assertEquals("Gamma", PlayerConstants.LAST_SELECTED_LIST.get(0).getSongTitle());
		assertEquals(1, PlayerConstants.LAST_SELECTED_LIST.size());
	}

	@Test
	public void deleteKeepsASongWhoseRowItDidNotDelete() {
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		TestLibrary.useDeviceMediaStore();
		HomeActivity home = openAlbums();
		View more = ((GridView) home.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.detail_relativelayout);
		// Beta's row goes behind the app's back, so the delete removes Alpha's row alone.
		TestLibrary.favouriteThenDeleteAfterARowWent(more, "Beta", background);

		// Beta's song survives because its row was not deleted, so it stays a favourite and Bob
		// stays in the artist map.
		assertEquals(1, AudioPlayerUtils.getFavoriteSongList().size());
		assertEquals("Beta", AudioPlayerUtils.getFavoriteSongList().get(0).getSongTitle());
		assertEquals("[Bob, Cid]", AudioPlayerUtils.getSongByArtistMap().keySet().toString());
	}

	/**
	 * Playlist dialog rows are children of add_playlist_linearlayout, by position.
	 */
	private static View row(Dialog playlists, int index) {
		return ((LinearLayout) playlists.findViewById(R.id.add_playlist_linearlayout)).getChildAt(index);
	}

	/**
	 * Reads the message of the latest dialog, so it must be called right after the alert opens.
	 */
	private static String alertText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_textview))
				.getText().toString();
	}

	/**
	 * Counts all rows in the external audio table; the cursor is closed before returning.
	 */
	private static int mediaStoreCount() {
		Cursor c = TestLibrary.app().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
