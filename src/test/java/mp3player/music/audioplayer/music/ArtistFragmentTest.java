/*
 * Robolectric tests that drive the artists screen as a user does and check the artist grid, one
 * artist's song list, the options dialog for each artist and the player bar. openArtists adds
 * three songs through TestLibrary, starts home and opens the artist tab. It gives Ann two tiles'
 * worth of songs, so two songs, and Cid one. playAnnsSong then opens Ann's tile, taps a row and
 * runs the service start that the tap records. The delete tests send AsyncTask work into a list
 * instead of running it. That lets each test see the progress dialog before it runs the queued
 * delete by hand.
 */
package mp3player.music.audioplayer.music;

import android.app.Dialog;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Artists grid, an artist's songs, and the artist options. */
@RunWith(RobolectricTestRunner.class)
public class ArtistFragmentTest {

	/** The app keeps its library and queue in statics, which outlive a test. */
	@Before
	public void forgetTheLastTest() {
		TestLibrary.forgetTheLastTest();
	}

	private HomeActivity openArtists() {
		// The arguments are title, artist, album, album id, folder and duration in milliseconds.
		// Ann gets Alpha and Beta and Cid gets Gamma, so the grid shows two tiles, Ann's first,
		// and Ann's count reads 2.
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		TestLibrary.addSong("Beta", "Ann", "Second", 2, "Jazz", 100000);
		TestLibrary.addSong("Gamma", "Cid", "Third", 3, "Jazz", 100000);
		HomeActivity home = TestLibrary.startHome().get();
		home.findViewById(R.id.artist_linearlayout).performClick();
		// Lets the work the tab click posted finish before the caller reads the grid.
		TestLibrary.idle();
		return home;
	}

	/** Plays the given song of the first artist (Ann) as a user does. */
	private static void playAnnsSong(HomeActivity home, int index) {
		((GridView) home.findViewById(R.id.grid)).getChildAt(0).performClick();
		TestLibrary.idle();
		ListView songs = home.findViewById(R.id.song_listview);
		// A ListView item click needs the row view, its position and an id; the id is not checked
		// here, so 0 is passed.
		songs.performItemClick(songs.getChildAt(index), index, 0);
		// Tapping a row starts MusicService, and Robolectric only records that start. Running it
		// here is what makes the media player play before the caller asserts.
		TestLibrary.runStartedServices();
	}

	@Test
	public void artistOpensItsSongsAndTappingOnePlaysIt() {
		HomeActivity home = openArtists();
		GridView grid = home.findViewById(R.id.grid);
		// The title is the artist string filled with the number of tiles, 2 here.
		assertEquals(home.getString(R.string.artist, 2), text(home, R.id.title_textview));
		assertEquals(2, grid.getChildCount());
		assertEquals("Ann", ((TextView) grid.getChildAt(0).findViewById(R.id.album_title_textview)).getText().toString());
		assertEquals("2 music", ((TextView) grid.getChildAt(0).findViewById(R.id.count_textview)).getText().toString());

		// Ann's rows are Alpha then Beta, so index 1 plays Beta, which the bar shows as "Beta -
		// Ann".
		playAnnsSong(home, 1);

		assertEquals("Ann", text(home, R.id.title_textview));
		assertEquals(2, ((ListView) home.findViewById(R.id.song_listview)).getAdapter().getCount());
		assertTrue(MusicService.getMediaPlayer().isPlaying());
		assertEquals("Beta - Ann", text(home, R.id.song_name_textview));
	}

	@Test
	public void optionsAddAllTheArtistsSongsToFavouritesAndToANewPlaylist() {
		HomeActivity home = openArtists();
		View more = ((GridView) home.findViewById(R.id.grid)).getChildAt(0)
				.findViewById(R.id.detail_relativelayout);

		more.performClick();
		// Adding the artist to favourites adds every one of Ann's songs, so the favourite list
		// grows to 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_favorite_linearlayout).performClick();
		assertEquals(home.getString(R.string.artist_add_favorite_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(2, AudioPlayerUtils.getFavoriteSongList().size());

		more.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlsit_linearlayout).performClick();
		// The first row of the playlist dialog creates a new playlist; saveName types "Night" into
		// it and saves.
		TestLibrary.saveName(((LinearLayout) ShadowDialog.getLatestDialog()
				.findViewById(R.id.add_playlist_linearlayout)).getChildAt(0), "Night");
		assertEquals(home.getString(R.string.artist_song_added_message), alertText());
		int id = AudioPlayerUtils.getPlayListNameList().get(0).getPlaylistId();
		// The new playlist is the only one, so entry 0 is it, and it holds both of Ann's songs.
		assertEquals(2, AudioPlayerUtils.getPlayListSongMap().get(id).size());
	}

	@Test
	public void deletingThePlayingArtistRemovesItAndCuesTheRestOfTheLibrary() {
		List<Runnable> background = new ArrayList<>();
		// Background tasks are only collected here, so the progress dialog can be checked while
		// the delete is still pending.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// The delete works on media store rows, so the songs must come from the device store
		// rather than the plain test list.
		TestLibrary.useDeviceMediaStore();
		HomeActivity home = openArtists();
		// Playing Alpha makes Ann the artist of the playing song, and back returns to the grid
		// before the delete.
		playAnnsSong(home, 0);
		home.onBackPressed();
		TestLibrary.idle();
		GridView grid = home.findViewById(R.id.grid);

		grid.getChildAt(0).findViewById(R.id.detail_relativelayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_linearlayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof TransparentProgressDialog && progress.isShowing());
		// Runs the one queued delete task; idle then lets its results reach the screen.
		background.remove(0).run();
		TestLibrary.idle();

		assertFalse(progress.isShowing());
		assertEquals(home.getString(R.string.artist_delete_message), alertText());
		// With Ann gone only Cid's tile is left, and the title count drops to 1.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(home.getString(R.string.artist, 1), text(home, R.id.title_textview));
		// Alpha's album First and Beta's album Second are gone. The Jazz folder stays because
		// Gamma is in it, while Rock, which held only Alpha, is gone.
		assertEquals("[Third]", AudioPlayerUtils.getSongByAlbumMap().keySet().toString());
		assertEquals("[Jazz]", AudioPlayerUtils.getSongByFolderMap().keySet().toString());
		// The bar moves on to the remaining song, Gamma, but does not play it, so the play button
		// shows.
		assertEquals("Gamma - Cid", text(home, R.id.song_name_textview));
		assertFalse(MusicService.getMediaPlayer().isPlaying());
		assertEquals(View.VISIBLE, home.findViewById(R.id.play_button).getVisibility());
	}

	@Test
	public void deleteKeepsASongWhoseRowItDidNotDelete() {
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		TestLibrary.useDeviceMediaStore();
		HomeActivity home = openArtists();
		View more = ((GridView) home.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.detail_relativelayout);
		// Beta's row goes behind the app's back, so the delete removes Alpha's row alone.
		TestLibrary.favouriteThenDeleteAfterARowWent(more, "Beta", background);

		// Beta stays a favourite and stays in the library, so the library keeps Beta and Gamma.
		assertEquals(1, AudioPlayerUtils.getFavoriteSongList().size());
		assertEquals("Beta", AudioPlayerUtils.getFavoriteSongList().get(0).getSongTitle());
		assertEquals(2, AudioPlayerUtils.getSongList().size());
	}

	/**
	 * Reads the message of the most recent dialog, which is the alert the action just showed.
	 */
	private static String alertText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_textview))
				.getText().toString();
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
