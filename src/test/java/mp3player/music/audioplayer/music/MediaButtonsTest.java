/*
 * Checks the lock-screen RemoteControlClient's metadata and play state and the media keys that
 * reach the player through the client's media-button PendingIntent. The client is read by
 * reflection from the running service, PlayerBarTest.sService, through its mRemoteControlClient
 * field and that object's mClient field, and its title and state are read from the client's own
 * private fields. The test plays from home and steps through next, play/pause, next, previous and
 * the headset hook, whose single and double presses are told apart by time on the main looper.
 */
package mp3player.music.audioplayer.music;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import mp3player.music.audioplayer.music.service.MusicService;

import static mp3player.music.audioplayer.music.PlayerBarTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock-screen client and the media buttons. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonsTest {

	/**
	 * Reads a field declared on the object's own class, not an inherited one; a missing name
	 * throws NoSuchFieldException and fails the test.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static RemoteControlClient client() throws Exception {
		return (RemoteControlClient) field(field(PlayerBarTest.sService, "mRemoteControlClient"), "mClient");
	}

	/** The system's press of a media key: down and up through the client's media button intent. */
	private static void press(int keyCode) throws Exception {
		// Each key goes through the client's media-button intent as a down then an up event; the
		// idle lets the service handle both.
		PendingIntent buttons = client().getRcMediaIntent();
		for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			buttons.send(TestLibrary.app(), 0, new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
		}
		TestLibrary.idle();
	}

	private static void assertLockScreen(String title, int state) throws Exception {
		RemoteControlClient client = client();
		MediaMetadata metadata = (MediaMetadata) field(client, "mMediaMetadata");
		assertEquals(title, metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
		// The client keeps its state as a boxed Integer, so it is unboxed before comparing.
		assertEquals(state, (int) (Integer) field(client, "mPlaybackState"));
	}

	@Test
	public void lockScreenStateAndMediaKeys() throws Exception {
		HomeActivity home = PlayerBarTest.playFromHome();
		MediaPlayer player = MusicService.getMediaPlayer();
		// Next moves from the first song to Beta, whose artist, album and 100000 ms length the
		// lock screen shows.
		PlayerBarTest.click(home, R.id.next_button);
		MediaMetadata metadata = (MediaMetadata) field(client(), "mMediaMetadata");
		assertEquals("Bob", metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
		assertEquals("Second", metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
		assertEquals(100000, metadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
		assertLockScreen("Beta", RemoteControlClient.PLAYSTATE_PLAYING);

		// Play/pause toggles: the first press pauses and marks the lock screen paused, the second
		// resumes.
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(player.isPlaying());
		assertLockScreen("Beta", RemoteControlClient.PLAYSTATE_PAUSED);
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(player.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertLockScreen("Gamma", RemoteControlClient.PLAYSTATE_PLAYING);
		assertEquals("Gamma - Gus", text(home, R.id.song_name_textview));
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertLockScreen("Beta", RemoteControlClient.PLAYSTATE_PLAYING);

		// The headset's one button: one press toggles once the double-press time is over, two
		// presses skip to the next song.
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		assertTrue(player.isPlaying());
		// 600 ms later a lone press counts as single and toggles: playback pauses.
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		assertFalse(player.isPlaying());
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		assertTrue(player.isPlaying());
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		// A second press 200 ms after the first counts as a double press, so instead of toggling
		// the player moves to Gamma and keeps playing.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		assertEquals("Gamma - Gus", text(home, R.id.song_name_textview));
		assertTrue(player.isPlaying());
	}
}
