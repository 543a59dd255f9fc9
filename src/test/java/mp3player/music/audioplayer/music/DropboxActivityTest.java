/*
 * Tests Dropbox backup and restore from the settings screen, driven as a user does. setUp points
 * the "dropbox.stub.dir" property at a temporary folder, whose FreeMusicPlayBackup folder the
 * assertions read as the cloud copy. It also writes real bytes to Alpha's file and reports
 * external storage with 90000 free blocks. startFromSettings reloads the library and database
 * caches, makes Alpha a favourite and opens DropboxActivity from its recorded start. click taps a
 * row and, when sign-in is requested, plays the sign-in round trip. It then waits for the serial
 * AsyncTask queue to drain. alertText reads and dismisses each result alert in turn.
 */
package mp3player.music.audioplayer.music;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings → backup → Dropbox backup and restore of the database, and of the songs with the switch on. */
@RunWith(RobolectricTestRunner.class)
public class DropboxActivityTest {
	@Rule
	public TemporaryFolder mCloud = new TemporaryFolder();

	/**
	 * Alpha as loaded from the library, set by startFromSettings and compared after restores.
	 */
	private SongDetailModel mSong;

	private File mSongFile;

	@Before
	public void setUp() throws Exception {
		TestLibrary.forgetTheLastTest();
		// The uploaded files are looked for under this temporary folder.
		System.setProperty("dropbox.stub.dir", mCloud.getRoot().getPath());
		String path = TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		mSongFile = new File(path);
		mSongFile.getParentFile().mkdirs();
		// The song needs real bytes on disk, because a backup with songs zips those files.
		Files.write(mSongFile.toPath(), "alpha-bytes".getBytes("UTF-8"));
		// Total, free and available blocks; the restore-too-big test sets free space to zero.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
	}

	@Test
	public void backupThenRestoreBringsBackFavouritesAndPlaylists() throws Exception {
		ActivityController<DropboxActivity> dropbox = startFromSettings();
		// A playlist "Road" holding Alpha gives the restore something besides favourites to bring
		// back.
		int list = DBUtils.insertPlayListName("Road", TestLibrary.app());
		DBUtils.insertPlayListSong(mSong.getSongId(), "" + list, TestLibrary.app());

		click(dropbox, R.id.backup_linearlayout);
		assertEquals(getString(R.string.file_upload_success_message), alertText());
		assertTrue(new File(mCloud.getRoot(), "FreeMusicPlayBackup/AudioPlayer.Sqlite").isFile());

		// The favourite and the playlist are removed after the backup, so only the restore can
		// bring them back.
		DBUtils.deleteFavoriteSong(mSong.getSongId(), TestLibrary.app());
		DBUtils.deletePlayListName("" + list, TestLibrary.app());
		DBUtils.deletePlayListAllSong("" + list, TestLibrary.app());
		// The cached lists are reloaded so they match the database before the empty-favourites
		// check.
		AudioPlayerUtils.setFavoriteSongList(TestLibrary.app());
		AudioPlayerUtils.setPlayListNameList(TestLibrary.app());
		assertEquals(0, AudioPlayerUtils.getFavoriteSongList().size());

		click(dropbox, R.id.restore_linearlayout);
		assertEquals(getString(R.string.file_restore_success_message), alertText());
		assertEquals(Arrays.asList(mSong), AudioPlayerUtils.getFavoriteSongList());
		PlayListNameModel road = AudioPlayerUtils.getPlayListNameList().get(0);
		assertEquals("Road", road.getPlaylistName());
		assertEquals(mSong, AudioPlayerUtils.getPlayListSongMap().get(road.getPlaylistId()).get(0));
	}

	@Test
	public void withTheSwitchOnTheSongsGoAndComeBackInAZip() throws Exception {
		ActivityController<DropboxActivity> dropbox = startFromSettings();
		// Tapping the switch saves the backup-with-song preference, which the next line reads
		// back.
		dropbox.get().findViewById(R.id.backup_with_song_switch).performClick();
		assertTrue(AudioPlayerUtils.getIsBackupWithSong(TestLibrary.app()));
		File songs = new File(Environment.getExternalStorageDirectory(), "FreeMusicPlayerSongs");

		click(dropbox, R.id.backup_linearlayout);
		assertEquals(getString(R.string.file_upload_success_message), alertText());
		assertTrue(new File(mCloud.getRoot(), "FreeMusicPlayBackup/AudioPlayer.Sqlite").isFile());
		assertTrue(new File(mCloud.getRoot(), "FreeMusicPlayBackup/music_player_files.zip").isFile());
		// After the backup no FreeMusicPlayerSongs folder exists yet; the restore creates it.
		assertFalse(songs.exists());

		click(dropbox, R.id.restore_linearlayout);
		assertEquals(getString(R.string.file_restore_success_message), alertText());
		// The restored file keeps Alpha's name and its bytes, and the downloaded zip is removed
		// afterwards.
		assertEquals("alpha-bytes", new String(Files.readAllBytes(new File(songs, mSongFile.getName()).toPath()), "UTF-8"));
		assertFalse(new File(songs, "music_player_files.zip").exists());

		// A second backup holds the song once and leaves the restored songs in place.
		click(dropbox, R.id.backup_linearlayout);
		assertEquals(getString(R.string.file_upload_success_message), alertText());
		assertTrue(new File(songs, mSongFile.getName()).isFile());
		try (ZipFile zip = new ZipFile(new File(mCloud.getRoot(), "FreeMusicPlayBackup/music_player_files.zip"))) {
			// A single entry shows the song is stored once, even though a restored copy now also
			// sits in FreeMusicPlayerSongs.
			assertEquals(1, zip.size());
		}

		// A song that can't be read fails the backup.
		assertTrue(mSongFile.delete());
		click(dropbox, R.id.backup_linearlayout);
		assertEquals(getString(R.string.file_upload_failed_message), alertText());
	}

