/*
 * Drives the home screen's folder view under Robolectric: each test seeds three songs through
 * TestLibrary, opens the folder list with openFolders, then taps rows, option dialogs and
 * confirmations, and checks the screen and the app's static lists afterwards. Row 1 is the folder
 * holding the two songs added with "Rock", and the tests reach it by position. The two delete
 * tests queue AsyncTask work in a list instead of running it, so the progress dialog can be
 * checked before the queued task is run by hand.
 */
package mp3player.music.audioplayer.music;

import android.app.Dialog;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The folder list, a folder's songs, and the folder options. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

	/**
	 * Beta's file path, kept so the folder row's subtitle can be checked against its parent
	 * directory.
	 */
	private String mRockSong;

	/** The app keeps its library and queue in statics, which outlive a test. */
	@Before
	public void forgetTheLastTest() {
		TestLibrary.forgetTheLastTest();
	}

	/**
	 * Seeds three songs, two of them with "Rock", starts the home screen and taps the folder tile;
	 * the idle lets the folder list fill before callers read its rows.
	 */
	private HomeActivity openFolders() {
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Jazz", 200000);
		mRockSong = TestLibrary.addSong("Beta", "Bob", "Second", 2, "Rock", 100000);
		TestLibrary.addSong("Gamma", "Cid", "Second", 2, "Rock", 100000);
		HomeActivity home = TestLibrary.startHome().get();
		home.findViewById(R.id.folder_linearlayout).performClick();
		TestLibrary.idle();
		return home;
	}

	@Test
	public void folderOpensItsSongsAndTappingOnePlaysIt() {
		HomeActivity home = openFolders();
		ListView folders = home.findViewById(R.id.song_listview);
		// The title carries the folder count, 2, through the folder string.
		assertEquals(home.getString(R.string.folder, 2), text(home, R.id.title_textview));
		assertEquals(2, folders.getChildCount());
		View rock = folders.getChildAt(1);
		// The Rock row's title joins the folder name and its song count, and its subtitle is the
		// folder's path.
		assertEquals("Rock - 2 music", ((TextView) rock.findViewById(R.id.song_title_textview)).getText().toString());
		assertEquals(new File(mRockSong).getParent(),
				((TextView) rock.findViewById(R.id.song_artist_textview)).getText().toString());

		// Opening a folder shows its songs under the same ListView id, so the list is looked up
		// again below.
		folders.performItemClick(rock, 1, 0);
		TestLibrary.idle();
		assertEquals("Rock", text(home, R.id.title_textview));
		ListView songs = home.findViewById(R.id.song_listview);
		assertEquals(2, songs.getAdapter().getCount());
		// Row 1 of the folder's songs is Gamma; running the started services carries out the start
		// the tap issued, so the player is playing when checked.
		songs.performItemClick(songs.getChildAt(1), 1, 0);
		TestLibrary.runStartedServices();

		assertTrue(MusicService.getMediaPlayer().isPlaying());
		assertEquals("Gamma - Cid", text(home, R.id.song_name_textview));
	}

	@Test
	public void optionsAddTheFolderToFavouritesAndToANewPlaylist() {
		HomeActivity home = openFolders();
		// The row's detail area opens the folder's options dialog; the same view is clicked for
		// both rounds.
		View more = ((ListView) home.findViewById(R.id.song_listview)).getChildAt(1)
				.findViewById(R.id.song_detail_relativelayout);

		more.performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		// The options dialog opened from a folder hides its details row.
		assertEquals(View.GONE, options.findViewById(R.id.details_linearlayout).getVisibility());
		options.findViewById(R.id.add_to_favorite_linearlayout).performClick();
		assertEquals(home.getString(R.string.folder_song_add_favorite_successfully), ShadowToast.getTextOfLatestToast());
		// Favouriting the folder adds each of its songs, two for Rock.
		assertEquals(2, AudioPlayerUtils.getFavoriteSongList().size());

		more.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlsit_linearlayout).performClick();
		// The playlist dialog's first row of its add area gets the name "Loud"; as the only
		// playlist it is entry 0 below.
		TestLibrary.saveName(((LinearLayout) ShadowDialog.getLatestDialog()
				.findViewById(R.id.add_playlist_linearlayout)).getChildAt(0), "Loud");
		assertEquals(home.getString(R.string.folder_song_added_message), alertText());
		int id = AudioPlayerUtils.getPlayListNameList().get(0).getPlaylistId();
		// The new playlist holds both Rock songs.
		assertEquals(2, AudioPlayerUtils.getPlayListSongMap().get(id).size());
	}

	@Test
	public void deleteAfterConfirmRemovesTheFolderWhileAProgressDialogShows() {
		// AsyncTask work is collected here instead of run, so the delete stays pending until the
		// test runs it.
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		TestLibrary.useDeviceMediaStore();
		HomeActivity home = openFolders();
		ListView folders = home.findViewById(R.id.song_listview);

		folders.getChildAt(1).findViewById(R.id.song_detail_relativelayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_linearlayout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation names the folder, "Rock", through the playlist delete message.
		assertEquals(home.getString(R.string.playlist_delete_message, "Rock"),
				((TextView) confirm.findViewById(R.id.alert_message_textview)).getText().toString());
		confirm.findViewById(R.id.yes_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof TransparentProgressDialog && progress.isShowing());
		// Runs the one queued delete; the idle then delivers its result on the main thread, which
		// closes the progress dialog.
		background.remove(0).run();
		TestLibrary.idle();

		assertFalse(progress.isShowing());
		assertEquals(home.getString(R.string.folder_delete_message), alertText());
		// Only the other folder is left, and the song, artist and album indexes lose Beta and
		// Gamma, keeping Ann and First.
		assertEquals(1, folders.getAdapter().getCount());
		assertEquals(home.getString(R.string.folder, 1), text(home, R.id.title_textview));
		assertEquals(1, AudioPlayerUtils.getSongList().size());
		assertEquals("[Ann]", AudioPlayerUtils.getSongByArtistMap().keySet().toString());
		assertEquals("[First]", AudioPlayerUtils.getSongByAlbumMap().keySet().toString());
	}

	@Test
	public void deleteKeepsASongWhoseRowItDidNotDelete() {
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		TestLibrary.useDeviceMediaStore();
		HomeActivity home = openFolders();
		View more = ((ListView) home.findViewById(R.id.song_listview)).getChildAt(1)
				.findViewById(R.id.song_detail_relativelayout);
		// Gamma's row goes behind the app's back, so the delete removes Beta's row alone.
		TestLibrary.favouriteThenDeleteAfterARowWent(more, "Gamma", background);

		// Of the folder's songs only Beta leaves the favourites and the song list: Gamma stays in
		// both, and the song list also keeps Alpha.
		assertEquals(1, AudioPlayerUtils.getFavoriteSongList().size());
		assertEquals("Gamma", AudioPlayerUtils.getFavoriteSongList().get(0).getSongTitle());
		assertEquals(2, AudioPlayerUtils.getSongList().size());
	}

	/**
	 * Text of the most recent dialog, the alert the app shows after an action.
	 */
	private static String alertText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_textview))
				.getText().toString();
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
