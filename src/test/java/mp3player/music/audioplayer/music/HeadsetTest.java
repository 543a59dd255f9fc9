/*
 * Checks that a headset-plug broadcast resumes playback only after a transient audio-focus loss
 * paused it, and not after an unplug or a pause by the user. The focus loss goes straight to the
 * listener of the last focus request the app made.
 */
package mp3player.music.audioplayer.music;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mp3player.music.audioplayer.music.service.MusicService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plugging a headset in resumes a song the system paused. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {

	/**
	 * State 1 means plugged in and 0 unplugged; the idle lets the receiver run before the caller
	 * checks the player.
	 */
	private static void plug(int state) {
		TestLibrary.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		TestLibrary.idle();
	}

	@Test
	public void pluggingInResumesASongTheSystemPausedOnly() {
		// The home screen starts ClearDataService, which registers the headset receiver.
		HomeActivity home = PlayerBarTest.playFromHome();
		MediaPlayer player = MusicService.getMediaPlayer();
		Context app = TestLibrary.app();
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest()
				.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		TestLibrary.idle();
		assertFalse(player.isPlaying());
		plug(0);
		assertFalse(player.isPlaying());
		plug(1);
		assertTrue(player.isPlaying());
		assertTrue(PlayerBarTest.shown(home, R.id.pause_button));

		// A pause by the user means the next plug-in leaves the song stopped.
		PlayerBarTest.click(home, R.id.pause_button);
		plug(1);
		assertFalse(player.isPlaying());
	}
}
