/*
 * Tests the settings screen: share, theme, about and the sleep timer. openSettings adds one
 * hour-long song, opens the home screen and moves to settings. forgetTheLastTest clears the static
 * library and queue before each test. The sleep-timer tests switch on Robolectric's real
 * CountDownTimer through a system property, and the @After method clears it so later tests get the
 * default again. The countdown display is also checked on its own by sending
 * SleepService.COUNTDOWN_BR broadcasts with chosen values.
 */
package mp3player.music.audioplayer.music;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.service.SleepService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings → share, theme, about, sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	/**
	 * When this property is "true", Robolectric runs real CountDownTimers on the looper clock
	 * instead of its shadow.
	 */
	private static final String COUNTDOWN = "robolectric.useRealCountDownTimer";

	private HomeActivity openSettings() {
		// An hour-long song outlasts every wait in these tests, so a song ending never changes
		// what the sleep timer is shown to do.
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 3600000);
		HomeActivity home = TestLibrary.startHome().get();
		home.findViewById(R.id.setting_linearlayout).performClick();
		TestLibrary.idle();
		assertEquals(home.getString(R.string.setting), text(home, R.id.title_textview));
		return home;
	}

	/** The app keeps its library and queue in statics, which outlive a test. */
	@Before
	public void forgetTheLastTest() {
		TestLibrary.forgetTheLastTest();
	}

	@After
	public void fakeCountDownTimersAgain() {
		// Runs after each test, pass or fail, so the real timer never leaks into the next test.
		System.clearProperty(COUNTDOWN);
	}

	@Test
	public void shareSendsTheStoreLink() {
		HomeActivity home = openSettings();
		home.findViewById(R.id.share_linearlayout).performClick();

		// The action is ACTION_SEND itself, which shows the intent is started directly rather than
		// wrapped in a chooser.
		Intent send = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The text is the store link built from the app's package name plus an English language
		// parameter.
		assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName() + "&hl=en",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(home.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void themeSetChangesBackgroundAndActionBarAndKeepsThem() {
		HomeActivity home = openSettings();
		home.findViewById(R.id.theme_linearlayout).performClick();
		Dialog themes = ShadowDialog.getLatestDialog();
		LinearLayout gallery = themes.findViewById(R.id.mygallery);
		// The theme dialog offers five thumbnails.
		assertEquals(5, gallery.getChildCount());

		// The child at index 2 is the third thumbnail, which maps to skin_3 and action_bar_skin3.
		gallery.getChildAt(2).performClick();
		themes.findViewById(R.id.set_theme_button).performClick();

		assertFalse(themes.isShowing());
		assertEquals(R.drawable.skin_3, resId(home.findViewById(R.id.main_relativelayout).getBackground()));
		// The action bar's container and its background are read by reflection because they have
		// no public getter.
		Object bar = ReflectionHelpers.getField(home.getActionBar(), "mContainerView");
		assertEquals(R.drawable.action_bar_skin3, resId(ReflectionHelpers.getField(bar, "mBackground")));
		// Both choices are also saved, so they survive beyond this screen.
		assertEquals(R.drawable.skin_3, AudioPlayerUtils.getLastSelectorBG(home));
		assertEquals(R.drawable.action_bar_skin3, AudioPlayerUtils.getLastSelectorActionbarBG(home));

		// Settings reopened, Set without a pick keeps both.
		home.onBackPressed();
		// Goes back to home and reopens settings to get a fresh theme dialog. Pressing Set without
		// picking must keep the saved theme rather than apply a default.
		TestLibrary.idle();
		home.findViewById(R.id.setting_linearlayout).performClick();
		TestLibrary.idle();
		home.findViewById(R.id.theme_linearlayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_theme_button).performClick();
		assertEquals(R.drawable.skin_3, AudioPlayerUtils.getLastSelectorBG(home));
		assertEquals(R.drawable.action_bar_skin3, AudioPlayerUtils.getLastSelectorActionbarBG(home));
		// The same container object still has the skin 3 background.
		assertEquals(R.drawable.action_bar_skin3, resId(ReflectionHelpers.getField(bar, "mBackground")));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		HomeActivity home = openSettings();
		home.findViewById(R.id.about_linearlayout).performClick();
		TestLibrary.idle();

		assertEquals(home.getString(R.string.about), text(home, R.id.title_textview));
		assertEquals("Music Player", text(home, R.id.about_app_name_textview));
		assertEquals("Version 1.0", text(home, R.id.about_version_textview));
	}

	@Test
	public void sleepFifteenMinutesCountsDownOnTheRowThenStopsTheMusic() {
		// Set before the home screen and the timer exist, so that the timer SleepService creates
		// is a real one.
		System.setProperty(COUNTDOWN, "true");
		HomeActivity home = openSettings();
		// The play button is still in the activity while settings are shown.
		home.findViewById(R.id.play_button).performClick();
		TestLibrary.runStartedServices();
		assertTrue(MusicService.getMediaPlayer().isPlaying());

		home.findViewById(R.id.sleep_linearlayout).performClick();
		Dialog sleep = ShadowDialog.getLatestDialog();
		// The view id is used as spelled.
		sleep.findViewById(R.id.fiften_minute_imageview).performClick();
		sleep.findViewById(R.id.ok_linearlayout).performClick();
		// OK closes the dialog, saves "15" and asks for SleepService to start.
		assertFalse(sleep.isShowing());
		assertEquals("15", AudioPlayerUtils.getLastSelectedSleepTime(home));
		assertEquals(SleepService.class.getName(),
				shadowOf(home).peekNextStartedService().getComponent().getClassName());
		// Runs the queued stop requests and then the queued starts, so SleepService is created and
		// its countdown begins.
		TestLibrary.runStoppedServices();
		TestLibrary.runStartedServices();

		// After 10 s of 15:00 the row should read about 14:50. The pattern accepts 14:40 to 14:59
		// to allow for tick timing.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(text(home, R.id.sleep_textview).matches("Sleep\n14 : [45]\\d"));
		assertTrue(MusicService.getMediaPlayer().isPlaying());

		// Another 15 minutes passes the end of the countdown. Running the stop requests lets the
		// player be released, so getMediaPlayer returns null.
		ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
		TestLibrary.runStoppedServices();
		assertEquals("Sleep\nOff", text(home, R.id.sleep_textview));
		assertNull(MusicService.getMediaPlayer());
		assertEquals(View.VISIBLE, home.findViewById(R.id.play_button).getVisibility());
		// The saved selection goes back to Off once the timer has fired.
		assertEquals("Off", AudioPlayerUtils.getLastSelectedSleepTime(home));
	}

	@Test
	public void sleepTypedMinutesAreKeptForTheDialogAndOffStopsTheCountdown() {
		System.setProperty(COUNTDOWN, "true");
		HomeActivity home = openSettings();
		home.findViewById(R.id.sleep_linearlayout).performClick();
		Dialog sleep = ShadowDialog.getLatestDialog();
		((EditText) sleep.findViewById(R.id.manual_timer_edittext)).setText("2");
		// A typed value of 2 minutes.
		sleep.findViewById(R.id.ok_linearlayout).performClick();
		TestLibrary.runStoppedServices();
		TestLibrary.runStartedServices();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// 30 s into 2:00 leaves about 1:30. The pattern accepts 01:20 to 01:39.
		assertTrue(text(home, R.id.sleep_textview).matches("Sleep\n01 : [23]\\d"));

		home.findViewById(R.id.sleep_linearlayout).performClick();
		sleep = ShadowDialog.getLatestDialog();
		// The dialog reopens with the typed minutes.
		assertEquals("2", ((EditText) sleep.findViewById(R.id.manual_timer_edittext)).getText().toString());
		sleep.findViewById(R.id.off_minute_imageview).performClick();
		sleep.findViewById(R.id.ok_linearlayout).performClick();
		TestLibrary.runStoppedServices();
		assertEquals("Sleep\nOff", text(home, R.id.sleep_textview));
		assertEquals("Off", AudioPlayerUtils.getLastSelectedSleepTime(home));
		// The typed value is saved apart from the selected one, so choosing Off keeps "2".
		assertEquals("2", AudioPlayerUtils.getLastEditedSleepTime(home));

		// Waiting three minutes, past when the 2-minute timer would have ended, shows that Off
		// stopped the countdown rather than only hiding it.
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
		assertEquals("Sleep\nOff", text(home, R.id.sleep_textview));
		// Off shows Off again, and OK without changes keeps the timer off.
		home.findViewById(R.id.sleep_linearlayout).performClick();
		sleep = ShadowDialog.getLatestDialog();
		// After Off, the field shows Off.
		assertEquals("Off", ((EditText) sleep.findViewById(R.id.manual_timer_edittext)).getText().toString());
		sleep.findViewById(R.id.ok_linearlayout).performClick();
		// OK with nothing changed starts no service and keeps the timer off.
		assertNull(shadowOf(home).getNextStartedService());
		assertEquals("Off", AudioPlayerUtils.getLastSelectedSleepTime(home));
	}

	@Test
	public void countdownBroadcastsShowMinutesAndSecondsOrOff() {
		HomeActivity home = openSettings();
		// Each case is a countdown in milliseconds, a message extra, and the expected row text.
		// 5400000 ms is 5400 s, shown as 90 : 00, so minutes are not capped at 59. Message "1"
		// shows Off. 59999 ms drops the partial second and shows 00 : 59. 125000 ms is 125 s,
		// shown as 02 : 05.
		String[][] cases = {{"5400000", "0", "Sleep\n90 : 00"}, {"0", "1", "Sleep\nOff"},
				{"59999", "0", "Sleep\n00 : 59"}, {"125000", "0", "Sleep\n02 : 05"}};
		for (String[] c : cases) {
			home.sendBroadcast(new Intent(SleepService.COUNTDOWN_BR)
					.putExtra("countdown", Long.parseLong(c[0])).putExtra("message", c[1]));
			TestLibrary.idle();
			assertEquals(c[2], text(home, R.id.sleep_textview));
		}
		// Without extras the row keeps its text.
		home.sendBroadcast(new Intent(SleepService.COUNTDOWN_BR));
		// With no extras the row keeps the text from the last case.
		TestLibrary.idle();
		assertEquals("Sleep\n02 : 05", text(home, R.id.sleep_textview));
	}

	private static int resId(Object drawable) {
		// Gives the drawable resource id that Robolectric recorded when the drawable was created.
		return shadowOf((Drawable) drawable).getCreatedFromResId();
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
