package mp3player.music.audioplayer.music;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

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

	/** Clicks the view that opens a name dialog (e.g. a new playlist's), types the name and saves it. */
	public static Dialog saveName(View opener, String name) {
		opener.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.folder_name_edittext)).setText(name);
		dialog.findViewById(R.id.save_button).performClick();
		return dialog;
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

	/** The running service of that class, or null. */
	public static Service running(Class<? extends Service> type) {
		return sServices.get(type.getName());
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

	/**
	 * Forgets the library, lists and queue a test of the same class left in the app's statics, as
	 * a new process would, and closes its database handles, which name its own files folder.
	 */
	public static void forgetTheLastTest() {
		DBUtils.closeDB();
		for (String field : new String[]{"mSongList", "mFavoriteSongList", "mPlayListNameList",
				"mPlayListSongMap", "mRecentSongList"}) {
			ReflectionHelpers.setStaticField(AudioPlayerUtils.class, field, null);
		}
		PlayerConstants.LAST_SELECTED_LIST = new ArrayList<>();
		PlayerConstants.SONG_CHANGE_HANDLER = null;
		PlayerConstants.PLAYED_SONG_ID = -1;
		PlayerConstants.SONG_NUMBER = -1;
		PlayerConstants.SONG_PAUSED = true;
	}

	/**
	 * Through a group's options (more): adds its songs to favourites, removes the MediaStore row of
	 * the song titled gone behind the app's back, then deletes the group and runs the delete task
	 * that background holds.
	 */
	public static void favouriteThenDeleteAfterARowWent(View more, String gone, List<Runnable> background) {
		more.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_favorite_linearlayout).performClick();
		app().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title='" + gone + "'", null);
		more.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_linearlayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
		background.remove(0).run();
		idle();
	}

	/**
	 * Puts the media store of a device the app targets in place of Robolectric's (see
	 * DeviceMediaStore), for the deletes and inserts the app makes.
	 */
	public static void useDeviceMediaStore() {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceMediaStore(
				ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)));
	}

	/**
	 * The media store of a device the app targets (SDK 22, legacy storage) deletes rows by selection
	 * and takes _data on insert. Robolectric's fake deletes by item URI only and refuses _data (it
	 * names the file itself), so this store deletes by selection and leaves _data to the fake.
	 */
	private static class DeviceMediaStore extends ContentProvider {
		private final ContentProvider fake;

		DeviceMediaStore(ContentProvider fake) {
			this.fake = fake;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return fake.query(uri, projection, selection, args, order);
		}

		@Override
		public String getType(Uri uri) {
			return fake.getType(uri);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			values.remove(MediaStore.MediaColumns.DATA);
			return fake.insert(uri, values);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			if (selection == null) {
				return fake.delete(uri, null, null);
			}
			int count = 0;
			Cursor rows = fake.query(uri, new String[]{MediaStore.MediaColumns._ID}, selection, args, null);
			while (rows.moveToNext()) {
				count += fake.delete(ContentUris.withAppendedId(uri, rows.getLong(0)), null, null);
			}
			rows.close();
			return count;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return fake.update(uri, values, selection, args);
		}
	}
}
