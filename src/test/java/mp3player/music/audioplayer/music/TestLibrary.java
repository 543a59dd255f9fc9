package mp3player.music.audioplayer.music;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests need of the device: songs in MediaStore that MediaPlayer can open, the launcher's
 * start of HomeActivity, and the system's part in starting services (Robolectric only records
 * startService). Each test class runs in a fresh JVM (see pom.xml), since the app keeps its state
 * in statics.
 */
public final class TestLibrary {
	private static final List<ActivityManager.RunningServiceInfo> sRunning = new ArrayList<>();

	private TestLibrary() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Adds a song to MediaStore in the given folder and lets MediaPlayer open it for durationMs.
	 * Returns its file path.
	 */
	public static String addSong(String title, String artist, String album, int albumId,
			String folder, int durationMs) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		values.put(MediaStore.Audio.Media.DURATION, durationMs);
		values.put(MediaStore.Audio.Media.SIZE, 3670016);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
		values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/" + folder + "/");
		android.net.Uri uri = app().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		android.database.Cursor cursor = app().getContentResolver().query(uri,
				new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return path;
	}

	/** Starts HomeActivity as the launcher does, through the manifest's MAIN/LAUNCHER intent. */
	public static ActivityController<HomeActivity> startHome() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch)
				.setup();
		idle();
		return home;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Plays the system's part for every service start the app asked for since the last call:
	 * creates the service once, marks it running for ActivityManager and delivers the start.
	 * Returns the last service started.
	 */
	public static Service runStartedServices() {
		Service last = null;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			last = startService(intent);
		}
		idle();
		return last;
	}

	private static final java.util.Map<String, Service> sServices = new java.util.HashMap<>();

	public static Service startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		Service service = sServices.get(name);
		try {
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
						.create().get();
				sServices.put(name, service);
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app(), name);
				sRunning.add(info);
				shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
						.setServices(sRunning);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	/** Plays the system's part for every stopService the app asked for. */
	public static void runStoppedServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			String name = intent.getComponent().getClassName();
			Service service = sServices.remove(name);
			for (int i = sRunning.size() - 1; i >= 0; i--) {
				if (sRunning.get(i).service.getClassName().equals(name)) {
					sRunning.remove(i);
				}
			}
			shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
					.setServices(sRunning);
			if (service != null) {
				service.onDestroy();
			}
		}
	}
}
