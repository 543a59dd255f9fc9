/*
 * Plays songs from the All songs list of the real HomeActivity. The first tap asks for
 * MusicService, whose start Robolectric only records, so runStartedServices creates and starts it;
 * a second tap then plays without any new start request.
 */
package mp3player.music.audioplayer.music.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TestLibrary;
import mp3player.music.audioplayer.music.service.MusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home → All songs → list; tapping a row plays it and the player bar names it. */
@RunWith(RobolectricTestRunner.class)
public class AllSongFragmentTest {

	@Test
	public void tappingARowPlaysThatSong() {
		String alpha = TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		String beta = TestLibrary.addSong("Beta", "Bob", "Second", 2, "Jazz", 100000);
		HomeActivity home = TestLibrary.startHome().get();

		home.findViewById(R.id.all_song_linearlayout).performClick();
		// Runs main-looper tasks due within the next second so the fragment's view exists before
		// it is looked up by tag.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Fragment all = home.getSupportFragmentManager().findFragmentByTag("AllSongFragment");
		ListView list = (ListView) all.getView().findViewById(R.id.song_listview);
		assertEquals("All Songs (2)", text(home, R.id.title_textview));
		// Row 1 is Beta, so the tap below plays the second song, not the first.
		View row = list.getChildAt(1);
		assertEquals("Beta", ((TextView) row.findViewById(R.id.song_title_textview)).getText().toString());

		list.performItemClick(row, 1, 0);
		// Creates MusicService and delivers the start request the tap recorded; without this
		// nothing would play.
		TestLibrary.runStartedServices();

		assertTrue(MusicService.getMediaPlayer().isPlaying());
		assertEquals(DataSource.toDataSource(beta), shadowOf(MusicService.getMediaPlayer()).getDataSource());
		assertEquals("Beta - Bob", text(home, R.id.song_name_textview));
		assertEquals(View.VISIBLE, home.findViewById(R.id.pause_button).getVisibility());

		// With the service running, a tap hands the song to it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestLibrary.idle();
		// No new start request was recorded, so Alpha reached the service already running.
		assertNull(shadowOf(TestLibrary.app()).getNextStartedService());
		assertEquals(DataSource.toDataSource(alpha), shadowOf(MusicService.getMediaPlayer()).getDataSource());
		assertTrue(MusicService.getMediaPlayer().isPlaying());
		assertEquals("Alpha - Ann", text(home, R.id.song_name_textview));
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
