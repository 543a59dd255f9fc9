/*
 * Checks how NotificationBroadcast handles headset hook presses while the library holds one song
 * and nothing has been played yet. Three quick presses start no service and leave the play button
 * shown. A single press shows the pause button, starts MusicService and begins playback. hook
 * sends each press as a media-button broadcast. It waits 600 ms after the last press so that work
 * posted within that time runs before the assertions.
 */
package mp3player.music.audioplayer.music;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import mp3player.music.audioplayer.music.receiver.NotificationBroadcast;
import mp3player.music.audioplayer.music.service.MusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The headset button's rules in NotificationBroadcast while no song has been played yet. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastTest {

	/**
	 * Each press is a key-down event aimed at NotificationBroadcast by its component, with presses
	 * 100 ms apart. The final 600 ms wait means the group of presses is complete before anything
	 * is checked.
	 */
	private static void hook(int presses) {
		for (int i = 0; i < presses; i++) {
			TestLibrary.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.setComponent(new ComponentName(TestLibrary.app(), NotificationBroadcast.class))
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
	}

	@Test
	public void headsetButtonStartsTheServiceOnOnePressAndIgnoresThree() {
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		HomeActivity home = TestLibrary.startHome().get();
		TestLibrary.runStartedServices();

		// After three presses no service start is queued, and the bar still shows play.
		hook(3);
		assertNull(shadowOf(TestLibrary.app()).getNextStartedService());
		assertTrue(PlayerBarTest.shown(home, R.id.play_button));

		hook(1);
		assertTrue(PlayerBarTest.shown(home, R.id.pause_button));
		// runStartedServices returns the service it created, so its class shows that the single
		// press started MusicService.
		assertEquals(MusicService.class, TestLibrary.runStartedServices().getClass());
		assertTrue(MusicService.getMediaPlayer().isPlaying());
	}
}
