package mp3player.music.audioplayer.music;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Process-wide holder of the screen size, used to scale sizes designed for a 480 pixel wide
 * portrait screen to the real one.
 */
public class Singleton {

	/**
	 * Sizes passed to Scale are in pixels of a screen whose shorter side is this wide.
	 */
	private static final float DESIGN_WIDTH = 480f;

	private static Singleton sInstance;

	/**
	 * Only the numbers are kept, never the activity, so the instance does not leak it.
	 */
	private int mScreenWidth = (int) DESIGN_WIDTH, mScreenHeight = (int) DESIGN_WIDTH;

	public static synchronized Singleton getInstance() {
		if (sInstance == null) {
			sInstance = new Singleton();
		}
		return sInstance;
	}

	/**
	 * Reads the current screen size in pixels from the activity's display metrics.
	 */
	public void InitGUIFrame(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	/**
	 * Scales a design size by the shorter screen side against DESIGN_WIDTH, so the result does not
	 * grow in landscape. For example 150 gives 337 on a 1080 x 1920 screen. Never less than 1.
	 */
	public int Scale(int value) {
		int shorter = Math.min(mScreenWidth, mScreenHeight);
		return Math.max(1, Math.round(value * shorter / DESIGN_WIDTH));
	}
}
