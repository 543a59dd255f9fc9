/*
 * Backs up the music database to a Dropbox app folder, and optionally a zip of every song file,
 * then restores them; two more buttons open GoogleDriveActivity for the same jobs on Drive. A
 * click on backup or restore runs the matching task at once when logged in. Otherwise it records
 * the pending action in mIsUpload or mIsDownload and starts Dropbox login, and onResume stores the
 * token and runs the action. Backup with songs runs CreateZipFile, which always chains
 * UploadFileToDropbox. Restore replaces the database from a temporary download and, with songs,
 * unzips the archive. The three tasks share one progress dialog through mDialog.
 */
package mp3player.music.audioplayer.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.TokenPair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;

/**
 * Handles clicks for the four backup and restore layouts registered in onCreate.
 */
public class DropboxActivity extends Activity implements View.OnClickListener {
    /**
     * SharedPreferences file that keeps the access token pair between launches.
     */
    private static final String DROPBOX_PREFERENCE_NAME = "dropbox_prefs";
    /**
     * Serves twice: as the app key given to AppKeyPair and as the preference name under which the
     * access token key is saved.
     */
    private static final String ACCESS_KEY = "YOUR_DROPBOX_APP_KEY";
    /**
     * Likewise serves as the app secret and as the preference name for the access token secret.
     */
    private static final String ACCESS_SECRET = "YOUR_DROPBOX_APP_SECRET";

    /**
     * Byte size of the copy buffer and of the BufferedInputStream used while zipping.
     */
    private static final int BUFFER = 2048;

    /**
     * Dropbox folder for both backup files; paths are built as FILE_DIR + "/" + name, and the
     * songs restore lists this folder to sum file sizes.
     */
    private static final String FILE_DIR = "/FreeMusicPlayBackup/";

    /**
     * Becomes true only in onResume after finishAuthentication. Each new activity instance starts
     * false even with a stored token, so its first backup or restore goes through
     * startAuthentication.
     */
    private boolean mIsLoggedIn = false;
    /**
     * Pending-action flags: onClick sets them before starting login and onResume clears and acts
     * on them. They are also cleared at once when the action can run immediately.
     */
    private boolean mIsUpload = false;
    private boolean mIsDownload = false;

    /**
     * Local song paths filled by addFilesToZip and read by zip; cleared first on each backup.
     */
    private ArrayList<String> mFilePathList = new ArrayList<>();

    /**
     * One progress dialog shared by all three tasks; each task creates it only when null, and the
     * task that ends the flow dismisses it and sets it back to null.
     */
    private TransparentProgressDialog mDialog = null;

    /**
     * Same name is used for the local staging file and the Dropbox copy.
     */
    private String mZipFileName = "music_player_files.zip";

    /**
     * Mirrors the switch and its saved preference, and chooses database-only or
     * database-plus-songs for both backup and restore.
     */
    private boolean mIsBackupWithSong = false;

