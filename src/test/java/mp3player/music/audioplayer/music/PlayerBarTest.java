/*
 * Holds the shared fixture for the playback tests, plus a test of the home screen's player bar.
 * playFromHome fills the library, starts the home screen and its services, presses play, and keeps
 * the MusicService it started in sService for other test classes. text, shown, click and drag are
 * static helpers that those classes import. The test covers pause and play, next, and previous
 * with wrap-around. It also covers a seek drag, the all-songs and home menu entries, and the art
 * opening the player screen.
 */
package mp3player.music.audioplayer.music;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mp3player.music.audioplayer.music.service.MusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player bar on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBarTest {

	/** The service playFromHome started. */
	static MusicService sService;

	/**
	 * Three songs (Alpha 200 s, Beta 100 s, Gamma 150 s, in that order), the home screen started
	 * as the launcher does (it starts ClearDataService), and its play button pressed: MusicService
	 * plays Alpha. Songs named in unplayable come after them: MediaStore lists them but
	 * MediaPlayer can't open them.
	 */
	static HomeActivity playFromHome(String... unplayable) {
		// Durations are in milliseconds: 200 s, 100 s and 150 s.
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		TestLibrary.addSong("Beta", "Bob", "Second", 2, "Rock", 100000);
		TestLibrary.addSong("Gamma", "Gus", "Third", 3, "Jazz", 150000);
		// These rows carry only a title, display name and relative path, and are inserted after
		// the three playable songs so they follow them in the library.
		for (String title : unplayable) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.TITLE, title);
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
			values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/Rock/");
			TestLibrary.app().getContentResolver()
					.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
		// Runs the services the home screen started first, so the call after the click returns the
		// service that the play button started.
		HomeActivity home = TestLibrary.startHome().get();
		TestLibrary.runStartedServices();
		home.findViewById(R.id.play_button).performClick();
		// The field is static, so it holds the service from the most recent call across tests and
		// classes.
		sService = (MusicService) TestLibrary.runStartedServices();
		return home;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(android.app.Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Idling after the click lets handler messages posted by the click run before the caller
	 * asserts.
	 */
	static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		TestLibrary.idle();
	}

	/** Drags the seek bar's thumb to the given fraction of its width, as a finger does. */
	static void drag(SeekBar bar, float fraction) {
		// One time base for all three events. y is the vertical middle of the bar.
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// Maps the fraction onto the track between the paddings. For example, width 100 with
		// padding 10 on each side and fraction 0.5 gives x = 10 + 80 × 0.5 = 50.
		float x = bar.getPaddingLeft()
				+ (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
		// Down, move and up at the same point, 10 ms apart, form a full touch gesture, so the bar
		// moves its thumb and reports a user change.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		TestLibrary.idle();
	}

	@Test
	public void playPauseNextPreviousSeekMenuAndArt() {
		HomeActivity home = playFromHome();
		MediaPlayer player = MusicService.getMediaPlayer();
		assertTrue(player.isPlaying());
		assertEquals("Alpha - Ann", text(home, R.id.song_name_textview));
		assertTrue(shown(home, R.id.pause_button));

		click(home, R.id.pause_button);
		assertFalse(player.isPlaying());
		assertTrue(shown(home, R.id.play_button));
		click(home, R.id.play_button);
		assertTrue(player.isPlaying());
		assertTrue(shown(home, R.id.pause_button));

		click(home, R.id.next_button);
		assertEquals("Beta - Bob", text(home, R.id.song_name_textview));
		// Two steps back from Beta go to Alpha and then wrap to Gamma, the last song.
		click(home, R.id.previous_button);
		click(home, R.id.previous_button);
		assertEquals("Gamma - Gus", text(home, R.id.song_name_textview));
		assertTrue(player.isPlaying());

		SeekBar bar = (SeekBar) home.findViewById(R.id.song_seekbar);
		// Half of Gamma's 150 s is 75000 ms. The 2000 ms tolerance allows for the bar's rounding.
		drag(bar, 0.5f);
		assertEquals(75000, player.getCurrentPosition(), 2000);

		click(home, R.id.all_song_linearlayout);
		// The title is the all_song string formatted with the count of three songs.
		assertEquals(home.getString(R.string.all_song, 3), text(home, R.id.title_textview));
		click(home, R.id.menu_icon_linearlayout);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
				instanceof mp3player.music.audioplayer.music.fragment.HomeFragment);
		assertEquals("Home", text(home, R.id.title_textview));
		// Home again replaces the home screen on the back stack instead of piling up.
		int entries = home.getSupportFragmentManager().getBackStackEntryCount();
		// A second press on home must leave the back stack count unchanged.
		click(home, R.id.menu_icon_linearlayout);
		assertEquals(entries, home.getSupportFragmentManager().getBackStackEntryCount());

		// Tapping the art starts AudioPlayerActivity.
		click(home, R.id.song_imageview);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
	}
}
