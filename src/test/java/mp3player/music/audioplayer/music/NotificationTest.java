/*
 * Plays Alpha from the home screen and checks the foreground notification that MusicService posts
 * under id 1111: its title, art, play/pause state, next and previous buttons, opening the home
 * screen, and close. posted() inflates the notification's content view into a new FrameLayout on
 * every call, so each lookup reads the notification most recently posted. tap clicks a view in
 * that inflation, which sends the notification's click intent for it, then idles the main looper
 * so the resulting work finishes before the test asserts.
 */
package mp3player.music.audioplayer.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import mp3player.music.audioplayer.music.service.ClearDataService;
import mp3player.music.audioplayer.music.service.MusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback notification and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/** MusicService's notification id. */
	private static final int ID = 1111;

	/** The notification as the status bar draws it. */
	private static View posted() {
		android.app.Application app = TestLibrary.app();
		Notification notification = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ID);
		// apply builds real views from the RemoteViews, so their visibility, text and click
		// handlers can be inspected.
		return notification.contentView.apply(app, new FrameLayout(app));
	}

	private static String title() {
		return ((TextView) posted().findViewById(R.id.notification_song_name_textview)).getText().toString();
	}

	private static void tap(int id) {
		posted().findViewById(id).performClick();
		TestLibrary.idle();
	}

	@Test
	public void showsTheSongAndItsButtonsDriveThePlayer() throws Exception {
		HomeActivity home = PlayerBarTest.playFromHome();
		MediaPlayer player = MusicService.getMediaPlayer();
		android.app.Application app = TestLibrary.app();
		// The service must have entered the foreground with this same id, not just posted a
		// notification under it.
		assertEquals(ID, shadowOf(PlayerBarTest.sService).getLastForegroundNotificationId());
		Notification notification = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ID);
		// The notification's title extra carries the song title alone, unlike the bar's "title -
		// artist".
		assertEquals("Alpha", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		View view = posted();
		assertEquals("Alpha", title());
		// The test songs have no album art, so the default drawable resource is expected.
		assertEquals(R.drawable.default_album_identify, shadowOf(((ImageView) view
				.findViewById(R.id.notification_song_imageview)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, view.findViewById(R.id.pause_button_relative_layout).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.play_button_relative_layout).getVisibility());

		// A pause from the notification must also flip the home screen's bar to its play button.
		tap(R.id.pause_button_relative_layout);
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, posted().findViewById(R.id.play_button_relative_layout).getVisibility());
		assertTrue(PlayerBarTest.shown(home, R.id.play_button));
		tap(R.id.play_button_relative_layout);
		assertTrue(player.isPlaying());
		// Next moves Alpha to Beta, and previous brings Alpha back, each reflected in a freshly
		// posted notification.
		tap(R.id.next_button_relative_layout);
		assertEquals("Beta", title());
		tap(R.id.previous_button_relative_layout);
		assertEquals("Alpha", title());

		// The art and the notification itself open the home screen; ClearDataService listens too.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("mp3player.music.player.audioplayer.LAUNCH_AUDIOPLAYER_ACTION"))
				.contains(ReflectionHelpers.getField(TestLibrary.running(ClearDataService.class), "mLaunchPlayerReceiver")));
		// Tapping the art starts HomeActivity.
		tap(R.id.notification_song_imageview);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		// Sending the content intent directly mirrors a tap on the notification body.
		// REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a new one.
		notification.contentIntent.send();
		TestLibrary.idle();
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		// Close: the song stops and the service is asked to stop.
		tap(R.id.delete_button_relative_layout);
		// Close stops playback at once.
		assertFalse(player.isPlaying());
		// getNextStoppedService records the stop request for MusicService; it does not show that
		// the service has already been destroyed.
		assertEquals(MusicService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
