/*
 * Binds a list of song models to list rows and drives the options each row opens: adding to or
 * removing from a playlist or the favorites, setting the song as the ringtone, showing its
 * details, and deleting its file. getView fills each row, highlights the row whose song id equals
 * the current play id, and wires the row's detail button to createDetailsDialog, which opens the
 * option dialog and branches to the other dialog builders. These paths change the DBUtils tables
 * together with shared static state in PlayerConstants and the cached lists and maps of
 * AudioPlayerUtils. When the song being played is removed, they adjust SONG_NUMBER and signal
 * SONG_CHANGE_HANDLER. Deletion runs in DeleteSongTask: the background step removes the song from
 * the media store, the tables and the cached collections, and onPostExecute repairs the play
 * position, refreshes the rows and stops the music service once the main song list is empty.
 */
package mp3player.music.audioplayer.music.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

/*
 * BaseAdapter class for song lists
 */
public class SongListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so a recycled row is rebound without repeating findViewById;
     * getView stores it as the row's tag and reads it back when convertView is reused.
     */
    public class ViewHolder {
        TextView mSongTitleTV;
        TextView mSongArtistTV;
        ImageView mSongIV;
        ImageView mSongDetailIV;
        RelativeLayout mSongDetailRL;
        ImageView mSongPlayIV;
    }

    /**
     * Backing rows, held by reference, so changes made elsewhere to the same list object show here
     * after notifyDataSetChanged; a row's position is its index in this list.
     */
    private List<SongDetailModel> mSongList = null;
    private LayoutInflater mInflater;
    private FragmentActivity mActivity;

    /**
     * Mode key from the caller: "DeleteFavorite" or "DeletePlaylist", compared ignoring case,
     * turns the matching option into a removal; null, empty or any other value keeps the add
     * behaviour.
     */
    private String mUpdatedMessage = null;
    /**
     * Kept as fields rather than locals so listeners in later, nested dialogs can dismiss the
     * option dialog and the playlist picker; each newly built dialog replaces the previous
     * reference.
     */
    private Dialog mPlayListDialog = null;
    private Dialog mDetailsDialog = null;
    /**
     * When true, the option dialog shows the delete row and its divider.
     */
    private boolean mIsDeleteSong = false;

    /**
     * Last song that DeleteSongTask removed from the media store, passed from doInBackground to
     * onPostExecute; it is set only when the media store delete affected at least one row.
     */
    private SongDetailModel mDeletedSongModel = null;

    /**
     * Keys of album, artist and folder groups emptied by a deletion; DeleteSongTask records them
     * while scanning the maps and removes those keys afterwards. Nothing here clears them, so
     * later runs look up earlier names again, and containsKey makes such a repeat do nothing.
     */
    private List<String> mDeletedAlbumNameList = new ArrayList<String>();
    private List<String> mDeletedArtistNameList = new ArrayList<String>();
    private List<String> mDeletedFolderNameList = new ArrayList<String>();

    /**
     * The context only builds the inflater; the activity supplies resources, dialogs, toasts, the
     * content resolver and the context for database calls.
     */
    public SongListAdapter(List<SongDetailModel> mSongList, Context context,
                           FragmentActivity mActivity, String mUpdatedMessage, boolean mIsDeleteSong) {
        this.mSongList = mSongList;
        this.mInflater = LayoutInflater.from(context);
        this.mActivity = mActivity;
        this.mUpdatedMessage = mUpdatedMessage;
        this.mIsDeleteSong = mIsDeleteSong;
    }

    @Override
    public int getCount() {
        return this.mSongList.size();
    }

    @Override
    public SongDetailModel getItem(int position) {
        return this.mSongList.get(position);
    }

    /**
     * Every row reports id 0; this adapter identifies rows by position only.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds a fresh row for the position with no view to recycle and no parent, bound the same
     * way as a list row.
     */
    public View getItemView(int position) {
        return getView(position, null, null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View currentRow = null;
        ViewHolder holder = null;

        // Without a recycled view, the row layout is inflated and its children are cached in a new
        // holder; otherwise the holder stored on the recycled row is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null root, so the layout's root layout_ attributes are not resolved
            // against a parent here.
            currentRow = mInflater.inflate(R.layout.custom_music_list_row, null);
            holder.mSongTitleTV = (TextView) currentRow.findViewById(R.id.song_title_textview);
            holder.mSongArtistTV = (TextView) currentRow.findViewById(R.id.song_artist_textview);
            holder.mSongIV = (ImageView) currentRow.findViewById(R.id.song_imageview);
            holder.mSongDetailIV = (ImageView) currentRow.findViewById(R.id.song_detail_imageview);
            holder.mSongDetailRL = (RelativeLayout) currentRow.findViewById(R.id.song_detail_relativelayout);
            holder.mSongPlayIV = (ImageView) currentRow.findViewById(R.id.play_song_imageview);
            currentRow.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            currentRow = convertView;
        }

        if (mSongList != null) {

            String songTitle = mSongList.get(position).getSongTitle();
            holder.mSongTitleTV.setText(songTitle);
            // Displaying artist name
            String songArtist = mSongList.get(position).getSongArtist();
            holder.mSongArtistTV.setText(songArtist);

            // Tinting the detail icon white
            holder.mSongDetailIV.setColorFilter(Color.WHITE);

            int albumId = mSongList.get(position).getSongAlbumId();

            // Getting album cover path from MediaStore
            StringBuilder builderUri = new StringBuilder();
            builderUri.append("content://media/external/audio/albumart/");
            builderUri.append(albumId);

            String albumArtUri = builderUri.toString();
            // Called on every bind so a recycled row loads the art of its new song rather than
            // keeping the old image.
            ImageLoader.getInstance().displayImage(albumArtUri, holder.mSongIV);

            // Check song is played or not
            long songId = AudioPlayerUtils.getCurrentPlaySongId();
            // A negative id means no song is current, and the whole highlight block is skipped.
            if (songId >= 0) {

                // Rows are matched to the playing song by id, not position, so the highlight
                // follows the song even when this list's order differs from the play queue.
                if (songId == mSongList.get(position).getSongId()) {

                    // Changing background color of the selected row
                    currentRow.setBackgroundColor(mActivity.getResources().getColor(R.color.orange));

                    holder.mSongPlayIV.setVisibility(View.VISIBLE);
                    holder.mSongPlayIV.setColorFilter(Color.WHITE);

                    // The play icon's drawable must be an AnimationDrawable in the row layout, or
                    // this cast fails. The animation runs while playing and stops while
                    // SONG_PAUSED is set.
                    AnimationDrawable songPlayAnimation = (AnimationDrawable) holder.mSongPlayIV.getDrawable();
                    if (PlayerConstants.SONG_PAUSED) {
                        songPlayAnimation.stop();
                    } else {
                        songPlayAnimation.start();
                    }

                } else {
                    // Non-playing rows are reset explicitly because a recycled view may still
                    // carry the highlight and play icon of the row it showed before.
                    currentRow.setBackgroundColor(Color.TRANSPARENT);
                    holder.mSongPlayIV.setVisibility(View.GONE);
                }
            }
        }

        // Set on every bind, not only at inflation, so a recycled row opens the options for its
        // current position rather than the position it showed earlier.
        holder.mSongDetailRL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                createDetailsDialog(position);
            }
        });

        return currentRow;
    }

    /**
     * Opens the per-song option dialog and wires each option row. The position indexes mSongList,
     * except in the playlist removal, which reads PlayerConstants.CURRENT_PLAYLIST_LIST at the
     * same index.
     */
    private void createDetailsDialog(final int position) {

        AudioPlayerUtils.v("Selected Song : " + mSongList.get(position).getSongTitle());

        mDetailsDialog = new Dialog(mActivity);
        mDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDetailsDialog.setContentView(R.layout.custom_list_item_dialog);
        mDetailsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touching outside does not close it; the close row or the back key does.
        mDetailsDialog.setCanceledOnTouchOutside(false);
        mDetailsDialog.show();

        LinearLayout addToPlaylistLL = (LinearLayout) mDetailsDialog.findViewById(R.id.add_to_playlsit_linearlayout);
        LinearLayout addToFavoriteLL = (LinearLayout) mDetailsDialog.findViewById(R.id.add_to_favorite_linearlayout);
        LinearLayout ringtoneLL = (LinearLayout) mDetailsDialog.findViewById(R.id.ringtone_linearlayout);
        LinearLayout detailsLL = (LinearLayout) mDetailsDialog.findViewById(R.id.details_linearlayout);
        LinearLayout deleteLL = (LinearLayout) mDetailsDialog.findViewById(R.id.delete_linearlayout);
        View deleteView = mDetailsDialog.findViewById(R.id.delete_view);
        // The row and its divider are toggled together so no stray separator is left when deletion
        // is hidden.
        if (mIsDeleteSong) {
            deleteLL.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
            deleteLL.setVisibility(View.GONE);
        }

        LinearLayout closeLL = (LinearLayout) mDetailsDialog.findViewById(R.id.close_linearlayout);
        final TextView favoriteTitleTV = (TextView) mDetailsDialog.findViewById(R.id.favorite_title_textview);
        final TextView playlistTitleTV = (TextView) mDetailsDialog.findViewById(R.id.playlist_title_textview);

        // Getting delete key value from fragment
        if (mUpdatedMessage != null && mUpdatedMessage.length() > 0) {

            // Relabels only the option that becomes a removal: in DeleteFavorite mode the playlist
            // label keeps its layout text, and in DeletePlaylist mode the favorite label does. A
            // null or empty key leaves both layout labels as they are.
            if (mUpdatedMessage.equalsIgnoreCase("DeleteFavorite")) {
                favoriteTitleTV.setText(mActivity.getResources().getString(R.string.delete_from_favorite));
            } else if (mUpdatedMessage.equalsIgnoreCase("DeletePlaylist")) {
                playlistTitleTV.setText(mActivity.getResources().getString(R.string.delete_from_playlist));
            } else {
                // Any other non-empty key sets both labels to their add texts.
                favoriteTitleTV.setText(mActivity.getResources().getString(R.string.add_to_favorite));
                playlistTitleTV.setText(mActivity.getResources().getString(R.string.add_to_playlist));
            }
        }

        closeLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDetailsDialog.dismiss();
            }
        });

        addToPlaylistLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Getting delete key value from fragment
                if (mUpdatedMessage != null && mUpdatedMessage.length() > 0) {

                    // In DeletePlaylist mode this option removes the song from the selected
                    // playlist and then closes the dialog; in every other case it opens the
                    // playlist picker.
                    if (mUpdatedMessage.equalsIgnoreCase("DeletePlaylist")) {

                        // A SELECTED_PLAYLIST_ID of zero or below skips the removal, but the
                        // dialog still closes below.
                        int playlistId = PlayerConstants.SELECTED_PLAYLIST_ID;

                        if (playlistId > 0) {
                            // The song comes from CURRENT_PLAYLIST_LIST at the row position, so
                            // that list has to line up with the rows this adapter shows.
                            SongDetailModel songDetailModel = PlayerConstants.CURRENT_PLAYLIST_LIST.get(position);

                            if (songDetailModel != null) {

                                long status = DBUtils.deletePlayListSong(String.valueOf(playlistId),
                                        songDetailModel.getSongId(), mActivity);
                                // Only a positive result from the database delete counts as
                                // removed; otherwise the cached lists are left alone.
                                if (status > 0) {

                                    String message = mActivity.getResources().
                                            getString(R.string.delete_favorite_successfully);
                                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();

                                    // The cached playlist map is keyed by playlist id; its list
                                    // for this playlist is the in-memory copy that must also lose
                                    // the song.
                                    Map<Integer, List<SongDetailModel>> songMap = AudioPlayerUtils.getPlayListSongMap();
                                    if (songMap != null && songMap.size() > 0) {
                                        List<SongDetailModel> songList = songMap.get(playlistId);
                                        // Reference comparison: this branch runs only when the
                                        // playlist's cached list is the same object the player is
                                        // queued on, so the play position may need repair.
                                        if (PlayerConstants.LAST_SELECTED_LIST == songList) {

                                            if (songList != null && songList.size() > 0) {

                                                // The id is read before removal so it can still be
                                                // compared with PLAYED_SONG_ID afterwards.
                                                long currentSongId = songDetailModel.getSongId();

                                                songList.remove(songDetailModel);
                                                PlayerConstants.LAST_SELECTED_LIST = songList;

                                                // Checking Service is running or not
                                                boolean isServiceRunning = AudioPlayerUtils.isServiceRunning(MusicService.class.getName(), mActivity);
                                                // Position repair and the change signal apply only
                                                // while MusicService is running; otherwise the list
                                                // just shrinks.
                                                if (isServiceRunning) {

                                                    if (currentSongId == PlayerConstants.PLAYED_SONG_ID) {

                                                        // If the removed song was playing, SONG_NUMBER
                                                        // restarts at 0 when fewer than two songs remain or
                                                        // it now points past the end. With 3 songs left,
                                                        // SONG_NUMBER 3 becomes 0, while SONG_NUMBER 1 is
                                                        // kept.
                                                        if (PlayerConstants.LAST_SELECTED_LIST.size() < 2 ||
                                                                PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST.size()) {
                                                            PlayerConstants.SONG_NUMBER = 0;
                                                        }

                                                        // An empty message to SONG_CHANGE_HANDLER signals
                                                        // that the played song was removed from the queue.
                                                        if (PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage() != null) {
                                                            Message message1 = PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage();
                                                            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(message1);
                                                        }
                                                    }
                                                }

                                                notifyDataSetChanged();
                                            }

                                        } else {

                                            // When the player is on another list, the song is only
                                            // dropped from the cached playlist, with no playback
                                            // adjustment.
                                            if (songList != null && songList.size() > 0) {
                                                songList.remove(songDetailModel);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Closed whatever the database returned, so a failed removal shows no
                        // message.
                        mDetailsDialog.dismiss();
                    } else {
                        // Generate add to playlist dialog
                        generateAddToPlayListDialog(position);
                    }

                } else {

                    // Generate add to playlist dialog
                    generateAddToPlayListDialog(position);
                }
            }
        });

        addToFavoriteLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                SongDetailModel songDetailModel = mSongList.get(position);

                // Getting delete key value from fragment
                if (mUpdatedMessage != null && mUpdatedMessage.length() > 0) {

                    // In DeleteFavorite mode the song leaves the favorite table and the cached
                    // favorite list; in any other non-empty mode it is inserted into the favorite
                    // table.
                    if (mUpdatedMessage.equalsIgnoreCase("DeleteFavorite")) {

                        if (songDetailModel != null) {

                            long status = DBUtils.deleteFavoriteSong(songDetailModel.getSongId(), mActivity);
                            if (status > 0) {

                                String message = mActivity.getResources().
                                        getString(R.string.delete_favorite_successfully);
                                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();

                                List<SongDetailModel> favList = AudioPlayerUtils.getFavoriteSongList();
                                // Same identity test as the playlist path: playback repair applies
                                // only when the player's queue is the cached favorite list object
                                // itself.
                                if (PlayerConstants.LAST_SELECTED_LIST == favList) {

                                    long currentSongId = songDetailModel.getSongId();

                                    favList.remove(songDetailModel);
                                    PlayerConstants.LAST_SELECTED_LIST = favList;

                                    // Checking Service is running or not
                                    boolean isServiceRunning = AudioPlayerUtils.isServiceRunning(MusicService.class.getName(), mActivity);
                                    if (isServiceRunning) {

                                        if (currentSongId == PlayerConstants.PLAYED_SONG_ID) {

                                            // Same reset rule as for playlists: fewer than two
                                            // songs left, or SONG_NUMBER at or past the new size,
                                            // restarts at index 0.
                                            if (PlayerConstants.LAST_SELECTED_LIST.size() < 2 ||
                                                    PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST.size()) {
                                                PlayerConstants.SONG_NUMBER = 0;
                                            }

                                            if (PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage() != null) {
                                                Message message1 = PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage();
                                                PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(message1);
                                            }
                                        }
                                    }

                                    // The page title is rebuilt with the new favorite count
                                    // formatted into the favorite string, so removing one of 5
                                    // favorites shows 4.
                                    HomeActivity.setPageTitle(mActivity.getResources().
                                            getString(R.string.favorite, favList.size()));

                                    notifyDataSetChanged();

                                } else {

                                    // Outside the player's queue, the song is only dropped from
                                    // the cached list and the count is refreshed.
                                    favList.remove(songDetailModel);

                                    HomeActivity.setPageTitle(mActivity.getResources().
                                            getString(R.string.favorite, favList.size()));

                                    notifyDataSetChanged();

                                }
                            }
                        }

                    } else {

                        if (songDetailModel != null) {

                            // A positive result means the song was added; any other result is
                            // reported as the song already being a favorite.
                            long status = DBUtils.insertFavoriteSong(songDetailModel.getSongId(), mActivity);

                            if (status > 0) {

                                String message = mActivity.getResources().
                                        getString(R.string.add_favorite_successfully);
                                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();

                            } else {

                                String message = mActivity.getResources().
                                        getString(R.string.song_exists_favorite);
                                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                } else {

                    // With no mode key, this is the same insert path as the non-delete mode above.
                    if (songDetailModel != null) {

                        long status = DBUtils.insertFavoriteSong(songDetailModel.getSongId(), mActivity);
                        if (status > 0) {

                            String message = mActivity.getResources().
                                    getString(R.string.add_favorite_successfully);
                            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();

                        } else {

                            String message = mActivity.getResources().
                                    getString(R.string.song_exists_favorite);
                            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // Every favorite path ends by closing the option dialog.
                mDetailsDialog.dismiss();
            }
        });

        ringtoneLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setRingtone(position);
                mDetailsDialog.dismiss();
            }
        });

        detailsLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The option dialog closes before the details dialog opens, so only one is on
                // screen.
                mDetailsDialog.dismiss();
                createSongDetailsDialog(position);
            }
        });

        deleteLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioPlayerUtils.v("Deleted Song Position : " + position);
                // The option dialog closes first; the confirmation dialog then decides whether the
                // file is really deleted.
                mDetailsDialog.dismiss();
                showDeleteDialog(position);
            }
        });

    }

    /**
     * Shows a read-only sheet for the song at the position: title, duration, artist, album, size,
     * file path and album art, each shown as stored in the model.
     */
    private void createSongDetailsDialog(final int position) {

        final Dialog songDialog = new Dialog(mActivity);
        songDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        songDialog.setContentView(R.layout.custom_song_details_dialog);
        songDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        songDialog.setCanceledOnTouchOutside(false);
        songDialog.show();

        TextView songNameTV = (TextView) songDialog.findViewById(R.id.song_name_textview);
        TextView songDurationTV = (TextView) songDialog.findViewById(R.id.song_duration_textview);
        TextView songArtistTV = (TextView) songDialog.findViewById(R.id.song_artist_textview);
        TextView songAlbumTV = (TextView) songDialog.findViewById(R.id.song_album_textview);
        TextView songSizeTV = (TextView) songDialog.findViewById(R.id.song_size_textview);
        TextView songUrlTV = (TextView) songDialog.findViewById(R.id.song_url_textview);
        ImageView songIV = (ImageView) songDialog.findViewById(R.id.song_imageview);
        LinearLayout closeLL = (LinearLayout) songDialog.findViewById(R.id.close_linearlayout);

        // With a null model the dialog still opens, showing only the layout's own texts.
        SongDetailModel songDetailModel = mSongList.get(position);
        if (songDetailModel != null) {

            String songTitle = songDetailModel.getSongTitle();
            String songDuartion = songDetailModel.getSongDuration();
            String songArtist = songDetailModel.getSongArtist();
            String songAlbum = songDetailModel.getSongAlbum();
            String songSize = songDetailModel.getSongSize();
            String songUrl = songDetailModel.getSongUrl();

            AudioPlayerUtils.v("Song Name : " + songTitle);
            AudioPlayerUtils.v("Song Duration : " + songDuartion);
            AudioPlayerUtils.v("Song Artist : " + songArtist);
            AudioPlayerUtils.v("Song Album : " + songAlbum);
            AudioPlayerUtils.v("Song Size : " + songSize);
            AudioPlayerUtils.v("Song Url : " + songUrl);

            int albumId = songDetailModel.getSongAlbumId();

            // Getting album cover path from MediaStore
            StringBuilder builderUri = new StringBuilder();
            builderUri.append("content://media/external/audio/albumart/");
            builderUri.append(albumId);

            String albumArtUri = builderUri.toString();
            // Same album art URI scheme as the list rows, built from the album id.
            ImageLoader.getInstance().displayImage(albumArtUri, songIV);

            songNameTV.setText(songTitle);
            songDurationTV.setText(songDuartion);
            songArtistTV.setText(songArtist);
            songAlbumTV.setText(songAlbum);
            songSizeTV.setText(songSize);
            songUrlTV.setText(songUrl);
        }

        closeLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                songDialog.dismiss();
            }
        });
    }

    /**
     * Registers the song's file in the media store as a ringtone, notification and alarm sound,
     * then makes it the default ringtone.
     */
    private void setRingtone(int position) {

        SongDetailModel songDetailModel = mSongList.get(position);
        if (songDetailModel != null) {

            String songUrl = songDetailModel.getSongUrl();
            String songTitle = songDetailModel.getSongTitle();
            String songSize = songDetailModel.getSongSize();
            String songArtist = songDetailModel.getSongArtist();

            // Values for the new media store row: file path, title, size, artist and a fixed
            // audio/mp3 MIME type, flagged as ringtone, notification and alarm but not as music.
            ContentValues songValues = new ContentValues();
            songValues.put(MediaStore.MediaColumns.DATA, songUrl);
            songValues.put(MediaStore.MediaColumns.TITLE, songTitle);
            songValues.put(MediaStore.MediaColumns.SIZE, songSize);
            songValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            songValues.put(MediaStore.Audio.Media.ARTIST, songArtist);
            songValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            songValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            songValues.put(MediaStore.Audio.Media.IS_ALARM, true);
            songValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The media store table is chosen from the file path's storage location; a null URI
            // skips the whole step without any message.
            Uri songUri = MediaStore.Audio.Media.getContentUriForPath(songUrl);
            if (songUri != null) {

                String where = MediaStore.MediaColumns.DATA + "=?";
                // Any existing row for the same path is deleted first, so the insert that follows
                // creates one row carrying the new flags.
                mActivity.getContentResolver().delete(songUri, where, new String[]{songUrl});
                Uri newSongUri = mActivity.getContentResolver().insert(songUri, songValues);

                try {
                    // Any Throwable raised while setting the default ringtone is logged and
                    // reported with the failure toast instead of the success toast.
                    RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE, newSongUri);
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.set_ringtone_sucess), Toast.LENGTH_LONG).show();
                } catch (Throwable throwable) {
                    AudioPlayerUtils.v("Ringtone Error : " + throwable.getMessage());
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.set_ringtone_fail), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds the playlist picker: a first row to create a new playlist, tagged with id -1, then
     * one row per saved playlist from the cached name list. Clicks on the rows are handled in
     * addedPlayListRow.
     */
    private void generateAddToPlayListDialog(final int position) {

        mPlayListDialog = new Dialog(mActivity);
        mPlayListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPlayListDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        mPlayListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mPlayListDialog.setCanceledOnTouchOutside(false);
        mPlayListDialog.show();

        LinearLayout closeLL = (LinearLayout) mPlayListDialog.findViewById(R.id.close_linearlayout);
        final LinearLayout addPlaylistLL = (LinearLayout) mPlayListDialog.findViewById(R.id.add_playlist_linearlayout);

        closeLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPlayListDialog.dismiss();
            }
        });

        String playlistName = mActivity.getResources().getString(R.string.create_playlist);

        // Displaying Create Play List in Dialog
        addedPlayListRow(playlistName, -1, addPlaylistLL, position);

        // Getting all saved play list name
        List<PlayListNameModel> playListNameList = AudioPlayerUtils.getPlayListNameList();
        // With no saved playlists, the picker lists only the create row.
        if (playListNameList != null && playListNameList.size() > 0) {

            for (int i = 0; i < playListNameList.size(); i++) {

                PlayListNameModel model = playListNameList.get(i);

                // Null entries in the cached name list are skipped.
                if (model != null) {

                    playlistName = model.getPlaylistName();
                    long playListId = model.getPlaylistId();

                    addedPlayListRow(playlistName, playListId, addPlaylistLL, position);
                }
            }
        }
    }

    /**
     * Asks for a playlist name, creates the playlist and adds the song at the position to it. On
     * success it closes this dialog, the picker and the option dialog together.
     */
    private void createPlayListFolderDialog(final int position, final LinearLayout addedPlayListLL) {

        final Dialog playlistDialog = new Dialog(mActivity);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playlistDialog.setCanceledOnTouchOutside(false);
        playlistDialog.show();

        final EditText folderNameET = (EditText) playlistDialog.findViewById(R.id.folder_name_edittext);
        Button saveButton = (Button) playlistDialog.findViewById(R.id.save_button);
        Button cancelButton = (Button) playlistDialog.findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playlistDialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The text is passed on as typed, an empty name included; only a positive id
                // returned by the insert counts as a new playlist.
                String folderName = folderNameET.getText().toString();

                int playListId = DBUtils.insertPlayListName(folderName, mActivity);
                if (playListId > 0) {

                    // The new name is appended to the cached name list so the next picker lists it
                    // without reloading.
                    AudioPlayerUtils.getPlayListNameList().add(new PlayListNameModel(playListId, folderName));

                    // Insert song to playlist
                    SongDetailModel songDetailModel = mSongList.get(position);
                    if (songDetailModel != null) {
                        long status = DBUtils.insertPlayListSong(songDetailModel.getSongId(), playListId + "", mActivity);
                        // Only a positive song insert closes all three dialogs and shows the added
                        // alert.
                        if (status > 0) {
                            playlistDialog.dismiss();
                            mPlayListDialog.dismiss();
                            mDetailsDialog.dismiss();
                            AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.song_added_message));
                        }
                    }
                } else {
                    // A non-positive id is reported as an existing playlist name; the picker and
                    // the option dialog stay open.
                    playlistDialog.dismiss();
                    AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.playlist_exists_message));
                }
            }
        });

        playlistDialog.show();
    }

    /*
     * Adding playlist row in Main Add Play List Dialog
     */
    private void addedPlayListRow(String playlistName, long playListId, final LinearLayout addedPlayListLL, final int position) {

        // Inflated without a parent because the row is added to the picker's container by hand at
        // the end of this method.
        @SuppressLint("InflateParams")
        final LinearLayout itemLayout = (LinearLayout) View.inflate(mActivity, R.layout.custom_created_playlist_dialog_row, null);

        final TextView nameTV = (TextView) itemLayout.findViewById(R.id.playlist_name_textview);
        nameTV.setText(playlistName);
        nameTV.setTextSize(20);
        // The playlist id rides on the name view's tag as a boxed long and is read back on click;
        // -1 marks the create row and shows its icon.
        nameTV.setTag(playListId);
        ImageView iconIV = (ImageView) itemLayout.findViewById(R.id.icon_imageview);
        if (playListId == -1) {
            iconIV.setVisibility(View.VISIBLE);
        } else {
            iconIV.setVisibility(View.GONE);
        }

        itemLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                TextView nameTV = (TextView) itemLayout.findViewById(R.id.playlist_name_textview);

                // Each row's listener reads the id from that row's own tag, so rows never share an
                // id.
                long playListId = (long) nameTV.getTag();
                if (playListId == -1) {

                    // Create playlist row click
                    createPlayListFolderDialog(position, addedPlayListLL);

                } else {

                    // Existing playlist row click
                    SongDetailModel songDetailModel = mSongList.get(position);
                    if (songDetailModel != null) {
                        long status = DBUtils.insertPlayListSong(songDetailModel.getSongId(), playListId + "", mActivity);
                        // A result of exactly 0 is reported as the song already being in the
                        // playlist and leaves the option dialog open; any other result, negative
                        // included, is reported as added and closes both dialogs.
                        if (status == 0) {
                            mPlayListDialog.dismiss();
                            AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.song_exists_message));
                        } else {
                            mPlayListDialog.dismiss();
                            mDetailsDialog.dismiss();
                            AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.song_added_message));
                        }
                    }
                }
            }
        });

        // Adding playlist row in Add Play List Dialog
        addedPlayListLL.addView(itemLayout);
    }

    /**
     * Asks for confirmation, naming the song in the message, and starts the deletion only when yes
     * is pressed.
     */
    private void showDeleteDialog(final int position) {

        SongDetailModel songDetailModel = getItem(position);
        if (songDetailModel != null) {

            final Dialog playlistDialog = new Dialog(mActivity);
            playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            playlistDialog.setContentView(R.layout.custom_option_alert_dialog);
            playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            playlistDialog.setCanceledOnTouchOutside(false);
            playlistDialog.show();

            TextView alertMessageTV = (TextView) playlistDialog.findViewById(R.id.alert_message_textview);
            alertMessageTV.setText(mActivity.getResources().getString(R.string.playlist_delete_message, songDetailModel.getSongTitle()));

            Button yesButton = (Button) playlistDialog.findViewById(R.id.yes_button);
            Button noButton = (Button) playlistDialog.findViewById(R.id.no_button);

            noButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    playlistDialog.dismiss();
                }
            });

            yesButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The confirmation closes before the task starts; the task runs asynchronously
                    // and reports through its own alert.
                    playlistDialog.dismiss();
                    deleteSong(position);
                }
            });
        }
    }

    private void deleteSong(int position) {
        // Each call starts a new task for the position captured when the delete option was chosen.
        new DeleteSongTask(position).execute();
    }

    /**
     * Deletes the song's media store entry off the main thread, then removes the song from the
     * database tables and the shared in-memory collections; onPostExecute, on the main thread,
     * then repairs the play position and refreshes the UI. A false result, from no deleted row or
     * any exception, shows only the failure alert.
     */
    class DeleteSongTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Row position of the song to delete; onPostExecute also compares it with SONG_NUMBER to
         * shift the play index.
         */
        int position = -1;

        public DeleteSongTask(int position) {
            this.position = position;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            SongDetailModel songDetailModel = SongListAdapter.this.getItem(position);

            try {

                boolean status = false;

                if (songDetailModel != null) {

                    String songUrl = songDetailModel.getSongUrl();
                    // Single quotes are doubled because the path is placed inside a quoted SQL
                    // literal; /music/it's.mp3 becomes /music/it''s.mp3, so the quote does not end
                    // the literal early.
                    songUrl = songUrl.replaceAll("'", "''");

                    // Deleting song from the media store
                    int delete = mActivity.getContentResolver().delete(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "='" + songUrl + "'", null);

                    // The purge continues only when the media store reports a positive count of
                    // removed rows; with 0, nothing else changes and false is returned.
                    if (delete > 0) {
                        status = true;
                        mDeletedSongModel = songDetailModel;
                    }

                    if (status) {

                        // Deleting song from favorite table
                        long result = DBUtils.deleteFavoriteSong(songDetailModel.getSongId(), mActivity);
                        // A cached list is trimmed only when its matching table actually lost a
                        // row, which keeps the two in step.
                        if (result > 0) {
                            List<SongDetailModel> favoriteList = AudioPlayerUtils.getFavoriteSongList();
                            favoriteList.remove(songDetailModel);
                        }

                        // Deleting song from playlist songs table
                        long playlistSongStatus = DBUtils.deleteFromPlaylistSong(songDetailModel.getSongId(), mActivity);
                        // The playlist song map is rebuilt as a whole rather than edited, since
                        // the song may sit in several playlists.
                        if (playlistSongStatus > 0) {

                            // Saving all songs in playlist name
                            AudioPlayerUtils.setPlayListSongMap(mActivity);
                        }

                        // Deleting song from recently played song table
                        long recentSongStatus = DBUtils.deleteRecentPlaySong(songDetailModel.getSongId(), mActivity);
                        if (recentSongStatus > 0) {
                            List<SongDetailModel> recentSongList = AudioPlayerUtils.getRecentSongList();
                            recentSongList.remove(songDetailModel);
                        }

                        // Removing song from album list
                        Map<String, List<SongDetailModel>> albumMap = AudioPlayerUtils.getSongByAlbumMap();
                        // Only the first group containing the song is edited, because the loop
                        // breaks. A group left empty has its key recorded, and the key is removed
                        // from the map only after iteration ends, since removing keys while
                        // iterating a standard map's key set is not allowed.
                        if (albumMap != null) {
                            for (String key : albumMap.keySet()) {
                                List<SongDetailModel> albumSongList = albumMap.get(key);
                                if (albumSongList != null && albumSongList.contains(songDetailModel)) {
                                    albumSongList.remove(songDetailModel);

                                    if (albumSongList.size() == 0) {
                                        mDeletedAlbumNameList.add(key);
                                    }
                                    break;
                                }
                            }
                        }

                        // Removing song from artist list
                        Map<String, List<SongDetailModel>> artistMap = AudioPlayerUtils.getSongByArtistMap();
                        if (artistMap != null) {

                            // Artists follow the same first-match, record-then-remove rule as
                            // albums.
                            for (String key: artistMap.keySet()) {
                                List<SongDetailModel> artistSongList = artistMap.get(key);
                                if (artistSongList != null && artistSongList.contains(songDetailModel)) {
                                    artistSongList.remove(songDetailModel);

                                    if (artistSongList.size() == 0) {
                                        mDeletedArtistNameList.add(key);
                                    }
                                    break;
                                }
                            }
                        }

                        // Removing song from folder list
                        Map<String, List<SongDetailModel>> folderMap = AudioPlayerUtils.getSongByFolderMap();
                        // Folders follow the same first-match, record-then-remove rule as albums
                        // and artists.
                        if (folderMap != null) {
                            for (String key: folderMap.keySet()) {
                                List<SongDetailModel> folderSongList = folderMap.get(key);
                                if (folderSongList != null && folderSongList.contains(songDetailModel)) {
                                    folderSongList.remove(songDetailModel);

                                    if (folderSongList.size() == 0) {
                                        mDeletedFolderNameList.add(key);
                                    }
                                    break;
                                }
                            }
                        }

                        // Removing song from main song list
                        List<SongDetailModel> songList = AudioPlayerUtils.getSongList();
                        // contains and remove go through the model's equals, so an equal model is
                        // removed even if it is a different instance.
                        if (songList != null && songList.contains(songDetailModel)) {
                            songList.remove(songDetailModel);
                        }

                        // Removing song from last selected song list
                        List<SongDetailModel> lastSelectedList = PlayerConstants.LAST_SELECTED_LIST;
                        // The play queue and the current playlist list lose the song too, so
                        // indexes into them now refer to the shortened lists.
                        if (lastSelectedList != null && lastSelectedList.size() > 0 &&
                                lastSelectedList.contains(songDetailModel)) {
                            lastSelectedList.remove(songDetailModel);
                        }

                        // Removing song from current playlist song list
                        List<SongDetailModel> currentPlaylist = PlayerConstants.CURRENT_PLAYLIST_LIST;
                        if (currentPlaylist != null && currentPlaylist.size() > 0 &&
                                currentPlaylist.contains(songDetailModel)) {
                            currentPlaylist.remove(songDetailModel);
                        }
                    }

                    // Deleting empty artists
                    if (mDeletedArtistNameList != null && mDeletedArtistNameList.size() > 0) {

                        AudioPlayerUtils.v("Deleted Artist Name List size : " + mDeletedArtistNameList.size());

                        Map<String, List<SongDetailModel>> artistMap = AudioPlayerUtils.getSongByArtistMap();
                        // Empty groups are dropped here, after the key-set loops above have
                        // finished.
                        for (int i = 0; i < mDeletedArtistNameList.size(); i++) {
                            String artistName = mDeletedArtistNameList.get(i);
                            if (artistMap.containsKey(artistName)) {
                                artistMap.remove(artistName);
                            }
                        }
                    }

                    // Deleting empty folders
                    if (mDeletedFolderNameList != null && mDeletedFolderNameList.size() > 0) {

                        AudioPlayerUtils.v("Deleted Folder Name List size : " + mDeletedFolderNameList.size());

                        Map<String, List<SongDetailModel>> folderMap = AudioPlayerUtils.getSongByFolderMap();
                        for (int i = 0; i < mDeletedFolderNameList.size(); i++) {
                            String folderName = mDeletedFolderNameList.get(i);
                            if (folderMap.containsKey(folderName)) {
                                folderMap.remove(folderName);
                            }
                        }
                    }

                    // Deleting empty albums
                    if (mDeletedAlbumNameList != null && mDeletedAlbumNameList.size() > 0) {

                        AudioPlayerUtils.v("Deleted Album Name List size : " + mDeletedAlbumNameList.size());

                        Map<String, List<SongDetailModel>> albumMap = AudioPlayerUtils.getSongByAlbumMap();
                        for (int i = 0; i < mDeletedAlbumNameList.size(); i++) {
                            String albumName = mDeletedAlbumNameList.get(i);
                            if (albumMap.containsKey(albumName)) {
                                albumMap.remove(albumName);
                            }
                        }
                    }
                }

                return status;
            } catch (Exception e) {
                // Any exception during the purge reports failure, even when the media store row is
                // already gone.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the main thread, which is why the handler, the alerts, the adapter refresh
            // and stopping the service happen here rather than in the background step.
            if (result) {

                if (mDeletedSongModel != null) {

                    // The deleted song's id is compared with PLAYED_SONG_ID to choose between
                    // restarting the queue and shifting the index.
                    int songId = (int) mDeletedSongModel.getSongId();

                    if (songId == PlayerConstants.PLAYED_SONG_ID) {

                        // Same reset rule as the other removal paths, applied to the queue already
                        // shortened in the background step.
                        if (PlayerConstants.LAST_SELECTED_LIST.size() < 2 ||
                                PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST.size()) {
                            PlayerConstants.SONG_NUMBER = 0;
                        }

                        if (PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage() != null) {
                            Message message1 = PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage();
                            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(message1);
                        }

                    } else {

                        // For any other song, a deleted row position before SONG_NUMBER shifts it
                        // down by one: deleting position 2 while SONG_NUMBER is 5 leaves it at 4.
                        if (position < PlayerConstants.SONG_NUMBER) {
                            PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER - 1;
                        }
                    }
                }

                notifyDataSetChanged();
                AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.song_delete_message));

                // Checking main song list size
                List<SongDetailModel> songList = AudioPlayerUtils.getSongList();
                // Once the main song list is empty, the saved queue and position are cleared, the
                // music service is stopped and the home screen is refreshed.
                if (songList.size() == 0) {

                    // Clearing current selected song list
                    PlayerConstants.LAST_SELECTED_LIST.clear();
                    // The emptied queue is saved, and the last position is stored as -1 right
                    // after it.
                    AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_LIST, PlayerConstants.LAST_SELECTED_LIST, mActivity);

                    // Clearing current selected song position
                    AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_POSITION, -1, mActivity);

                    // Stopping the running service
                    Intent musicServiceIntent = new Intent(mActivity, MusicService.class);
                    mActivity.stopService(musicServiceIntent);

                    // Update UI
                    HomeActivity.updateUI();
                }

            } else {
                // A false result, including one caused by an exception, only shows the not-deleted
                // alert; no rows are refreshed.
                AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.song_not_delete_message));
            }
        }
    }
}
