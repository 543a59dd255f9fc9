/*
 * Starts the home screen over a seeded library and checks its title, count tiles and player bar,
 * then checks how a saved queue and a saved position are read back on start.
 */
package mp3player.music.audioplayer.music;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The launcher's start shows the home menu with the library's counts and the player bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startShowsHomeMenuPlayerBarAndHidesTheUnfilledBanner() {
		// Two songs differing in artist and album, so each count on the home tiles is 2.
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		TestLibrary.addSong("Beta", "Bob", "Second", 2, "Jazz", 100000);

		HomeActivity home = TestLibrary.startHome().get();

		assertNotNull(home.getActionBar());
		assertEquals("Home", text(home, R.id.title_textview));
		assertEquals(home.getString(R.string.all_song, 2), text(home, R.id.all_song_textview));
		assertEquals(home.getString(R.string.artist, 2), text(home, R.id.artist_song_textview));
		assertEquals(home.getString(R.string.album, 2), text(home, R.id.album_song_textview));
		assertEquals(home.getString(R.string.folder, 2), text(home, R.id.folder_textview));
		// The player bar shows the first song as "title - artist" with play shown and pause
		// hidden, as nothing is playing yet.
		assertEquals("Alpha - Ann", text(home, R.id.song_name_textview));
		assertEquals(View.VISIBLE, home.findViewById(R.id.play_button).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.pause_button).getVisibility());
		// The banner view stays gone.
		assertEquals(View.GONE, home.findViewById(R.id.ad_view).getVisibility());
	}

	@After
	public void forgetTheTest() {
		// The app's library and queue live in statics, cleared here after each test.
		TestLibrary.forgetTheLastTest();
	}

	@Test
	public void aSavedPositionAtTheSavedQueuesEndStartsItsFirstSong() {
		// A saved queue of one blank song with saved position 1, one past its end; start falls
		// back to index 0.
		AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_LIST,
				Arrays.asList(new SongDetailModel()), TestLibrary.app());
		AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_POSITION, 1, TestLibrary.app());
		TestLibrary.startHome();
		assertEquals(0, PlayerConstants.SONG_NUMBER);
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
