/*
 * Shows the device's artists as a grid and handles the actions offered for each artist. Each cell
 * shows the artist name, album art looked up by the album id at the same index, and the number of
 * songs listed for that artist in the shared artist-to-songs map from AudioPlayerUtils. Tapping a
 * cell opens ArtistSongFragment through HomeActivity. Tapping the "more" area opens a details
 * dialog that can add all of the artist's songs to favorites or to a playlist, or delete them.
 * Deletion runs DeleteSongTask, which removes the files from MediaStore, the database tables and
 * the shared in-memory lists, then prunes this adapter and may reset playback.
 */
package mp3player.music.audioplayer.music.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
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
import java.util.Set;
import java.util.TreeMap;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TransparentProgressDialog;
import mp3player.music.audioplayer.music.fragment.ArtistSongFragment;
import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
public class ArtistGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private FragmentActivity mActivity = null;
    private List<String> mArtistList = null;
    private List<Integer> mAlbumIdList = null;
    // Filled once, when the adapter is created. getView reads song counts from it by artist name,
    // the dialogs read an artist's songs from it, and onPostExecute removes the deleted artist's
    // key from it.
    private TreeMap<String, List<SongDetailModel>> mArtistMap = AudioPlayerUtils.getSongByArtistMap();
    // Kept in a field, not a local, so the playlist-row and new-playlist handlers can dismiss it
    // after a successful add.
    private Dialog mPlayListDialog = null;
    // Replaced each time a details dialog opens. Later handlers dismiss whichever dialog was
    // opened last.
    private Dialog mDetailsDialog = null;
    // Recreated at the start of each background run and read in onPostExecute to check whether the
    // playing song was among those deleted.
    private List<SongDetailModel> mDeletedSongList = null;
    // Created once per adapter and only ever appended to, so it keeps album names from earlier
    // deletions. Removing one of those names again is skipped by the containsKey check.
    private List<String> mDeletedAlbumNameList = new ArrayList<String>();
    private List<String> mDeletedFolderNameList = new ArrayList<String>();
    // Shared by every DeleteSongTask. onPreExecute creates it only when it is null, and
    // onPostExecute sets it back to null after dismissing it.
    private TransparentProgressDialog mDialog = null;

    /**
     * @param mArtistList 列表
     * @param mAlbumIdList 专辑Id列表
     */
    public ArtistGridAdapter(List<String> mArtistList, List<Integer> mAlbumIdList,
                             Context context, FragmentActivity activity) {
        // Stores the caller's list objects themselves, not copies. The removals in onPostExecute
        // therefore also change the lists the caller holds.
        this.mArtistList = mArtistList;
        this.mAlbumIdList = mAlbumIdList;
        mInflater = LayoutInflater.from(context);
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // The grid size follows the artist list alone. mAlbumIdList must have at least this many
        // entries, or getView fails on the album id lookup.
        return mArtistList.size();
    }

    @Override
    public String getItem(int position) {
        return mArtistList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row identity comes only from position.
        return 0;
    }

    public View getItemView(int index) {
        // Builds a fresh row with no recycled view and no parent, so a new ViewHolder and new
        // listeners are created on every call.
        return getView(index, null, null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // On the first use of a row view, looks up the child views once and stores them in a
        // ViewHolder tag. A recycled view reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.custom_gridview_row, null);
            holder.mArtistTitleTV = (TextView) convertView.findViewById(R.id.album_title_textview);
            holder.mArtistTitleTV.setTypeface(AudioPlayerUtils.getTextTypeFaceFont());
            holder.mArtistIV = (ImageView) convertView.findViewById(R.id.album_imageview);
            holder.mCountTV = (TextView) convertView.findViewById(R.id.count_textview);
            holder.mCountTV.setTypeface(AudioPlayerUtils.getTextTypeFaceFont());
            holder.mMoreRL = (RelativeLayout) convertView.findViewById(R.id.detail_relativelayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String artistName = mArtistList.get(position);
        holder.mArtistTitleTV.setText(artistName);
        // The artist name is stored on the "more" area so its click handler reads the name bound
        // most recently, even after the view is recycled.
        holder.mMoreRL.setTag(artistName);

        final int albumId = mAlbumIdList.get(position);

        // Assumes every listed artist has a key in mArtistMap. For a missing name, get returns
        // null and size() throws.
        List<SongDetailModel> songlist = mArtistMap.get(artistName);
        int count = songlist.size();

        // For example, an artist with 12 songs shows "12 music".
        holder.mCountTV.setText(count + " music");


        // Builds a MediaStore album-art content URI from the album id, for example album id 42
        // gives ".../albumart/42", and lets ImageLoader load it into the row's image view.
        ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/"
                + albumId, holder.mArtistIV);
        // Listeners are set on every bind rather than only at inflation, so they capture this
        // call's position instead of the position the view was first inflated for.
        holder.mMoreRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedArtist = (String) view.getTag();
                createDetailsDialog(selectedArtist, position);
            }
        });

        // Reads the artist name from the holder's text view at click time rather than from a
        // captured variable, so a recycled row opens the artist it currently shows.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder holder1 = (ViewHolder) view.getTag();
                if (holder1 != null) {
                    String artistName = holder1.mArtistTitleTV.getText().toString();
                    AudioPlayerUtils.v("Artist Name : " + artistName);

                    // The selected artist name goes to ArtistSongFragment through its arguments
                    // bundle under KeyUtils.SELECTED_ARTIST. The cast requires mActivity to be a
                    // HomeActivity.
                    Bundle bundle = new Bundle();
                    bundle.putString(KeyUtils.SELECTED_ARTIST, artistName);
                    Fragment fragment = new ArtistSongFragment();
                    fragment.setArguments(bundle);
                    ((HomeActivity) mActivity).switchFragment(fragment, true,
                            KeyUtils.ARTIST_SONG_FRAGMENT_TAG);

                }
            }
        });
        return convertView;
    }

    /**
     * Method is used to open details dialog when player click on more option.
     *
     *              In which user have following option like Add to Playlist,
     *              Add to Favorite, Delete and Close dialog.
     */
    private void createDetailsDialog(String selectedArtist, final int position) {
        final String artistName = selectedArtist;
        AudioPlayerUtils.v("Selected Artist : " + artistName);
        // A new dialog is built on every tap and replaces the field, so the playlist and delete
        // flows act on the dialog for the most recent tap.
        mDetailsDialog = new Dialog(mActivity);
        mDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDetailsDialog.setContentView(R.layout.custom_list_item_dialog);
        mDetailsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDetailsDialog.setCanceledOnTouchOutside(false);
        mDetailsDialog.show();
        LinearLayout addToPlaylistLayout = (LinearLayout) mDetailsDialog
                .findViewById(R.id.add_to_playlsit_linearlayout);
        LinearLayout addToFavoriteLayout = (LinearLayout) mDetailsDialog
                .findViewById(R.id.add_to_favorite_linearlayout);

        LinearLayout ringtoneLayout = (LinearLayout) mDetailsDialog
                .findViewById(R.id.ringtone_linearlayout);
        // Ringtone and details entries are hidden, because they apply to single songs rather than
        // to a whole artist.
        ringtoneLayout.setVisibility(View.GONE);

        LinearLayout detailsLayout = (LinearLayout) mDetailsDialog
                .findViewById(R.id.details_linearlayout);
        detailsLayout.setVisibility(View.GONE);

        LinearLayout closeLayout = (LinearLayout) mDetailsDialog
                .findViewById(R.id.close_linearlayout);
        LinearLayout deleteLayout = (LinearLayout) mDetailsDialog
                .findViewById(R.id.delete_linearlayout);

        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailsDialog.dismiss();
            }
        });

        addToPlaylistLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                generateAddToPlayListDialog(artistName);
            }
        });

        addToFavoriteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts every song of the artist into favorites one by one. isAdded becomes true
                // if any insert returns a positive row id. The success toast appears only then,
                // but the dialog closes either way.
                if (artistName != null && mArtistMap != null) {
                    List<SongDetailModel> artistList = mArtistMap.get(artistName);
                    if (artistList != null) {
                        boolean isAdded = false;
                        for (int count = 0; count < artistList.size(); count++) {
                            SongDetailModel model = artistList.get(count);
                            if (model != null) {
                                long resultId = DBUtils.insertFavoriteSong(model.getSongId(),
                                        mActivity);
                                if (resultId > 0) {
                                    isAdded = true;
                                }
                            }
                        }
                        if (isAdded) {
                            String message = mActivity.getResources().getString(
                                    R.string.artist_add_favorite_successfully);
                            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                mDetailsDialog.dismiss();
            }
        });

        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details dialog is closed first, so only the confirmation dialog stays on
                // screen while the user decides.
                if (artistName != null) {
                    mDetailsDialog.dismiss();
                    showDeleteDialog(artistName, position);
                }
            }
        });
    }

    /**
     * Method is used to generate Add To Playlist Dialog box. In which player will
     * show playlist name with folder name option.
     */
    private void generateAddToPlayListDialog(final String artistName) {
        // Stored in a field so the playlist rows and the new-playlist dialog can close it once
        // songs have been added.
        mPlayListDialog = new Dialog(mActivity);
        mPlayListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPlayListDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        mPlayListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mPlayListDialog.setCanceledOnTouchOutside(false);
        mPlayListDialog.show();
        LinearLayout closeLayout = (LinearLayout) mPlayListDialog
                .findViewById(R.id.close_linearlayout);
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayListDialog.dismiss();
            }
        });

        String playlist = mActivity.getResources().getString(R.string.create_playlist);
        LinearLayout addPlaylistLayout = (LinearLayout) mPlayListDialog
                .findViewById(R.id.add_playlist_linearlayout);
        // The first row is the "create playlist" entry, marked by the id -1. addedPlayListRow
        // treats that id as a command to open the new-playlist dialog instead of as a real
        // playlist.
        addedPlayListRow(playlist, -1, addPlaylistLayout, artistName);
        // One row is appended per non-null name in the shared playlist list, in list order, below
        // the create entry.
        List<PlayListNameModel> nameList = AudioPlayerUtils.getPlayListNameList();
        if (nameList != null && nameList.size() > 0) {
            for (int i = 0; i < nameList.size(); i++) {
                PlayListNameModel model = nameList.get(i);
                if (model != null) {
                    addedPlayListRow(model.getPlaylistName(), model.getPlaylistId(),
                            addPlaylistLayout, artistName);
                }
            }
        }
    }

    /**
     * Method is used to create Playlist Folder Dialog box.
     */
    private void createPlayListFolderDialog(final String artistName,
                                            final LinearLayout addedPlayListLL) {
        // A local dialog, because only the save and cancel handlers in this method need to close
        // it.
        final Dialog playlistDialog = new Dialog(mActivity);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playlistDialog.setCanceledOnTouchOutside(false);
        playlistDialog.show();
        final EditText folderNameET = (EditText) playlistDialog
                .findViewById(R.id.folder_name_edittext);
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
                // The typed text is sent to the database as is. insertPlaylistName returning 0 or
                // less is taken to mean the name already exists, and only the "exists" alert is
                // shown.
                String playlistName = folderNameET.getText().toString();
                int playlistId = DBUtils.insertPlayListName(playlistName, mActivity);
                if (playlistId > 0) {
                    // Adding the new name to the shared in-memory list makes it appear the next
                    // time the add-to-playlist dialog is built.
                    AudioPlayerUtils.getPlayListNameList().add(
                            new PlayListNameModel(playlistId, playlistName));

                    // Adds every song of the artist to the new playlist, passing the id as a
                    // string. All three dialogs close and the confirmation alert appears only if
                    // at least one insert returned a positive id. Otherwise all dialogs stay open.
                    if (artistName != null && mArtistMap != null) {
                        List<SongDetailModel> artistList = mArtistMap.get(artistName);
                        if (artistList != null) {
                            boolean isAdded = false;
                            for (int count = 0; count < artistList.size(); count++) {
                                SongDetailModel model = artistList.get(count);
                                if (model != null) {
                                    long resultId = DBUtils.insertPlayListSong(model.getSongId(),
                                            playlistId + "", mActivity);
                                    if (resultId > 0) {
                                        isAdded = true;
                                    }
                                }
                            }
                            if (isAdded) {
                                playlistDialog.dismiss();
                                mPlayListDialog.dismiss();
                                mDetailsDialog.dismiss();
                                AudioPlayerUtils.showAlertDialog(mActivity,
                                        mActivity.getResources().getString(
                                                R.string.artist_song_added_message));
                            }
                        }
                    }
                } else {
                    playlistDialog.dismiss();
                    AudioPlayerUtils.showAlertDialog(mActivity,
                            mActivity.getResources().getString(R.string.playlist_exists_message));
                }
            }
        });
        playlistDialog.show();

    }

    /**
     * @param playlistName 列表名称
     * @param playlistId PlayListId
     * @param addedPlayListLL 播放列表
     * @param artistName 歌手名称
     * Method is used to show added PlayListName.
     */
    private void addedPlayListRow(String playlistName, long playlistId,
                                  final LinearLayout addedPlayListLL, final String artistName) {
        final LinearLayout itemLayout = (LinearLayout) View.inflate(mActivity,
                R.layout.custom_created_playlist_dialog_row, null);
        TextView nameTextView = (TextView) itemLayout
                .findViewById(R.id.playlist_name_textview);
        nameTextView.setText(playlistName);
        // setTextSize with a single argument uses scaled-pixel units, so this is 20sp.
        nameTextView.setTextSize(20);
        // The id is tagged as a boxed Long, since playlistId is a long. The click handler's cast
        // to Long depends on this.
        nameTextView.setTag(playlistId);
        ImageView iconImageView = (ImageView) itemLayout
                .findViewById(R.id.icon_imageview);
        // Only the create entry, with id -1, shows the icon.
        if (playlistId == -1) {
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) itemLayout.findViewById(R.id.playlist_name_textview);
                // Reads the id back from the tag rather than the parameter, so the same handler
                // serves both the create entry and real playlists.
                long playlistId = (Long) tv.getTag();
                if (playlistId == -1) {
                    createPlayListFolderDialog(artistName, addedPlayListLL);
                } else if (artistName != null && mArtistMap != null) {
                    List<SongDetailModel> artistList = mArtistMap.get(artistName);
                    if (artistList != null) {
                        // isAdded is true if any song insert returns a positive id. Otherwise
                        // every song was rejected: the "song exists" alert is shown and only the
                        // playlist dialog closes, so the details dialog stays open.
                        boolean isAdded = false;
                        for (int count = 0; count < artistList.size(); count++) {
                            SongDetailModel model = artistList.get(count);
                            if (model != null) {
                                long resultId = DBUtils.insertPlayListSong(model.getSongId(),
                                        playlistId + "", mActivity);
                                if (resultId > 0) {
                                    isAdded = true;
                                }
                            }
                        }
                        if (isAdded) {
                            mPlayListDialog.dismiss();
                            mDetailsDialog.dismiss();
                            AudioPlayerUtils.showAlertDialog(mActivity,
                                    mActivity.getResources().getString(
                                            R.string.artist_song_added_message));
                        } else {
                            mPlayListDialog.dismiss();
                            AudioPlayerUtils.showAlertDialog(mActivity,
                                    mActivity.getResources().getString(R.string.song_exists_message));
                        }
                    }
                }
            }
        });
        // Rows are appended in call order, so the create entry, added first, stays on top.
        addedPlayListLL.addView(itemLayout);
    }

    /**
     * Method is used to open Delete dialog box.
     */
    private void showDeleteDialog(final String artistName, final int position) {
        // If the shared artist map is null, no confirmation dialog appears and the delete tap does
        // nothing.
        if (mArtistMap != null) {
            final Dialog deletePlaylistDialog = new Dialog(mActivity);
            deletePlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deletePlaylistDialog.setContentView(R.layout.custom_option_alert_dialog);
            deletePlaylistDialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
            deletePlaylistDialog.setCanceledOnTouchOutside(false);
            deletePlaylistDialog.show();

            TextView alertMessageTV = (TextView) deletePlaylistDialog
                    .findViewById(R.id.alert_message_textview);
            // The confirmation text is the playlist_delete_message resource formatted with the
            // artist name as its argument.
            alertMessageTV
                    .setText(mActivity.getResources().getString(R.string.playlist_delete_message,
                            artistName));
            Button yesBtn = (Button) deletePlaylistDialog.findViewById(R.id.yes_button);
            Button noBtn = (Button) deletePlaylistDialog.findViewById(R.id.no_button);
            noBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePlaylistDialog.dismiss();
                }
            });
            yesBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog closes before the task starts, so the progress
                    // dialog from onPreExecute is not covered by it.
                    deletePlaylistDialog.dismiss();
                    deleteSong(artistName, position);
                }
            });
        }
    }

    /**
     * 删除歌曲
     */
    private void deleteSong(final String artistName, final int position) {
        // A new task per delete is required, because an AsyncTask instance can be executed only
        // once.
        DeleteSongTask task = new DeleteSongTask(artistName, position);
        task.execute();
    }

    // Caches a row's child views so rebinding a recycled row skips the findViewById lookups.
    public class ViewHolder {
        TextView mArtistTitleTV;
        ImageView mArtistIV;
        TextView mCountTV;
        RelativeLayout mMoreRL;
    }

    /**
     *Class is used to delete selected Artist.
     */
    class DeleteSongTask extends AsyncTask<Void, Void, Boolean> {
        String artistName = null;
        /**
         * -1 means no grid position. onPostExecute prunes the adapter's lists only when the
         * position is greater than -1.
         */
        int deletePosition = -1;


        public DeleteSongTask(String artistName, int position) {
            this.artistName = artistName;
            deletePosition = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates and shows the progress dialog only if none is open from an earlier task.
            if (mDialog == null) {
                mDialog = new TransparentProgressDialog(mActivity);
                mDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mDeletedSongList = new ArrayList<SongDetailModel>();
            List<SongDetailModel> songList = new ArrayList<SongDetailModel>();
            if (mArtistMap != null) {
                try {
                    // Works on a copy of the artist's list, so removing songs from the shared maps
                    // inside the loop does not change the list being iterated.
                    songList.addAll(mArtistMap.get(artistName));
                    boolean isSongDeleted = false;
                    if (songList != null) {
                        for (int count = 0; count < songList.size(); count++) {
                            AudioPlayerUtils.v("Deleted Artist Song List Size : "
                                    + songList.size());
                            SongDetailModel model = songList.get(count);
                            if (model != null) {
                                // Doubles each single quote so the path fits inside the quoted SQL
                                // literal below, for example It's.mp3 becomes It''s.mp3.
                                String songUrl = model.getSongUrl().replaceAll("'", "''");
                                // Deletes MediaStore rows whose DATA column equals the song path.
                                // The return value is the number of rows removed.
                                int rowDeleted = mActivity.getContentResolver().delete(
                                        Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.MediaColumns.DATA + "='" + songUrl + "'", null);
                                if (rowDeleted > 0) {
                                    isSongDeleted = true;
                                }
                                // Cleanup for a song runs only after MediaStore removed its row. A
                                // song whose file row was not deleted stays in every list.
                                if (rowDeleted > 0) {
                                    mDeletedSongList.add(model);
                                    AudioPlayerUtils.v("Added Deleted Artist Song List Size : "
                                            + mDeletedSongList.size());

                                    /** 如果当前的歌曲被删除则从其它列表中删除该歌曲 */
                                    long favoriteDeleteCount = DBUtils.deleteFavoriteSong(model.getSongId(),
                                            mActivity);
                                    // The in-memory favorites list is changed only when the
                                    // database row was removed. remove(model) matches through
                                    // SongDetailModel's equals.
                                    if (favoriteDeleteCount > 0) {
                                        AudioPlayerUtils.getFavoriteSongList().remove(model);
                                    }
                                    long deletePlaylistCount = DBUtils.deleteFromPlaylistSong(
                                            model.getSongId(), mActivity);
                                    if (deletePlaylistCount > 0) {
                                        // The playlist map is rebuilt from the database instead of
                                        // being edited in place.
                                        AudioPlayerUtils.setPlayListSongMap(mActivity);
                                    }

                                    long recentDeleteCount = DBUtils.deleteRecentPlaySong(model.getSongId(),
                                            mActivity);
                                    if (recentDeleteCount > 0) {
                                        AudioPlayerUtils.getRecentSongList().remove(model);
                                    }

                                    Map<String, List<SongDetailModel>> albumSongMap = AudioPlayerUtils
                                            .getSongByAlbumMap();
                                    if (albumSongMap != null) {
                                        Set<String> albumSongSetKey = albumSongMap.keySet();
                                        // Removes the song from the first album list that contains
                                        // it, then stops searching. Emptied album keys are only
                                        // recorded here, because removing keys while iterating
                                        // keySet would throw ConcurrentModificationException. They
                                        // are removed after the loop.
                                        for (String albumkey : albumSongSetKey) {
                                            List<SongDetailModel> value = albumSongMap.get(albumkey);
                                            if (value != null && value.contains(model)) {
                                                value.remove(model);
                                                /** 如果Album中没有歌曲，则删除 Album Key */
                                                if (value != null && value.size() == 0) {
                                                    mDeletedAlbumNameList.add(albumkey);
                                                }
                                                break;
                                            }
                                        }
                                    }

                                    Map<String, List<SongDetailModel>> artistSongMap = AudioPlayerUtils
                                            .getSongByArtistMap();
                                    if (artistSongMap != null) {
                                        Set<String> artistSetKey = artistSongMap.keySet();
                                        List<SongDetailModel> actualList = null;
                                        // Removes the song from the first artist list that
                                        // contains it. Emptied artist keys are not recorded.
                                        // onPostExecute removes the deleted artist's key from
                                        // mArtistMap.
                                        for (String artistKey : artistSetKey) {
                                            actualList = artistSongMap.get(artistKey);
                                            if (actualList != null && actualList.contains(model)) {
                                                actualList.remove(model);
                                                break;
                                            }
                                        }
                                    }
                                    Map<String, List<SongDetailModel>> folderSongMap = AudioPlayerUtils
                                            .getSongByFolderMap();
                                    if (folderSongMap != null) {
                                        Set<String> folderSetKey = folderSongMap.keySet();
                                        // Same as the album pass: remove from the first folder
                                        // list that holds the song, record the key if the list is
                                        // now empty, and delete the key after the loop.
                                        for (String folderKey : folderSetKey) {
                                            List<SongDetailModel> value = folderSongMap
                                                    .get(folderKey);
                                            if (value != null && value.contains(model)) {
                                                value.remove(model);
                                                /** 如果FolderName Key没有歌曲，则删除 FolderName Key */
                                                if (value != null && value.size() == 0) {
                                                    mDeletedFolderNameList.add(folderKey);
                                                }
                                                break;
                                            }
                                        }
                                    }

                                    // Also removes the song from the full song list, which
                                    // onPostExecute checks for emptiness to decide whether to stop
                                    // playback.
                                    List<SongDetailModel> allSongList = AudioPlayerUtils
                                            .getSongList();
                                    if (allSongList != null && allSongList.contains(model)) {
                                        allSongList.remove(model);
                                    }

                                    List<SongDetailModel> lastSelectionList = PlayerConstants.LAST_SELECTED_LIST;
                                    // Removes the song from the last selected and current
                                    // playlists, so the player cannot step onto a deleted file.
                                    if (lastSelectionList != null && lastSelectionList.size() > 0
                                            && lastSelectionList.contains(model)) {
                                        lastSelectionList.remove(model);
                                    }
                                    List<SongDetailModel> currentPlaySongList = PlayerConstants.CURRENT_PLAYLIST_LIST;
                                    if (currentPlaySongList != null
                                            && currentPlaySongList.size() > 0
                                            && currentPlaySongList.contains(model)) {
                                        currentPlaySongList.remove(model);
                                    }
                                }
                            }
                        }
                        /** 将空的Album Key从Album Map进行删除 */
                        if (mDeletedAlbumNameList != null && mDeletedAlbumNameList.size() > 0) {
                            AudioPlayerUtils.v("Deleted Album Name List size : "
                                    + mDeletedAlbumNameList.size());
                            Map<String, List<SongDetailModel>> allSongsAlbumMap = AudioPlayerUtils
                                    .getSongByAlbumMap();
                            // Removes every recorded empty album key now that iteration over the
                            // album map has finished. Names already gone are skipped.
                            for (int i = 0; i < mDeletedAlbumNameList.size(); i++) {
                                String deletedAlbumKey = mDeletedAlbumNameList.get(i);
                                if (allSongsAlbumMap.containsKey(deletedAlbumKey)) {
                                    allSongsAlbumMap.remove(deletedAlbumKey);
                                }
                            }
                        }
                        /** 将空的FolderName Key从FolderName Map进行删除 */
                        if (mDeletedFolderNameList != null && mDeletedFolderNameList.size() > 0) {
                            AudioPlayerUtils.v("Deleted Folder Name List size : "
                                    + mDeletedFolderNameList.size());
                            Map<String, List<SongDetailModel>> allSongsFolderMap = AudioPlayerUtils
                                    .getSongByFolderMap();
                            // Same pass for emptied folder keys.
                            for (int i = 0; i < mDeletedFolderNameList.size(); i++) {
                                String deletedFolderKey = mDeletedFolderNameList.get(i);
                                if (allSongsFolderMap.containsKey(deletedFolderKey)) {
                                    allSongsFolderMap.remove(deletedFolderKey);
                                }
                            }
                        }
                    }
                    // True if at least one song's MediaStore row was deleted, even if others
                    // failed.
                    return isSongDeleted;
                } catch (Exception e) {
                    /**
                     * Failures (e.g. no song list for the artist) are reported as not deleted
                     */
                }
            }
            // Reached when the artist map is null or when the try block threw.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Setting the field back to null lets the next task's onPreExecute create a new
            // progress dialog.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (result) {
                if (mDeletedSongList != null && mDeletedSongList.size() > 0) {
                    AudioPlayerUtils.v("Deleted Song List Size : " + mDeletedSongList.size());
                    boolean isPlaySong = false;
                    for (int i = 0; i < mDeletedSongList.size(); i++) {
                        // Compares each deleted song id, cast to int, with the id of the song
                        // being played. isPlaySong becomes true if any deleted song matches.
                        if ((int) mDeletedSongList.get(i).getSongId() == PlayerConstants.PLAYED_SONG_ID) {
                            isPlaySong = true;
                        }
                    }
                    if (isPlaySong) {
                        // Resets the track index to 0 when fewer than two songs remain or the
                        // index is past the end. For example, with a list of size 3 and
                        // SONG_NUMBER 3, playback restarts from index 0.
                        if (PlayerConstants.LAST_SELECTED_LIST.size() < 2
                                || PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST
                                .size()) {
                            PlayerConstants.SONG_NUMBER = 0;
                        }
                        // The first obtained message serves only as a null check. A second,
                        // freshly obtained message is the one sent to the song-change handler.
                        Message message = PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage();
                        if (message != null) {
                            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.
                                    SONG_CHANGE_HANDLER.obtainMessage());
                        }
                    }
                }

                // Pruning uses the grid position captured when "more" was tapped, so it assumes
                // the lists were not reordered since.
                if (deletePosition > -1) {
                    // The artist key is removed even if only some of the artist's songs were
                    // deleted.
                    mArtistMap.remove(artistName);
                    mArtistList.remove(deletePosition);
                    // With an int argument, List.remove picks the remove-by-index overload, not
                    // remove(Object). This keeps the album id list aligned with the artist list.
                    mAlbumIdList.remove(deletePosition);
                    ArtistGridAdapter.this.notifyDataSetChanged();

                    Map<String, List<SongDetailModel>> songMap = AudioPlayerUtils
                            .getSongByArtistMap();
                    if (songMap != null) {
                        // The page title shows the number of artist keys left in the shared map,
                        // for example 5 artists.
                        int mListSize = songMap.size();
                        HomeActivity.setPageTitle(mActivity.getResources().getString(
                                R.string.artist, mListSize));
                    }

                    // Once no songs remain, the last selection is cleared and saved with position
                    // -1, the music service is stopped, and the home screen is refreshed.
                    if (AudioPlayerUtils.getSongList().size() == 0) {
                        PlayerConstants.LAST_SELECTED_LIST.clear();
                        AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_LIST,
                                PlayerConstants.LAST_SELECTED_LIST, mActivity);
                        AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_POSITION, -1, mActivity);
                        Intent serviceIntent = new Intent(mActivity, MusicService.class);
                        mActivity.stopService(serviceIntent);
                        HomeActivity.updateUI();
                    }
                }
                // The success alert also appears when deletePosition is -1 and the grid was not
                // pruned.
                AudioPlayerUtils.showAlertDialog(mActivity,
                        mActivity.getResources().getString(R.string.artist_delete_message));
            } else {
                // Shown when no MediaStore row was deleted, the map was null, or the background
                // work threw.
                AudioPlayerUtils.showAlertDialog(mActivity,
                        mActivity.getResources().getString(R.string.artist_not_delete_message));
            }
        }
    }
}
