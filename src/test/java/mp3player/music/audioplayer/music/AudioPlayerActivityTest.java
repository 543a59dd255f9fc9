/*
 * Tests the now-playing screen through one long walk: play, pause, next, previous, seek, shuffle,
 * favourite and add to playlist. openNowPlaying plays Alpha from home with
 * PlayerBarTest.playFromHome and taps the bar's album art. That tap only records an activity
 * start, so it builds AudioPlayerActivity from the recorded intent. The shuffle flag, the song
 * number and the queue live in PlayerConstants statics, which the test reads and sets directly.
 * Favourites and playlists are written to the database, so the cached lists are reloaded through
 * AudioPlayerUtils before they are read.
 */
package mp3player.music.audioplayer.music;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

import static mp3player.music.audioplayer.music.PlayerBarTest.click;
import static mp3player.music.audioplayer.music.PlayerBarTest.shown;
import static mp3player.music.audioplayer.music.PlayerBarTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The now-playing screen, reached from the player bar's album art while a song plays. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

	/** The screen openNowPlaying opened. */
	static ActivityController<AudioPlayerActivity> sNowPlaying;

	/** Plays Alpha from home and opens the now-playing screen through the album art. */
	static AudioPlayerActivity openNowPlaying() {
		HomeActivity home = PlayerBarTest.playFromHome();
		click(home, R.id.song_imageview);
		// Robolectric records startActivity without launching it, so the recorded intent is handed
		// to buildActivity. setup then takes the activity through create, start and resume.
		sNowPlaying = Robolectric.buildActivity(AudioPlayerActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// Kept in sNowPlaying so the controller stays reachable after this method returns.
		AudioPlayerActivity player = sNowPlaying.get();
		TestLibrary.idle();
		return player;
	}

	private static int backgroundRes(AudioPlayerActivity activity, int id) {
		// getCreatedFromResId gives the drawable resource the background was loaded from, so the
		// checks compare resource ids and not images.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void detailsControlsSeekShuffleFavouriteAndPlaylist() {
		AudioPlayerActivity screen = openNowPlaying();
		MediaPlayer player = MusicService.getMediaPlayer();
		assertEquals("Alpha", text(screen, R.id.player_song_name_textview));
		assertEquals("Ann - First", text(screen, R.id.player_artist_textview));
		assertTrue(shown(screen, R.id.player_pause_button));

		click(screen, R.id.player_pause_button);
		assertFalse(player.isPlaying());
		assertTrue(shown(screen, R.id.player_play_button));
		click(screen, R.id.player_play_button);
		assertTrue(player.isPlaying());

		// Next moves from Alpha to Beta, whose artist and album line reads "Bob - Second" in this
		// library.
		click(screen, R.id.player_next_button);
		assertEquals("Beta", text(screen, R.id.player_song_name_textview));
		assertEquals("Bob - Second", text(screen, R.id.player_artist_textview));
		// The previous-song control comes first in the controls row, worded as on the player bar.
		View previous = screen.findViewById(R.id.player_back_button);
		// Index 0 in the play button's parent means the previous control is first in the row.
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.player_play_button).getParent()).indexOfChild(previous));
		assertEquals(screen.getString(R.string.label_prev), text(screen, R.id.player_back_button));
		click(screen, R.id.player_back_button);
		assertEquals("Alpha", text(screen, R.id.player_song_name_textview));

		PlayerBarTest.drag((SeekBar) screen.findViewById(R.id.player_song_progressbar), 0.25f);
		// 50000 ms is a quarter of a 200000 ms song, and 2000 ms of slack allows for the bar's
		// step size.
		assertEquals(50000, player.getCurrentPosition(), 2000);

		// Each tap flips the global PlayerConstants.SONG_SHUFFLE flag, shows an on or off toast
		// and swaps the button's drawable.
		click(screen, R.id.shuffle_button);
		assertTrue(PlayerConstants.SONG_SHUFFLE);
		assertEquals(screen.getString(R.string.shuffle_on), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shuffle_on, backgroundRes(screen, R.id.shuffle_button));
		click(screen, R.id.shuffle_button);
		assertFalse(PlayerConstants.SONG_SHUFFLE);
		assertEquals(screen.getString(R.string.shuffle_off), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shuffle_off, backgroundRes(screen, R.id.shuffle_button));

		Context app = TestLibrary.app();

		click(screen, R.id.favorite_button);
		assertEquals(screen.getString(R.string.add_favorite_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favorite_white_fill, backgroundRes(screen, R.id.favorite_button));
		// A second tap on the same song does not add it again; it only reports that the song is
		// already a favourite.
		click(screen, R.id.favorite_button);
		assertEquals(screen.getString(R.string.song_exists_favorite), ShadowToast.getTextOfLatestToast());
		// The test reloads the cached favourites from the database before reading them.
		AudioPlayerUtils.setFavoriteSongList(app);
		assertEquals("Alpha", AudioPlayerUtils.getFavoriteSongList().get(0).getSongTitle());

		click(screen, R.id.add_playlist_button);
		LinearLayout rows = (LinearLayout) ShadowDialog.getLatestDialog()
				.findViewById(R.id.add_playlist_linearlayout);
		// The first row of the dialog is always the create-playlist entry, and saveName names and
		// saves the new list.
		assertEquals(screen.getString(R.string.create_playlist), textIn(rows, R.id.playlist_name_textview));
		TestLibrary.saveName(rows.getChildAt(0), "Road");
		assertEquals(screen.getString(R.string.song_added_message),
				textIn(ShadowDialog.getLatestDialog(), R.id.alert_message_textview));

		// Both the playlist names and the playlist song map are reloaded before they are read,
		// because the save went to the database.
		AudioPlayerUtils.setPlayListNameList(app);
		AudioPlayerUtils.setPlayListSongMap(app);
		assertEquals("Road", AudioPlayerUtils.getPlayListNameList().get(0).getPlaylistName());
		// The song map is keyed by an int id, so the playlist id is cast before the lookup.
		int id = (int) AudioPlayerUtils.getPlayListNameList().get(0).getPlaylistId();
		List<SongDetailModel> songs = AudioPlayerUtils.getPlayListSongMap().get(id);
		assertEquals("Alpha", songs.get(0).getSongTitle());

		// The existing playlist is offered next time; the same song is not added twice.
		click(screen, R.id.add_playlist_button);
		rows = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.add_playlist_linearlayout);
		// Row 0 is still the create entry, so the saved "Road" playlist is row 1.
		assertEquals("Road", textIn(rows.getChildAt(1), R.id.playlist_name_textview));
		rows.getChildAt(1).performClick();
		assertEquals(screen.getString(R.string.song_exists_message),
				textIn(ShadowDialog.getLatestDialog(), R.id.alert_message_textview));
		// A song number one past the list's end falls back to its first song, Alpha.
		PlayerConstants.SONG_NUMBER = PlayerConstants.LAST_SELECTED_LIST.size();
		click(screen, R.id.add_playlist_button);
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.add_playlist_linearlayout))
				.getChildAt(1).performClick();
		assertEquals(screen.getString(R.string.song_exists_message),
				textIn(ShadowDialog.getLatestDialog(), R.id.alert_message_textview));
	}

	/**
	 * Reads a TextView inside any view, such as a single row of the playlist dialog.
	 */
	private static String textIn(android.view.View parent, int id) {
		return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
	}

	private static String textIn(Dialog dialog, int id) {
		return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
	}
}