    /**
     * Its session carries the login state that onResume checks and onClick uses to start
     * authentication.
     */
    private DropboxAPI<AndroidAuthSession> mDropBoxAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox);

        // Background resource comes from the selector the user last chose, saved by
        // AudioPlayerUtils.
        int lastBG = AudioPlayerUtils.getLastSelectorBG(getApplicationContext());

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mainLayout.setBackgroundResource(lastBG);

        LinearLayout backupLinearlayout = (LinearLayout) findViewById(R.id.backup_linearlayout);
        backupLinearlayout.setOnClickListener(this);

        LinearLayout restoreLinearlayout = (LinearLayout) findViewById(R.id.restore_linearlayout);
        restoreLinearlayout.setOnClickListener(this);

        LinearLayout driveBackupLinearlayout = (LinearLayout) findViewById(R.id.drive_backup_linearlayout);
        driveBackupLinearlayout.setOnClickListener(this);

        LinearLayout driveRestoreLinearlayout = (LinearLayout) findViewById(R.id.drive_restore_linearlayout);
        driveRestoreLinearlayout.setOnClickListener(this);

        // The API object is built before any click can reach onClick, because clicks only arrive
        // after onCreate returns.
        AndroidAuthSession session = buildSession();
        mDropBoxAPI = new DropboxAPI<>(session);

        final Switch backupWithSongSwitch = (Switch) findViewById(R.id.backup_with_song_switch);
        backupWithSongSwitch.setSwitchTextAppearance(this, R.style.SwitchTextAppearance);
        // The switch starts from the saved preference, and every change is written back at once,
        // so the choice survives restarts.
        mIsBackupWithSong = AudioPlayerUtils.getIsBackupWithSong(getApplicationContext());
        backupWithSongSwitch.setChecked(mIsBackupWithSong);
        backupWithSongSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mIsBackupWithSong = b;
                AudioPlayerUtils.savePreferences(AudioPlayerUtils.BACKUP_WITH_SONG, b, getApplicationContext());
            }
        });
    }

    @SuppressWarnings("deprecation")
    private AndroidAuthSession buildSession() {
        // A session is authorised only when both token parts were saved earlier; otherwise it is a
        // fresh session that needs login.
        AppKeyPair appKeyPair = new AppKeyPair(ACCESS_KEY, ACCESS_SECRET);
        AndroidAuthSession session;

        SharedPreferences prefs = getSharedPreferences(DROPBOX_PREFERENCE_NAME, MODE_PRIVATE);
        String key = prefs.getString(ACCESS_KEY, null);
        String secret = prefs.getString(ACCESS_SECRET, null);

        // Requires both values; a key without a secret is treated as no token at all.
        if (key != null && secret != null) {
            AccessTokenPair token = new AccessTokenPair(key, secret);
            session = new AndroidAuthSession(appKeyPair, Session.AccessType.APP_FOLDER, token);

        } else {
            session = new AndroidAuthSession(appKeyPair, Session.AccessType.APP_FOLDER);
        }

        return session;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, but only does work when returning from a successful Dropbox login.
        AndroidAuthSession session = mDropBoxAPI.getSession();

        if (session.authenticationSuccessful()) {
            try {
                // Completes the login the session started; it can throw IllegalStateException,
                // which is reported with a toast below.
                session.finishAuthentication();

                TokenPair tokens = session.getAccessTokenPair();
                SharedPreferences prefs = getSharedPreferences(DROPBOX_PREFERENCE_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(ACCESS_KEY, tokens.key);
                editor.putString(ACCESS_SECRET, tokens.secret);
                // commit writes synchronously, so the token is on disk before the pending task
                // starts.
                editor.commit();
                mIsLoggedIn = true;

                // The flag is cleared before the task runs, so a later resume does not repeat the
                // same backup.
                if (mIsUpload) {
                    mIsUpload = false;

                    if (mIsBackupWithSong) {
                        new CreateZipFile().execute();
                    } else {
                        new UploadFileToDropbox().execute();
                    }

                } else if (mIsDownload) {
                    mIsDownload = false;
                    new DownloadFileFromDropbox().execute();
                }

            } catch (IllegalStateException e) {
                Toast.makeText(this, "Error during Dropbox authentication", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup_linearlayout:
                // The flag is set before the login check so that, if login is needed, onResume
                // knows to run the backup when the user returns.
                mIsUpload = true;

                if (mIsLoggedIn) {
                    mIsUpload = false;

                    if (mIsBackupWithSong) {
                        new CreateZipFile().execute();

                    } else {
                        new UploadFileToDropbox().execute();
                    }
                } else {
                    // Leaves this activity for the Dropbox login flow; the backup itself continues
                    // in onResume.
                    mDropBoxAPI.getSession().startAuthentication(DropboxActivity.this);
                }
                break;

            case R.id.restore_linearlayout:
                // Same pattern as backup: the restore runs now if logged in, else after login in
                // onResume.
                mIsDownload = true;

                if (mIsLoggedIn) {
                    mIsDownload = false;
                    new DownloadFileFromDropbox().execute();
                } else {
                    mDropBoxAPI.getSession().startAuthentication(DropboxActivity.this);
                }
                break;

            case R.id.drive_backup_linearlayout:
                Intent intent1 = new Intent(this, GoogleDriveActivity.class);
                // SelectedAction tells GoogleDriveActivity what to do: true means backup, false
                // means restore.
                intent1.putExtra("SelectedAction", true);
                startActivity(intent1);
                break;

            case R.id.drive_restore_linearlayout:
                Intent intent2 = new Intent(this, GoogleDriveActivity.class);
                intent2.putExtra("SelectedAction", false);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Uploads the database and, with songs, the staged zip; returns true only if every step
     * finishes without an exception.
     */
    public class UploadFileToDropbox extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // With songs, CreateZipFile has already shown the shared dialog, so this task does not
            // show one of its own.
            if (!mIsBackupWithSong) {
                if (mDialog == null) {
                    mDialog = new TransparentProgressDialog(DropboxActivity.this);
                    mDialog.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String path = DBUtils.getDefaultAppPath(getApplicationContext()) + "/" + DBUtils.MUSIC_DB_NAME;
            File databaseFile = new File(path);

            try {
                // A missing database file throws FileNotFoundException and the task returns false
                // with nothing uploaded.
                FileInputStream inputStream = new FileInputStream(databaseFile);

                if (inputStream != null) {
                    // putFileOverwrite replaces any earlier backup at the same Dropbox path, and
                    // the file length is passed as the upload size.
                    DropboxAPI.Entry file = mDropBoxAPI.putFileOverwrite(FILE_DIR + "/" + DBUtils.MUSIC_DB_NAME,
                            inputStream, databaseFile.length(), null);
                    inputStream.close();
                    if (file != null) {
                        AudioPlayerUtils.v("File Name : " + file.fileName());
                    }
                }

                if (mIsBackupWithSong) {
                    // If zip removed the archive or none was made because the song list was empty,
                    // opening it throws FileNotFoundException. The result is false even though the
                    // database was already uploaded.
                    File outputFile = getOutputZipFile(mZipFileName);
                    FileInputStream fileInputStream = new FileInputStream(outputFile);

                    if (fileInputStream != null) {
                        DropboxAPI.Entry entry1 = mDropBoxAPI.putFileOverwrite(FILE_DIR + "/" + mZipFileName,
                                fileInputStream, outputFile.length(), null);
                        fileInputStream.close();

                        if (entry1 != null) {
                            AudioPlayerUtils.v("File Name : " + entry1.fileName());
                        }
                    }
                }
                return true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AudioPlayerUtils.v("FileNotFoundException in DropBox Upload : " + e.getMessage());

            } catch (DropboxException e) {
                e.printStackTrace();
                AudioPlayerUtils.v("DropboxException in DropBox Upload : " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Dismissing and nulling lets the next task create a fresh dialog.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }

            if (aBoolean) {
                if (mIsBackupWithSong) {
                    // After a successful song backup, the uploaded zip is deleted from the local
                    // staging folder, which is removed only once it is empty: songs restored into
                    // it stay.
                    File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                            "FreeMusicPlayerSongs");
                    if (directory.exists()) {
                        if (directory.isDirectory()) {
                            String[] children = directory.list();
                            // Only the zip is deleted; any other files, such as songs from an
                            // earlier restore, keep the folder in place.
                            for (int i = 0; i < children.length; i++) {
                                if (children[i].equals(mZipFileName)) {
                                    new File(directory, children[i]).delete();
                                }
                            }
                        }
                        // File.delete removes a directory only when it is empty, so this logs
                        // false whenever other files remain.
                        AudioPlayerUtils.v("Dir Deleted : " + directory.delete());
                    }
                }
                showAlertDialog(getString(R.string.file_upload_success_message));

            } else {
                showAlertDialog(getString(R.string.file_upload_failed_message));
            }
        }
    }

    /**
     * Restores the database only, or the database plus the song archive, depending on
     * mIsBackupWithSong.
     */
    public class DownloadFileFromDropbox extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (mDialog == null) {
                mDialog = new TransparentProgressDialog(DropboxActivity.this);
                mDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Database-only restore: download to the temporary file, close the database, rename it
            // into place, then reload the cached lists.
            if (!mIsBackupWithSong) {
                String path = DBUtils.getDefaultAppPath(getApplicationContext()) + "/" + DBUtils.MUSIC_DB_NAME;

                File databaseFile = new File(path);
                // The backup is downloaded beside the database and replaces it only once complete,
                // so a failed download leaves the database as it was.
                File downloadFile = new File(path + ".download");
                FileOutputStream outputStream = null;

                try {
                    outputStream = new FileOutputStream(downloadFile);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }

                try {
                    // getFile writes the remote file into the stream; the returned metadata's
                    // revision is only logged.
                    DropboxAPI.DropboxFileInfo info = mDropBoxAPI.getFile(FILE_DIR + "/" + DBUtils.MUSIC_DB_NAME,
                            null, outputStream, null);
                    outputStream.close();

                    AudioPlayerUtils.v("The DB File is: " + info.getMetadata().rev);

                    DBUtils.closeDB();
                    // A failed rename returns false; the finally block then removes the temporary
                    // file, and the database stays closed.
                    if (!downloadFile.renameTo(databaseFile)) {
                        return false;
                    }

                    // Cached favourites, playlists and recent songs are rebuilt from the newly
                    // restored database.
                    AudioPlayerUtils.setFavoriteSongList(getApplicationContext());
                    AudioPlayerUtils.setPlayListNameList(getApplicationContext());
                    AudioPlayerUtils.setPlayListSongMap(getApplicationContext());
                    AudioPlayerUtils.setRecentSongList(getApplicationContext());

                    return true;

                } catch (DropboxException e) {
                    AudioPlayerUtils.v("DropboxException : " + e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing twice is harmless for a file stream. After a successful rename the
                    // temporary file no longer exists, so delete does nothing; after a failure it
                    // removes the partial download.
                    closeStream(outputStream);
                    downloadFile.delete();
                }

            } else {
                // The mount state is only logged; the restore goes on either way.
                boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                if (isSDPresent) {
                    AudioPlayerUtils.v("SDCard Present");
                } else {
                    AudioPlayerUtils.v("SDCard Not Present");
                }

                File sdcard = Environment.getExternalStorageDirectory();

                StatFs stat = new StatFs(sdcard.getAbsolutePath());
                // Casting before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
                // is 4,096,000,000, above the int limit of 2,147,483,647.
                long availSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();

                AudioPlayerUtils.v("Available Bytes : " + availSize);

                long totalFileSize = 0;
                try {
                    // Lists up to 1000 entries in the backup folder and sums their sizes, so any
                    // extra files there count too. If listing fails the total stays 0 and the
                    // space check below passes.
                    DropboxAPI.Entry files = mDropBoxAPI.metadata(FILE_DIR, 1000, null, true, null);
                    for (DropboxAPI.Entry entry : files.contents) {
                        AudioPlayerUtils.v("Entry File : " + entry.bytes);
                        totalFileSize += entry.bytes;
                    }

                } catch (DropboxException e) {
                    e.printStackTrace();
                }

                // Needs strictly more free space than the backups take; otherwise nothing is
                // downloaded and the task returns false.
                if (totalFileSize < availSize) {
                    String path = DBUtils.getDefaultAppPath(getApplicationContext()) + "/" + DBUtils.MUSIC_DB_NAME;

                    File databaseFile = new File(path);
                    // As without songs, the database is replaced only once both downloads are
                    // complete.
                    File downloadFile = new File(path + ".download");
                    File outputFile = getOutputZipFile(mZipFileName);
                    FileOutputStream outputStream = null;
                    FileOutputStream outputStream1 = null;

                    try {
                        outputStream = new FileOutputStream(downloadFile);
                        outputStream1 = new FileOutputStream(outputFile);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If the second stream fails to open, the first is closed and its empty
                        // temporary file removed before returning.
                        closeStream(outputStream);
                        downloadFile.delete();
                        return false;
                    }

                    try {
                        // Both files must download before the database is replaced; a failure in
                        // the zip download leaves the old database in place.
                        DropboxAPI.DropboxFileInfo info = mDropBoxAPI.getFile(FILE_DIR + "/" + DBUtils.MUSIC_DB_NAME,
                                null, outputStream, null);
                        outputStream.close();

                        AudioPlayerUtils.v("The DB File is: " + info.getMetadata().rev);

                        DropboxAPI.DropboxFileInfo dropboxFileInfo = mDropBoxAPI.getFile(FILE_DIR + "/" + mZipFileName,
                                null, outputStream1, null);
                        outputStream1.close();

                        AudioPlayerUtils.v("The Music File is: " + dropboxFileInfo.getMetadata().rev);

                        // The database is closed before its file is replaced by the download.
                        DBUtils.closeDB();
                        if (!downloadFile.renameTo(databaseFile)) {
                            return false;
                        }

                        AudioPlayerUtils.setFavoriteSongList(getApplicationContext());
                        AudioPlayerUtils.setPlayListNameList(getApplicationContext());
                        AudioPlayerUtils.setPlayListSongMap(getApplicationContext());
                        AudioPlayerUtils.setRecentSongList(getApplicationContext());

                        // The restore succeeds only if the songs are extracted too.
                        return unzip();

                    } catch (DropboxException e) {
                        AudioPlayerUtils.v("DropboxException : " + e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Same cleanup as the database-only branch; after a successful rename the
                        // delete finds no temporary file.
                        closeStream(outputStream);
                        closeStream(outputStream1);
                        downloadFile.delete();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (aBoolean) {

                showAlertDialog(getString(R.string.file_restore_success_message));

                // Only the staged zip is removed after success; the extracted songs stay in the
                // folder. After a failure the zip is left in place.
                if (mIsBackupWithSong) {
                    File outputFile = getOutputZipFile(mZipFileName);
                    if (outputFile.exists()) {
                        AudioPlayerUtils.v("File Deleted : " + outputFile.delete());
                    }
                }

            } else {
                showAlertDialog(getString(R.string.file_restore_failed_message));
            }
        }
    }

    /**
     * Returns the zip path inside the FreeMusicPlayerSongs folder on external storage, creating
     * the folder if needed. It does not create the file, and returns null only when the folder
     * cannot be made.
     */
    private File getOutputZipFile(String filename) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), "FreeMusicPlayerSongs");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        // Create a media file name
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + filename);

        return mediaFile;
    }

    private void addFilesToZip() {
        // Null song entries are skipped, and each song URL is used directly as a local file path
        // by zip.
        List<SongDetailModel> allSongsList = AudioPlayerUtils.getSongList();
        // The list holds only this backup's songs, not those of an earlier one.
        mFilePathList.clear();
        if (allSongsList != null && allSongsList.size() > 0) {
            for (SongDetailModel songDetailModel : allSongsList) {
                if (songDetailModel != null) {
                    String url = songDetailModel.getSongUrl();
                    mFilePathList.add(url);
                }
            }
        }
    }

    /**
     * Writes every path in mFilePathList into one archive at zipFile, each entry named after the
     * part after the last "/". For example, /storage/emulated/0/Music/a.mp3 becomes a.mp3.
     */
    private void zip(String zipFile) {
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            FileOutputStream dest = new FileOutputStream(zipFile);

            out = new ZipOutputStream(new BufferedOutputStream(dest));

            byte data[] = new byte[BUFFER];

            for (int i = 0; i < mFilePathList.size(); i++) {
                FileInputStream fileInputStream = new FileInputStream(mFilePathList.get(i));

                origin = new BufferedInputStream(fileInputStream, BUFFER);

                // Folders are dropped from entry names, so two songs with the same file name in
                // different folders give a duplicate entry. putNextEntry then throws, and the
                // whole zip is deleted below.
                ZipEntry entry = new ZipEntry(mFilePathList.get(i)
                        .substring(mFilePathList.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);

                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the zip stream writes the central directory and closes the file stream
            // beneath it; without this the archive could not be read.
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            closeStream(origin);
            closeStream(out);
            // An incomplete or stale zip is removed, so the upload that follows fails.
            new File(zipFile).delete();
        }
    }

    /**
     * Builds the song archive in the background and then always starts the upload, whether or not
     * a zip was made.
     */
    public class CreateZipFile extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mDialog == null) {
                mDialog = new TransparentProgressDialog(DropboxActivity.this);
                mDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            addFilesToZip();

            // A null result means the staging folder could not be created, and zipping is skipped.
            File file = getOutputZipFile(mZipFileName);

            if (file != null) {
                String zipFilePath = file.getAbsolutePath();

                // With no songs no archive is written, so the chained upload sends only the
                // database and then reports failure.
                if (mFilePathList.size() > 0) {
                    zip(zipFilePath);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            new UploadFileToDropbox().execute();
        }
    }

    /**
     * Shows a message with one OK button that is the only way to close it, since touches outside
     * are ignored.
     */
    private void showAlertDialog(String message) {
        final Dialog dialog = new Dialog(DropboxActivity.this);
        // hide to default title for Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView textView = (TextView) dialog.findViewById(R.id.alert_message_textview);
        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        textView.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns false when the songs could not be extracted.
     */
    private boolean unzip() {
        try {
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    "FreeMusicPlayerSongs");
            // The folder already exists after a songs restore, because the zip was downloaded into
            // it.
            if (!directory.exists()) {
                return false;
            }
            File sourceDir = new File(directory.getPath());

            if (!sourceDir.isDirectory()) {
                sourceDir.mkdirs();
            }
            // Reads the staged zip that DownloadFileFromDropbox just downloaded.
            ZipInputStream inputStream = new ZipInputStream(new FileInputStream(getOutputZipFile(mZipFileName)));

            try {
                ZipEntry zipEntry = null;
                while ((zipEntry = inputStream.getNextEntry()) != null) {
                    // An entry named ../x.mp3 resolves outside the folder, fails the check below
                    // and is skipped.
                    String path = directory.getPath() + "/" + zipEntry.getName();

                    // Skip entries that would be written outside the target directory
                    if (!new File(path).getCanonicalPath()
                            .startsWith(directory.getCanonicalPath() + File.separator)) {
                        continue;
                    }

                    if (zipEntry.isDirectory()) {
                        File folder = new File(path);
                        if (!folder.isDirectory()) {
                            folder.mkdirs();
                        }

                    } else {
                        // false means any existing song with the same name is overwritten, not
                        // appended to.
                        FileOutputStream outputStream = new FileOutputStream(path, false);
                        try {
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the whole archive, so each loop copies exactly one entry.
                            int c = inputStream.read();
                            while (c != -1) {
                                outputStream.write(c);
                                c = inputStream.read();
                            }
                            inputStream.closeEntry();
                        } finally {
                            outputStream.close();
                        }
                    }
                }
            } finally {
                inputStream.close();
            }
            // An archive with no entries still counts as success.
            return true;
        } catch (Exception e) {
            AudioPlayerUtils.v("Unzip Exception : " + e.getMessage());
            return false;
        }
    }

    /**
     * Closes a stream and ignores null, so cleanup code can pass streams that were never opened;
     * close errors are only printed.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
