package mp3player.music.audioplayer.music;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

import static mp3player.music.audioplayer.music.PlayerBarTest.click;
import static mp3player.music.audioplayer.music.PlayerBarTest.shown;
import static mp3player.music.audioplayer.music.PlayerBarTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	@Test
	public void followsAudioFocusPlaysTheQueueSavesRestoresAndSkipsUnplayable() {
		Context app = TestLibrary.app();
		// A device with an id gets the saved bass boost (a knob percentage) on the player.
		Settings.Secure.putString(app.getContentResolver(), "android_id", "5ca1ab1e");
		AudioPlayerUtils.savePreferences(AudioPlayerUtils.BASS_BOOST, 50, app);
		HomeActivity home = PlayerBarTest.playFromHome("Zulu");
		MediaPlayer player = MusicService.getMediaPlayer();
		assertTrue(player.isPlaying());
		BassBoost bass = ReflectionHelpers.getField(PlayerBarTest.sService, "mBassBoost");
		assertTrue(bass.getEnabled());
		assertEquals(500, bass.getRoundedStrength());

		// A call takes the audio focus for a while: the song pauses and comes back after it.
		ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
		AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		TestLibrary.idle();
		assertFalse(player.isPlaying());
		assertTrue(shown(home, R.id.play_button));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		TestLibrary.idle();
		assertTrue(player.isPlaying());
		// A pause of the user's own stays when the focus comes back.
		click(home, R.id.pause_button);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		TestLibrary.idle();
		assertFalse(player.isPlaying());
		click(home, R.id.play_button);
		assertTrue(player.isPlaying());
		// Another app takes the focus for good: the song pauses; play asks for the focus again.
		ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		TestLibrary.idle();
		assertFalse(player.isPlaying());
		click(home, R.id.play_button);
		assertTrue(player.isPlaying());
		assertNotSame(request, audio.getLastAudioFocusRequest());

		// Alpha (200 s) ends: Beta follows, then Gamma; list and position are saved.
		shadowOf(Looper.getMainLooper()).idleFor(201, TimeUnit.SECONDS);
		assertEquals("Beta - Bob", text(home, R.id.song_name_textview));
		assertTrue(player.isPlaying());
		assertEquals(1, AudioPlayerUtils.getLastSongPosition(app));
		shadowOf(Looper.getMainLooper()).idleFor(101, TimeUnit.SECONDS);
		assertEquals("Gamma - Gus", text(home, R.id.song_name_textview));
		assertEquals(2, AudioPlayerUtils.getLastSongPosition(app));
		assertEquals(4, AudioPlayerUtils.getLastSelectedList(app).size());

		// The user closes the player from the notification; the next start (a new process, its
		// statics as they start) shows the saved song, paused.
		app.sendBroadcast(new Intent("mp3player.music.player.audioplayer.delete"));
		TestLibrary.idle();
		TestLibrary.runStoppedServices();
		// The service gave back its player, effects and the focus.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertThrows(IllegalStateException.class, bass::getEnabled);
		assertSame(focus, audio.getLastAbandonedAudioFocusListener());
		TestLibrary.idle();
		PlayerConstants.LAST_SELECTED_LIST = new ArrayList<>();
		PlayerConstants.SONG_NUMBER = -1;
		PlayerConstants.SONG_PAUSED = true;
		PlayerConstants.PLAY_PAUSE_HANDLER = null;
		PlayerConstants.SONG_CHANGE_HANDLER = null;
		home = TestLibrary.startHome().get();
		assertEquals("Gamma - Gus", text(home, R.id.song_name_textview));
		assertTrue(shown(home, R.id.play_button));
		click(home, R.id.play_button);
		TestLibrary.runStartedServices();
		player = MusicService.getMediaPlayer();
		assertTrue(player.isPlaying());
		assertEquals(2, PlayerConstants.SONG_NUMBER);

		// Gamma (150 s) ends: Zulu can't be played and is skipped; the queue wraps to Alpha.
		shadowOf(Looper.getMainLooper()).idleFor(151, TimeUnit.SECONDS);
		assertEquals("Alpha - Ann", text(home, R.id.song_name_textview));
		assertTrue(player.isPlaying());
		assertEquals(0, AudioPlayerUtils.getLastSongPosition(app));

		// No songs left anywhere: a song change reloads none and posts no further change.
		AudioPlayerUtils.getSongList().clear();
		PlayerConstants.LAST_SELECTED_LIST = new ArrayList<>();
		PlayerConstants.SONG_CHANGE_HANDLER.dispatchMessage(new Message());
		assertFalse(PlayerConstants.SONG_CHANGE_HANDLER.hasMessages(0));
	}
}
