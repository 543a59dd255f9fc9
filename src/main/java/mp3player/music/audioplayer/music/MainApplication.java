/*
 * Sets up the shared image loader when the process starts, and holds process-wide static state:
 * the application context, and a visibility flag that HomeActivity sets in onResume and clears in
 * onPause and onDestroy. The loader keeps a 50 MB disk cache with MD5 file names and caches one
 * size per image in memory; album images that are missing or fail to load show the default art. It
 * also holds a MusicService reference through getService and setService.
 */
package mp3player.music.audioplayer.music;

import android.app.Application;
import android.content.Context;
import android.view.ViewConfiguration;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Field;

import mp3player.music.audioplayer.music.service.MusicService;

public class MainApplication extends Application {

	private static boolean sActivityVisible;
	private static Context mContext;

	@Override
	public void onCreate() {

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_album_identify)
				.showImageOnFail(R.drawable.default_album_identify).cacheOnDisc().cacheInMemory().build();

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
		// Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below the UI thread.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.defaultDisplayImageOptions(defaultOptions);
		config.discCacheFileNameGenerator(new Md5FileNameGenerator());
		config.discCacheSize(50 * 1024 * 1024); // 50Mb
		// LIFO loads the most recently requested images first, which suits scrolling lists.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());

		/*
		 * load actionbar always
		 */
		super.onCreate();
		mContext = this;

		try {

			ViewConfiguration config1 = ViewConfiguration.get(this);
			Field menuKeyField;

			// getDeclaredField throws NoSuchFieldException when the field is absent, which the
			// catch absorbs. When present, forcing the private flag to false makes
			// ViewConfiguration report no hardware menu key.
			menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config1, false);
			}

			// Class.forName loads and initializes AsyncTask on the calling thread, here the main
			// thread.
			Class.forName("android.os.AsyncTask");
		} catch (Exception ex) {
		}
	}

	private MusicService mMusicService;

	public static boolean isActivityVisible() {
		return sActivityVisible;
	}

	public static void activityResumed() {
		sActivityVisible = true;
	}

	public static void activityPaused() {
		sActivityVisible = false;
	}

	public static void activityDestroy() {
		sActivityVisible = false;
	}

	// Define Getter and Setter of some common object
	public MusicService getService() {
		return mMusicService;
	}

	public void setService(MusicService service) {
		this.mMusicService = service;
	}

	// Return context of the Application
	public static Context getContext() {
		return mContext;
	}
}
