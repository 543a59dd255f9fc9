/*
 * Tests how Controls.nextControl and previousControl step through
 * PlayerConstants.LAST_SELECTED_LIST and wrap at each end. The tests cover three cases: the
 * song-change handler installed, the handler missing, and MusicService not running. Before each
 * test a shadow ActivityManager reports MusicService as running. The case without the service
 * removes that entry. restored clears the handler and the queue, saves a queue of three and a
 * position in preferences, and steps once. It returns the song number chosen and checks that the
 * queue was reloaded and the service started.
 */
package mp3player.music.audioplayer.music;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mp3player.music.audioplayer.music.control.Controls;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of next and previous (Controls): wrap-around, and the saved queue restored when the
 * service runs but has not installed its handler yet (as right after startService on a device).
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private final Context app = TestLibrary.app();
	/**
	 * Counts the messages the test handler receives, one for each song change.
	 */
	private int changes;

	@Before
	public void serviceRuns() {
		// Registering MusicService as a running service is what makes Controls take the path for a
		// running service.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, MusicService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	private static List<SongDetailModel> songs(int count) {
		List<SongDetailModel> songs = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Each song's id and album id equal its index, and its path is "/s" plus that index.
			songs.add(new SongDetailModel(i, "01:00", "A", "B", "Song" + i, "/s" + i, "s" + i, "1 MB", i, ""));
		}
		return songs;
	}

	/** With a saved queue of three at savedPosition and no handler, returns the song chosen. */
	private int restored(int savedPosition, boolean next) {
		PlayerConstants.SONG_CHANGE_HANDLER = null;
		PlayerConstants.LAST_SELECTED_LIST = new ArrayList<>();
		// Starting paused lets the assertion below show that a step clears the paused flag.
		PlayerConstants.SONG_PAUSED = true;
		AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_LIST, songs(3), app);
		AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_POSITION, savedPosition, app);
		if (next) {
			Controls.nextControl(app);
		} else {
			Controls.previousControl(app);
		}
		assertEquals(3, PlayerConstants.LAST_SELECTED_LIST.size());
		assertFalse(PlayerConstants.SONG_PAUSED);
		// getNextStartedService removes the start it returns, so each call to restored checks its
		// own start.
		Intent start = shadowOf(TestLibrary.app()).getNextStartedService();
		assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
		return PlayerConstants.SONG_NUMBER;
	}

	@Test
	public void withoutHandlerTheSavedQueueIsRestoredAndStepped() {
		// Saved position 1 steps to 2, and saved 2 wraps to 0. Saved 7 is past the end and yields
		// 1, the song after index 0.
		assertEquals(2, restored(1, true));
		assertEquals(0, restored(2, true));
		assertEquals(1, restored(7, true));
		// Previous from 2 gives 1, and from 0 wraps to 2. The out-of-range 9 also yields 2, as
		// previous from index 0.
		assertEquals(1, restored(2, false));
		assertEquals(2, restored(0, false));
		assertEquals(2, restored(9, false));

		// Nothing saved: nothing changes and nothing starts.
		app.getSharedPreferences(AudioPlayerUtils.PREFS_NAME, 0).edit().clear().commit();
		PlayerConstants.LAST_SELECTED_LIST = new ArrayList<>();
		PlayerConstants.SONG_NUMBER = 1;
		Controls.nextControl(app);
		Controls.previousControl(app);
		assertEquals(0, PlayerConstants.LAST_SELECTED_LIST.size());
		assertEquals(1, PlayerConstants.SONG_NUMBER);
		assertNull(shadowOf(TestLibrary.app()).getNextStartedService());
	}

	@Test
	public void withHandlerNextAndPreviousWrapAround() {
		// The handler runs on the main looper, so its messages are counted only after
		// TestLibrary.idle runs that looper.
		PlayerConstants.SONG_CHANGE_HANDLER = new Handler(Looper.getMainLooper(), msg -> {
			changes++;
			return true;
		});
		PlayerConstants.LAST_SELECTED_LIST = songs(3);
		PlayerConstants.SONG_NUMBER = 2;
		Controls.nextControl(app);
		assertEquals(0, PlayerConstants.SONG_NUMBER);
		Controls.previousControl(app);
		assertEquals(2, PlayerConstants.SONG_NUMBER);
		Controls.previousControl(app);
		assertEquals(1, PlayerConstants.SONG_NUMBER);
		TestLibrary.idle();
		// Three steps send three messages.
		assertEquals(3, changes);

		// An emptied queue is reloaded from the saved one before stepping.
		PlayerConstants.LAST_SELECTED_LIST = new ArrayList<>();
		// The queue is empty, so next reloads the saved three and steps from saved position 2 to
		// 0.
		AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_LIST, songs(3), app);
		AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_POSITION, 2, app);
		Controls.nextControl(app);
		assertEquals(3, PlayerConstants.LAST_SELECTED_LIST.size());
		assertEquals(0, PlayerConstants.SONG_NUMBER);
		PlayerConstants.LAST_SELECTED_LIST = new ArrayList<>();
		// Previous reloads again from saved position 2 and gives 1, which brings the handler's
		// count to 5.
		Controls.previousControl(app);
		assertEquals(1, PlayerConstants.SONG_NUMBER);
		TestLibrary.idle();
		assertEquals(5, changes);
	}

	@Test
	public void withoutTheServiceNextAndPreviousStepAndStartIt() {
		// With no running services, Controls still steps the song number and then starts
		// MusicService.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
		PlayerConstants.LAST_SELECTED_LIST = songs(3);
		PlayerConstants.SONG_NUMBER = 1;
		Controls.previousControl(app);
		assertEquals(0, PlayerConstants.SONG_NUMBER);
		Controls.previousControl(app);
		assertEquals(2, PlayerConstants.SONG_NUMBER);
		Controls.nextControl(app);
		assertEquals(0, PlayerConstants.SONG_NUMBER);
		assertEquals(MusicService.class.getName(),
				shadowOf(TestLibrary.app()).getNextStartedService().getComponent().getClassName());
	}
}
