/*
 * Scans the device's MediaStore audio table on a background task and rebuilds the app's song
 * collections from it, showing progress while it runs. Tapping start creates a new
 * ScanMusicAsyncTask. Its onPreExecute swaps the buttons and starts a spinning image. Its
 * doInBackground walks the cursor, fills a flat list, an id map and three TreeMaps grouped by
 * artist, album and parent folder, and publishes a percentage and file name per row. Its
 * onPostExecute hands every collection to AudioPlayerUtils.setUpdatedSongList and shows the finish
 * button. Stop and onDestroy cancel a running task, which the loop checks once per row.
 */
package mp3player.music.audioplayer.music.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

public class SongScanFragment extends Fragment {

    private ProgressBar mSongScanPB = null;
    private TextView mScanStatusTV = null, mScanPercentageTV = null;
    private Button mStartScanBtn = null, mStopScanBtn = null, mFinishScanBtn = null;
    private ImageView mRotateIV = null;
    /**
     * Holds the most recent task only; each start tap replaces it, because an AsyncTask instance
     * can be executed just once.
     */
    private ScanMusicAsyncTask mScanMusicAT;
    /**
     * Built once in initControl and shared by every scan: onPreExecute attaches and starts it,
     * while Stop, onDestroy and onPostExecute cancel it.
     */
    private RotateAnimation mRotateAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_music, container, false);
        initControl(rootView);

        return rootView;
    }

    /**
     * Runs from onCreateView before the view is returned, so every field is set before any click
     * or task can touch it. Status and percentage text start hidden and appear only while a scan
     * is running.
     */
    private void initControl(View rootView) {
        HomeActivity.setMenuIconVisibility(true);
        AudioPlayerUtils.setPageCount(true);
        HomeActivity.setPageTitle(getResources().getString(R.string.scan_music));
        mSongScanPB = (ProgressBar) rootView.findViewById(R.id.scan_progressbar);
        mScanStatusTV = (TextView) rootView.findViewById(R.id.scan_status_textview);
        mScanStatusTV.setVisibility(View.GONE);
        mScanPercentageTV = (TextView) rootView.findViewById(R.id.percentage_textview);
        mScanPercentageTV.setVisibility(View.GONE);
        mStartScanBtn = (Button) rootView.findViewById(R.id.start_scan_music_btn);
        mStopScanBtn = (Button) rootView.findViewById(R.id.stop_scan_music_btn);
        mFinishScanBtn = (Button) rootView.findViewById(R.id.finish_scan_music_btn);
        mRotateIV = (ImageView) rootView.findViewById(R.id.progress_imageview);
        mRotateIV.setColorFilter(Color.WHITE);

        mStartScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task on each tap, since calling execute a second time on the same instance
                // throws IllegalStateException.
                mScanMusicAT = new ScanMusicAsyncTask();
                mScanMusicAT.execute();
            }
        });

        mStopScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling matters only while the task is pending or running. cancel(true) also
                // interrupts the worker thread, and the loop's isCancelled check then returns
                // early. A cancelled task gets onCancelled instead of onPostExecute, so the
                // collections gathered so far are dropped.
                if (mScanMusicAT != null && mScanMusicAT.getStatus() != AsyncTask.Status.FINISHED) {
                    mScanMusicAT.cancel(true);
                    mRotateAnimation.cancel();
                }
                // Returns the screen to its idle state whether or not a task was running.
                mSongScanPB.setProgress(0);
                mScanStatusTV.setVisibility(View.GONE);
                mScanPercentageTV.setVisibility(View.GONE);

                mStartScanBtn.setVisibility(View.VISIBLE);
                mStopScanBtn.setVisibility(View.GONE);
                mFinishScanBtn.setVisibility(View.GONE);

            }
        });
        mFinishScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the back stack, so the screen shown before the scan comes
                // back.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // One full turn about the image's centre (0.5 of its width and height) every 3000 ms, at
        // constant speed, repeating until it is cancelled.
        mRotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        mRotateAnimation.setDuration(3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayerUtils.v1("SongScanFragment.onDestroy Called");
        // Stops the background loop from running on after the fragment is destroyed.
        if (mScanMusicAT != null && mScanMusicAT.getStatus() != AsyncTask.Status.FINISHED) {
            mScanMusicAT.cancel(true);
            mRotateAnimation.cancel();
        }

    }

    /**
     * Minutes wrap at 60, and hours, when there are any, come first: 3725 s is shown as "1:02:05".
     */
    private String makeTimeString(int durationInSec) {
        String buf;
        int minutes = durationInSec / 60;
        minutes = minutes % 60;
        int seconds = durationInSec % 60;
        // Under an hour, only zero-padded minutes and seconds are shown: 125 s gives "02:05".
        buf = durationInSec >= 3600 ? String.format("%d:%02d:%02d", durationInSec / 3600, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
        return buf;
    }

    /**
     * Results live in the task's own fields, so each scan starts from empty collections and a
     * cancelled scan publishes nothing.
     */
    private class ScanMusicAsyncTask extends AsyncTask<String, String, String> {

        List<SongDetailModel> songList = new ArrayList<>();
        Map<Long, SongDetailModel> songDetailMap = new HashMap<>();
        /**
         * TreeMap keeps artist, album and folder keys in String's natural order, which is
         * case-sensitive.
         */
        TreeMap<String, List<SongDetailModel>> songByArtistMap = new TreeMap<>();
        TreeMap<String, List<SongDetailModel>> songByAlbumMap = new TreeMap<>();
        TreeMap<String, List<SongDetailModel>> songByFolderMap = new TreeMap<>();
        /**
         * Distinct album ids in first-seen order; each contains check scans the whole list.
         */
        List<Integer> albumIdList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSongScanPB.setProgress(0);
            mStartScanBtn.setVisibility(View.GONE);
            mStopScanBtn.setVisibility(View.VISIBLE);
            mFinishScanBtn.setVisibility(View.GONE);
            mScanStatusTV.setVisibility(View.VISIBLE);
            mScanPercentageTV.setVisibility(View.VISIBLE);

            mRotateIV.setAnimation(mRotateAnimation);
            mRotateIV.startAnimation(mRotateAnimation);

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[] = new value in order (Progress, Song Name)
            mSongScanPB.setProgress(Integer.parseInt(values[0]));
            // values[0] is a whole percentage from 0 to 100, which is why parseInt above cannot
            // fail.
            mScanPercentageTV.setText(values[0] + "%");
            mScanStatusTV.setText(String.valueOf(values[1]));
            AudioPlayerUtils.v("Progress : " + values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            AudioPlayerUtils.v1("SongScanFragment.doInBackground Called");

            // Reads the external audio table with the listed columns and no selection, sorted by
            // TITLE_KEY so rows arrive in title order.
            ContentResolver musicResolver = getActivity().getContentResolver();
            String[] proj = {
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
            };
            Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    proj, null, null, MediaStore.Audio.Media.TITLE_KEY);

            // A null cursor or an empty result skips the loop, and onPostExecute then publishes
            // empty collections.
            if (musicCursor != null && musicCursor.moveToFirst()) {
                // retrieve the indices of the columns where the ID, title, etc. of the song are
                int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int albumIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int displayNameColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int sizeColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int i = 0;
                // add songs to list
                do {
                    // If Async task is Cancelled, then stop
                    if (isCancelled()) {
                        // Checked at the top of every row. Returning here still ends in
                        // onCancelled rather than onPostExecute, because the task is marked
                        // cancelled.
                        musicCursor.close();
                        return "";
                    }

                    long thisId = musicCursor.getLong(idColumn);

                    String thisArtist = musicCursor.getString(artistColumn);
                    // Null, empty or "<unknown>" (in any case) all become "Unknown Artist", so
                    // thisArtist is never null below and every song lands in the artist map.
                    thisArtist = (thisArtist != null && thisArtist.length() > 0) ? (thisArtist.equalsIgnoreCase("<unknown>") ?
                            "Unknown Artist" : thisArtist) : "Unknown Artist";
                    String thisAlbum = musicCursor.getString(albumColumn);
                    String thisTitle = musicCursor.getString(titleColumn);
                    String thisUrl = musicCursor.getString(dataColumn);
                    String thisName = musicCursor.getString(displayNameColumn);
                    long thisDur = musicCursor.getLong(durationColumn);
                    // Bytes to mebibytes, then rounded to two decimals: 3,670,016 bytes is 3.5,
                    // shown as "3.5 MB".
                    double thisSize = musicCursor.getDouble(sizeColumn) / (1024 * 1024);
                    String size = ((double) (Math.round(thisSize * 100)) / 100 + " MB");

                    // Milliseconds truncated to whole seconds. Anything under 1000 ms gives 0,
                    // which is stored as "0" instead of a formatted time.
                    int duration = musicCursor.getInt(durationColumn) / 1000; // Divide by 1000 to get duration in seconds
                    String totalDuration = (duration == 0) ? "0" : makeTimeString(duration);
                    int albumId = musicCursor.getInt(albumIdColumn);
                    if (!albumIdList.contains(albumId))
                        albumIdList.add(albumId);
                    AudioPlayerUtils.v("------Song Details------");
                    AudioPlayerUtils.v("Song No : " + i);
                    AudioPlayerUtils.v("Id : " + thisId + "\nArtist : " + thisArtist +
                            "\nAlbum : " + thisAlbum + "\nTitle : " + thisTitle +
                            "\nUrl : " + thisUrl + "\nName : " + thisName +
                            "\nDuration : " + thisDur + "\nSize : " + size);
                    SongDetailModel songDetailModel = new SongDetailModel(thisId, totalDuration, thisArtist, thisAlbum, thisTitle,
                            thisUrl, thisName, size, albumId, "");

                    // The list gains the model only when contains finds no equal entry.
                    // songDetailMap is keyed by id, so a repeated id overwrites the earlier model.
                    if (!songList.contains(songDetailModel)) {
                        songList.add(songDetailModel);
                    }
                    songDetailMap.put(thisId, songDetailModel);

                    // If Artist is available
                    if (thisArtist != null) {
                        // Only the first character is upper-cased, and only for names longer than
                        // one character: "abba" becomes "Abba" while "a" stays "a". Only the map
                        // key changes; the model keeps the name as read.
                        thisArtist = (thisArtist.length() > 1) ? (thisArtist.substring(0, 1).toUpperCase() + thisArtist.substring(1)) : thisArtist;
                        if (songByArtistMap.containsKey(thisArtist))
                            songByArtistMap.get(thisArtist).add(songDetailModel);
                        else {
                            List<SongDetailModel> tempArtistList = new ArrayList<>();
                            tempArtistList.add(songDetailModel);
                            songByArtistMap.put(thisArtist, tempArtistList);
                        }
                    }
                    if (thisAlbum != null) {
                        // Same capitalisation as for artists. Songs whose album is null are left
                        // out of the album map.
                        thisAlbum = (thisAlbum.length() > 1) ? (thisAlbum.substring(0, 1).toUpperCase() + thisAlbum.substring(1)) : thisAlbum;
                        if (songByAlbumMap.containsKey(thisAlbum))
                            songByAlbumMap.get(thisAlbum).add(songDetailModel);
                        else {
                            List<SongDetailModel> tempAlbumList = new ArrayList<>();
                            tempAlbumList.add(songDetailModel);
                            songByAlbumMap.put(thisAlbum, tempAlbumList);
                        }
                    }
                    if (thisUrl != null) {
                        try {
                            File file = new File(thisUrl);
                            if (file != null) {
                                // Grouped by the name of the immediate parent directory only, so
                                // "/sdcard/Music/Rock/a.mp3" goes under "Rock". Two different
                                // directories with the same name share one entry.
                                String parentFilePath = file.getParent();
                                String folderName = new File(parentFilePath).getName();
                                if (songByFolderMap.containsKey(folderName)) {
                                    songByFolderMap.get(folderName).add(songDetailModel);
                                } else {
                                    AudioPlayerUtils.v("Folder Name : " + folderName);
                                    List<SongDetailModel> tempFolderList = new ArrayList<>();
                                    tempFolderList.add(songDetailModel);
                                    songByFolderMap.put(folderName, tempFolderList);
                                }
                            }
                        } catch (Exception e) {
                            // Skip to the next song without counting this one
                            continue;
                        }
                    }
                    // i counts rows that reached this point and drives the percentage. With 8
                    // songs, the third row publishes 3 * 100 / 8 = 37 and the last publishes 100.
                    i++;
                    try {
                        // Pauses 100 ms per song. An interrupt from cancel(true) is swallowed
                        // here, and the next isCancelled check ends the loop.
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    //Progress = current count * 100 / total count
                    publishProgress(String.valueOf((i * 100) / musicCursor.getCount()), thisName);
                } while (musicCursor.moveToNext());
            }
            // Also closes a cursor that was opened but held no rows.
            if (musicCursor != null)
                musicCursor.close();
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            AudioPlayerUtils.v1("SongScanFragment.onPostExecute Called");
            // Runs on the UI thread and only for a scan that was not cancelled, handing all six
            // collections to AudioPlayerUtils.
            AudioPlayerUtils.setUpdatedSongList(songList, albumIdList, songByAlbumMap, songByArtistMap,
                    songByFolderMap, songDetailMap);
            // Sets the bar to 100 even when no songs were found.
            mSongScanPB.setProgress(100);

            mScanStatusTV.setVisibility(View.GONE);
            mScanPercentageTV.setVisibility(View.GONE);
            mFinishScanBtn.setVisibility(View.VISIBLE);
            mStartScanBtn.setVisibility(View.GONE);
            mStopScanBtn.setVisibility(View.GONE);
            mRotateAnimation.cancel();
        }

    }

}
