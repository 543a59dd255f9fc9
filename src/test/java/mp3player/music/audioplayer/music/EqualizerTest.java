package mp3player.music.audioplayer.music;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The equalizer dialog of the now-playing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerTest.DeviceEqualizer.class, EqualizerTest.LatestBassBoost.class})
public class EqualizerTest {

	/**
	 * Robolectric's equalizer has no presets and answers a band level with four bytes where the
	 * framework reads two (ArrayIndexOutOfBoundsException), and no band centres. This one has two
	 * presets and flat bands centred at 60 Hz, 230 Hz, 910 Hz, 3.6 kHz and 14 kHz, like a device.
	 */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		static Equalizer sLatest;
		static final int[] CENTRES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
		@RealObject
		Equalizer mReal;

		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
			sLatest = mReal;
			int key = param.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
			ByteBuffer value = ByteBuffer.allocate(key == 8 ? 8 : key == 3 ? 4 : 2).order(ByteOrder.nativeOrder());
			if (key == 3) { // a band's centre, in milliHertz
				value.putInt(0, CENTRES_MILLIHERTZ[param.duplicate().order(ByteOrder.nativeOrder()).getInt(4)]);
			} else if (key == 7) { // number of presets
				value.putShort(0, (short) 2);
			} else if (key == 8) { // preset name
				value.put(0, (byte) 'P').put(1, (byte) ('0' + param.duplicate()
						.order(ByteOrder.nativeOrder()).getInt(4)));
			} else if (key != 2) { // not a band level (flat: 0)
				return super.getDefaultParameter(param);
			}
			return Optional.of(value);
		}
	}

	/** Robolectric's bass boost, keeping the one most recently made. */
	@Implements(BassBoost.class)
	public static class LatestBassBoost extends ShadowAudioEffect {
		static BassBoost sLatest;
		@RealObject
		BassBoost mReal;

		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
			sLatest = mReal;
			return super.getDefaultParameter(param);
		}
	}

	@Test
	public void presetsReverbBandsBassAndVolume() {
		Context app = TestLibrary.app();
		// Robolectric's device has no telephony, so no device id: it still gets the equalizer.
		AudioPlayerActivity screen = AudioPlayerActivityTest.openNowPlaying();
		assertTrue(PlayerBarTest.shown(screen, R.id.equalizer_button));
		PlayerBarTest.click(screen, R.id.equalizer_button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		int[] labels = {R.id.frequancy_60hz_textview, R.id.frequancy_230hz_textview,
				R.id.frequancy_910hz_textview, R.id.frequancy_4khz_textview, R.id.frequancy_14khz_textview};
		String[] hertz = {"60 Hz", "230 Hz", "910 Hz", "3600 Hz", "14000 Hz"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(hertz[i], ((TextView) dialog.findViewById(labels[i])).getText().toString());
		}

		Spinner presets = (Spinner) dialog.findViewById(R.id.preset_spinner);
		assertEquals("P1", presets.getAdapter().getItem(1));
		presets.setSelection(1);
		TestLibrary.idle();
		assertEquals(1, AudioPlayerUtils.getLastEqualizerGenrestValue(app));
		assertEquals(1, DeviceEqualizer.sLatest.getCurrentPreset());

		Spinner reverb = (Spinner) dialog.findViewById(R.id.reverb_spinner);
		assertEquals(7, reverb.getCount());
		reverb.setSelection(3);
		TestLibrary.idle();
		assertEquals(3, AudioPlayerUtils.getLastEqualizerReverb(app));

		SeekBar band = (SeekBar) dialog.findViewById(R.id.seek_bar_230hz);
		assertEquals(1500, band.getProgress());
		band.setProgress(1800);
		assertEquals(300, DeviceEqualizer.sLatest.getBandLevel((short) 1));

		ViewGroup knobs = (ViewGroup) dialog.findViewById(R.id.volume_button_linearlayout);
		RoundKnobButton bass = (RoundKnobButton) knobs.getChildAt(1);
		RoundKnobButton volume = (RoundKnobButton) knobs.getChildAt(3);
		// From the left (-90 degrees) over the top to the right (+90): 225 of 270 degrees.
		turn(bass, -90, 90);
		assertEquals(83, AudioPlayerUtils.getLastBassBoostValue(app));
		assertEquals(830, LatestBassBoost.sLatest.getRoundedStrength());
		// To straight up: half way, 50 %, which is volume step 8 of 15.
		turn(volume, -90, 0);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		dialog.findViewById(R.id.close_linearlayout).performClick();
		assertTrue(!dialog.isShowing());

		// Opened again, the dialog's effects replace the first ones; the screen's end releases them.
		AudioEffect[] first = {DeviceEqualizer.sLatest, LatestBassBoost.sLatest};
		PlayerBarTest.click(screen, R.id.equalizer_button);
		assertTrue(released(first[0]) && released(first[1]));
		assertEquals(830, LatestBassBoost.sLatest.getRoundedStrength());
		assertTrue(!released(DeviceEqualizer.sLatest));
		AudioPlayerActivityTest.sNowPlaying.pause().stop().destroy();
		assertTrue(released(DeviceEqualizer.sLatest) && released(LatestBassBoost.sLatest));
	}

	private static boolean released(AudioEffect effect) {
		try {
			effect.getEnabled();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** A finger going round the knob's centre from one angle to another (degrees from up). */
	private static void turn(View knob, int from, int to) {
		long t = SystemClock.uptimeMillis();
		float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = cx * 0.8f;
		for (int a = from, i = 0; ; a += 15, i++) {
			double rad = Math.toRadians(Math.min(a, to));
			float x = cx + (float) (r * Math.sin(rad)), y = cy - (float) (r * Math.cos(rad));
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			knob.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
			if (a >= to) {
				knob.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
				break;
			}
		}
		TestLibrary.idle();
	}
}
