/*
 * Plays Alpha and confirms that the running ClearDataService registered its receiver for
 * SMS_RECEIVED. It then sends that broadcast. Playback pauses at once and is still paused at 4.9
 * s, but is playing again at 5.1 s. A second SMS, followed by the user pressing play and then
 * pause, checks that the delayed resume leaves the user's own pause in place.
 */
package mp3player.music.audioplayer.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import mp3player.music.audioplayer.music.service.ClearDataService;
import mp3player.music.audioplayer.music.service.MusicService;

import static mp3player.music.audioplayer.music.PlayerBarTest.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An incoming SMS pauses the song for five seconds. */
@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

	/**
	 * The broadcast carries no message data, and idle delivers it to the registered receiver.
	 */
	private static void sms() {
		TestLibrary.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		TestLibrary.idle();
	}

	@Test
	public void pausesAndResumesAfterFiveSecondsUnlessTheUserPaused() {
		HomeActivity home = PlayerBarTest.playFromHome();
		MediaPlayer player = MusicService.getMediaPlayer();
		// ClearDataService, which the home screen starts, listens for it.
		assertTrue(shadowOf(TestLibrary.app()).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED"))
				.contains(ReflectionHelpers.getField(TestLibrary.running(ClearDataService.class), "mCallReceiver")));
		sms();
		assertFalse(player.isPlaying());
		// 4900 ms, then 200 ms more, totals 5100 ms, which brackets the five-second resume point
		// from both sides.
		shadowOf(Looper.getMainLooper()).idleFor(4900, TimeUnit.MILLISECONDS);
		assertFalse(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertTrue(player.isPlaying());

		// The user plays and pauses during the five seconds: the pause is kept.
		sms();
		// Play and then pause within the five seconds, so the last state is a pause the user
		// chose.
		click(home, R.id.play_button);
		click(home, R.id.pause_button);
		shadowOf(Looper.getMainLooper()).idleFor(5100, TimeUnit.MILLISECONDS);
		assertFalse(player.isPlaying());
	}
}
