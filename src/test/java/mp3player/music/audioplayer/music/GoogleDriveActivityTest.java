/*
 * Checks the database backup and restore round trip through a content URI that the test's content
 * resolver serves from memory, plus a cancelled pick and a read that fails part way. Each test
 * opens the backup screen, clicks a Drive row, builds the started GoogleDriveActivity itself,
 * answers its document-picker request with pick, and reads and dismisses the alert it shows. pick
 * waits for AsyncTask's serial executor to drain before idling the main looper, so a copy queued
 * there has finished when the alert is read.
 */
package mp3player.music.audioplayer.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backup screen's Drive rows back the database up to a picked document and restore it from one. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveActivityTest {
	/**
	 * The single song favourited in setup, compared with the favourites after the restore.
	 */
	private SongDetailModel mSong;

	@Before
	public void favouriteASong() {
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		HomeActivity home = TestLibrary.startHome().get();
		// Tests of one class share the app's statics: index this test's library as a fresh process does.
		AudioPlayerUtils.setSongList(home, null);
		mSong = AudioPlayerUtils.getSongList().get(0);
		// This favourite lives in the database that the backup copies.
		DBUtils.insertFavoriteSong(mSong.getSongId(), home);
	}

	@Test
	public void backupToAPickedDocumentThenRestoreBringsBackAFavourite() throws Exception {
		// The picked document, as its provider serves it.
		Uri document = Uri.parse("content://documents.test/document/backup");
		// Writes to the document collect in saved, and each read gets a fresh stream over saved's
		// bytes at that moment, so the restore reads back what the backup wrote.
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		shadowOf(TestLibrary.app().getContentResolver()).registerOutputStream(document, saved);
		shadowOf(TestLibrary.app().getContentResolver()).registerInputStreamSupplier(document,
				() -> new ByteArrayInputStream(saved.toByteArray()));

		GoogleDriveActivity backup = startFromBackupScreen(R.id.drive_backup_linearlayout);
		// The activity asks for a new openable document titled with the database's file name.
		Intent picker = shadowOf(backup).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
		assertEquals(DBUtils.MUSIC_DB_NAME, picker.getStringExtra(Intent.EXTRA_TITLE));
		assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
		pick(backup, picker, document);
		assertEquals(backup.getString(R.string.file_upload_success_message), closeAlert());
		// Closing the success alert leaves the activity finishing.
		assertTrue(backup.isFinishing());
		// The first 15 bytes are the SQLite file header text, so the database file itself was
		// written to the document.
		assertEquals("SQLite format 3", new String(saved.toByteArray(), 0, 15, "US-ASCII"));

		// Removing the favourite from the database and reloading the cached list makes the list
		// empty, so only the restore can bring it back.
		DBUtils.deleteFavoriteSong(mSong.getSongId(), TestLibrary.app());
		AudioPlayerUtils.setFavoriteSongList(TestLibrary.app());
		assertEquals(0, AudioPlayerUtils.getFavoriteSongList().size());

		GoogleDriveActivity restore = startFromBackupScreen(R.id.drive_restore_linearlayout);
		picker = shadowOf(restore).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		pick(restore, picker, document);
		assertEquals(restore.getString(R.string.file_restore_success_message), closeAlert());
		// The restored database yields the favourite again, equal to the setup's song.
		assertEquals(Arrays.asList(mSong), AudioPlayerUtils.getFavoriteSongList());
	}

	@Test
	public void cancelledPickerLeavesAndABrokenReadReportsFailure() throws Exception {
		GoogleDriveActivity cancelled = startFromBackupScreen(R.id.drive_backup_linearlayout);
		Dialog before = ShadowDialog.getLatestDialog();
		Intent picker = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		// A cancelled pick finishes the activity and shows no alert: the latest dialog is still
		// the one from before.
		shadowOf(cancelled).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals(before, ShadowDialog.getLatestDialog());

		GoogleDriveActivity restore = startFromBackupScreen(R.id.drive_restore_linearlayout);
		picker = shadowOf(restore).getNextStartedActivityForResult().intent;
		// A document whose reading breaks off after 100 bytes.
		Uri broken = Uri.parse("content://documents.test/document/broken");
		shadowOf(TestLibrary.app().getContentResolver()).registerInputStreamSupplier(broken, () -> new InputStream() {
			private int mCount;

			@Override
			public int read() throws IOException {
				// Calls 1 to 100 return a zero byte; the 101st throws.
				if (mCount++ < 100) {
					return 0;
				}
				throw new IOException("connection lost");
			}
		});
		pick(restore, picker, broken);
		// The failed read ends in the restore failure alert instead of success.
		assertEquals(restore.getString(R.string.file_restore_failed_message), closeAlert());
	}

	/** The backup screen's Drive row starts GoogleDriveActivity; the recorded start is carried out here. */
	private static GoogleDriveActivity startFromBackupScreen(int row) {
		// Setting the activity up takes it through create, start and resume so its rows can be
		// clicked.
		DropboxActivity screen = Robolectric.buildActivity(DropboxActivity.class).setup().get();
		screen.findViewById(row).performClick();
		// Robolectric only records the start, so the intent's target is checked and the activity
		// is built from it by hand.
		Intent intent = shadowOf(TestLibrary.app()).getNextStartedActivity();
		assertEquals(GoogleDriveActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GoogleDriveActivity.class, intent).setup().get();
	}

	/** Plays the document picker: answers with the document, then lets the copy finish. */
	private static void pick(Activity activity, Intent picker, Uri document) throws Exception {
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
		// A no-op task queued behind the copy on the serial executor completes only after the
		// copy; waiting up to 20 seconds on it joins the copy, and a hang fails with a timeout.
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(20, TimeUnit.SECONDS);
		// Runs what the finished background work posted to the main thread, such as the alert.
		TestLibrary.idle();
	}

	private static String closeAlert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.alert_message_textview)).getText().toString();
		// Pressing OK dismisses the alert; the idle lets what it triggers run before the caller
		// checks.
		dialog.findViewById(R.id.ok_button).performClick();
		TestLibrary.idle();
		return text;
	}
}
