package mp3player.music.audioplayer.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;

/**
 * Backs up or restores the app's database through the system document picker, where Google Drive
 * is one of the providers. The boolean extra "SelectedAction" is true for backup and false for
 * restore. A cancelled picker just finishes; otherwise the activity finishes when the result
 * dialog is closed.
 */
public class GoogleDriveActivity extends Activity {
	private static final int REQUEST_DOCUMENT = 1;

	private boolean mIsBackup;

	private TransparentProgressDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setBackgroundResource(AudioPlayerUtils.getLastSelectorBG(getApplicationContext()));

		// Without the extra the harmless action, backup, is taken.
		mIsBackup = getIntent().getBooleanExtra("SelectedAction", true);

		// After a re-creation the picker has already been started and its result comes here.
		if (savedInstanceState != null) {
			return;
		}

		Intent intent;
		if (mIsBackup) {
			intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			intent.setType("application/octet-stream");
			intent.putExtra(Intent.EXTRA_TITLE, DBUtils.MUSIC_DB_NAME);
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.setType("*/*");
		}
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_DOCUMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != REQUEST_DOCUMENT || resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		new CopyDatabase(data.getData()).execute();
	}

	/**
	 * Copies the database file, the one DropboxActivity uploads, to the picked document or back.
	 */
	private class CopyDatabase extends AsyncTask<Void, Void, Boolean> {
		private final Uri mUri;

		CopyDatabase(Uri uri) {
			mUri = uri;
		}

		@Override
		protected void onPreExecute() {
			mDialog = new TransparentProgressDialog(GoogleDriveActivity.this);
			mDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File databaseFile = new File(DBUtils.getDefaultAppPath(getApplicationContext()) + "/" + DBUtils.MUSIC_DB_NAME);

			try {
				if (mIsBackup) {
					copy(new FileInputStream(databaseFile), getContentResolver().openOutputStream(mUri));
				} else {
					// The database is closed before its file is replaced, and the cached lists are
					// rebuilt from it afterwards, as DropboxActivity does.
					DBUtils.closeDB();
					copy(getContentResolver().openInputStream(mUri), new FileOutputStream(databaseFile));

					AudioPlayerUtils.setFavoriteSongList(getApplicationContext());
					AudioPlayerUtils.setPlayListNameList(getApplicationContext());
					AudioPlayerUtils.setPlayListSongMap(getApplicationContext());
					AudioPlayerUtils.setRecentSongList(getApplicationContext());
				}
				return true;

			} catch (Exception e) {
				AudioPlayerUtils.v("Exception in Google Drive copy : " + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}

			int message;
			if (mIsBackup) {
				message = aBoolean ? R.string.file_upload_success_message : R.string.file_upload_failed_message;
			} else {
				message = aBoolean ? R.string.file_restore_success_message : R.string.file_restore_failed_message;
			}
			showAlertDialog(getString(message));
		}
	}

	/**
	 * Copies all of in to out and closes both.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * The same alert as DropboxActivity's. The activity has no screen of its own, so it finishes
	 * when the alert is closed.
	 */
	private void showAlertDialog(String message) {
		final Dialog dialog = new Dialog(GoogleDriveActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog);
		dialog.setCanceledOnTouchOutside(false);

		TextView textView = (TextView) dialog.findViewById(R.id.alert_message_textview);
		textView.setText(message);
		dialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finish();
			}
		});
		dialog.show();
	}
}