	@Test
	public void failedRestoresReportFailure() throws Exception {
		ActivityController<DropboxActivity> dropbox = startFromSettings();

		// Nothing backed up yet: the database stays as it was.
		click(dropbox, R.id.restore_linearlayout);
		assertEquals(getString(R.string.file_restore_failed_message), alertText());
		AudioPlayerUtils.setFavoriteSongList(TestLibrary.app());
		assertEquals(Arrays.asList(mSong), AudioPlayerUtils.getFavoriteSongList());

		// With songs, a backup larger than the free space is not restored.
		dropbox.get().findViewById(R.id.backup_with_song_switch).performClick();
		click(dropbox, R.id.backup_linearlayout);
		assertEquals(getString(R.string.file_upload_success_message), alertText());
		DBUtils.deleteFavoriteSong(mSong.getSongId(), TestLibrary.app());
		// Zero free blocks makes the backup too large to restore. The favourite removed after the
		// backup stays removed, which shows the database was not restored either.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		click(dropbox, R.id.restore_linearlayout);
		assertEquals(getString(R.string.file_restore_failed_message), alertText());
		AudioPlayerUtils.setFavoriteSongList(TestLibrary.app());
		assertEquals(0, AudioPlayerUtils.getFavoriteSongList().size());
	}

	/**
	 * Home → settings → backup row, as a user goes; the recorded start is carried out here. The song
	 * is a favourite by then.
	 */
	private ActivityController<DropboxActivity> startFromSettings() {
		HomeActivity home = TestLibrary.startHome().get();
		// Tests of one class share the app's statics: load this test's library and database as a
		// fresh process does.
		AudioPlayerUtils.setSongList(home, null);
		AudioPlayerUtils.setFavoriteSongList(home);
		AudioPlayerUtils.setPlayListNameList(home);
		AudioPlayerUtils.setPlayListSongMap(home);
		mSong = AudioPlayerUtils.getSongList().get(0);
		DBUtils.insertFavoriteSong(mSong.getSongId(), home);
		home.findViewById(R.id.setting_linearlayout).performClick();
		TestLibrary.idle();
		home.findViewById(R.id.backup_linearlayout).performClick();
		// The backup row only records the activity start, which the test checks and then builds
		// itself.
		Intent intent = shadowOf(TestLibrary.app()).getNextStartedActivity();
		assertEquals(DropboxActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<DropboxActivity> dropbox = Robolectric.buildActivity(DropboxActivity.class, intent).setup();
		TestLibrary.idle();
		return dropbox;
	}

	/**
	 * Clicks a row; when it asks for sign-in, plays the system's part (the sign-in screen comes and
	 * goes, the activity resumes); then lets the transfer tasks finish.
	 */
	private static void click(ActivityController<DropboxActivity> dropbox, int id) throws Exception {
		dropbox.get().findViewById(id).performClick();
		Intent started = shadowOf(TestLibrary.app()).getNextStartedActivity();
		if (started != null) {
			// Sign-in is requested by starting the Dropbox auth activity. Pausing and resuming
			// stands in for the user leaving and returning.
			assertEquals("com.dropbox.client2.android.AuthActivity", started.getComponent().getClassName());
			dropbox.pause().resume();
		}
		// An empty task placed on the serial executor completes only after every task queued
		// before it. The test waits for it, with a 20 s limit, and then idles so the results reach
		// the screen. Three rounds also cover tasks queued while earlier ones finish.
		for (int i = 0; i < 3; i++) {
			FutureTask<Void> after = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(after);
			after.get(20, TimeUnit.SECONDS);
			TestLibrary.idle();
		}
	}

	private static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = (TextView) dialog.findViewById(R.id.alert_message_textview);
		String text = message.getText().toString();
		// Dismissing the alert keeps the next action's dialog as the latest one.
		dialog.findViewById(R.id.ok_button).performClick();
		return text;
	}

	private static String getString(int id) {
		return TestLibrary.app().getString(id);
	}
}
