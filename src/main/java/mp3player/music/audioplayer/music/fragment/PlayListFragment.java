/*
 * Shows a vertical list of playlist rows: a fixed first row that opens a create dialog, then one
 * row per playlist from the shared list in AudioPlayerUtils. initControl builds every row once
 * when the view is created. The create, rename and delete dialogs write to the database through
 * DBUtils, then patch the shared list or map and the row views in place instead of rebuilding the
 * screen. Each stored row carries its PlayListNameModel as a view tag, so click handlers read the
 * model back from the clicked view. Tapping a name stores its id in
 * PlayerConstants.SELECTED_PLAYLIST_ID and switches to PlayListSongFragment, which reads that id.
 */
package mp3player.music.audioplayer.music.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

public class PlayListFragment extends Fragment {

    /**
     * Parent of all rows. The create row is added first, then playlists in list order. New
     * playlists are appended at the bottom, and deleted rows are removed directly from it.
     */
    private LinearLayout mPlayListLL = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        initControl(rootView);
        return rootView;
    }

    private void initControl(View rootView)
    {
        // Resets the shared header state each time this page's view is built: menu icon shown,
        // page count updated and title set to the playlist label.
        HomeActivity.setMenuIconVisibility(true);
        AudioPlayerUtils.setPageCount(true);
        HomeActivity.setPageTitle(getActivity().getResources().getString(R.string.playlist));

        final String CREATE_PLAYLIST = getActivity().getResources().getString(R.string.create_playlist);

        // Must be assigned before defaultPlayListRow and addedPlayListRow run, since both call
        // addView on this container.
        mPlayListLL = (LinearLayout) rootView.findViewById(R.id.playlist_linearlayout);

        //Add a first row for create playlist
        defaultPlayListRow(CREATE_PLAYLIST);

        // A null or empty shared list leaves only the create row. Null entries inside the list are
        // skipped rather than given a row.
        List<PlayListNameModel> mPlayListNameModel = AudioPlayerUtils.getPlayListNameList();

        if(mPlayListNameModel!=null && mPlayListNameModel.size()>0)
        {
            for(int i=0; i<mPlayListNameModel.size(); i++)
            {
                PlayListNameModel playNameModel = mPlayListNameModel.get(i);
                if(playNameModel!=null)
                {
                    addedPlayListRow(playNameModel);
                }
            }
        }

    }

    /**
     * Set the default row for create_playlist.
     * @param mPlayListName Name of default row.
     */
    private void defaultPlayListRow(String mPlayListName)
    {
        //Inflate custom_created_playlist_row layout
        LinearLayout mCreatePlayListLL = (LinearLayout) View.inflate(getActivity(), R.layout.custom_created_playlist_row, null);
        // Uses the same row layout as real playlists but with both icons hidden, because this row
        // is not a stored playlist and has nothing to edit or delete.
        TextView playListNameTV = (TextView) mCreatePlayListLL.findViewById(R.id.playlist_name_textview);
        playListNameTV.setText(mPlayListName);
        playListNameTV.setTextSize(20f);
        playListNameTV.setTextColor(Color.WHITE);

        ImageView deleteIV = (ImageView) mCreatePlayListLL.findViewById(R.id.delete_imageview);
        deleteIV.setVisibility(View.GONE);

        ImageView editIV = (ImageView) mCreatePlayListLL.findViewById(R.id.edit_imageview);
        editIV.setVisibility(View.GONE);

        // The whole row is clickable here, whereas stored playlist rows only navigate from their
        // name area.
        mCreatePlayListLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPlayListFolderDialog();
            }
        });

        mPlayListLL.addView(mCreatePlayListLL);
    }

    /**
     * Set rows for playlist which is created.
     * @param playListNameModel Object of playlist name model shown in the row.
     */
    private void addedPlayListRow(PlayListNameModel playListNameModel)
    {
        //Inflate custom_created_playlist_row layout
        final LinearLayout mCreatePlayListLL = (LinearLayout) View.inflate(getActivity(), R.layout.custom_created_playlist_row, null);
        // Builds a row for one stored playlist. The model is kept on the edit icon, the delete
        // icon and the name area as tags, and each listener reads it back from its own view.
        TextView playListNameTV = (TextView) mCreatePlayListLL.findViewById(R.id.playlist_name_textview);
        playListNameTV.setText(playListNameModel.getPlaylistName());
        playListNameTV.setTextSize(20f);
        playListNameTV.setTextColor(Color.WHITE);

        ImageView deleteIV = (ImageView) mCreatePlayListLL.findViewById(R.id.delete_imageview);
        //Set playlistNameModel in tag
        deleteIV.setTag(playListNameModel);

        ImageView editIV = (ImageView) mCreatePlayListLL.findViewById(R.id.edit_imageview);
        //Set playlistNameModel in tag
        editIV.setTag(playListNameModel);

        // Passes the row itself along so a successful rename can change this row's text without
        // rebuilding the list.
        editIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PlayListNameModel playListNameModel = (PlayListNameModel) view.getTag();
                updatePlayListFolderDialog(playListNameModel, mCreatePlayListLL);
            }
        });


        // The row is passed so a confirmed delete can remove exactly this view from mPlayListLL.
        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PlayListNameModel playListNameModel = (PlayListNameModel) view.getTag();
                showDeleteDialog(playListNameModel, mCreatePlayListLL);
            }
        });

        // Only taps on the name area open the playlist's songs; the icons have their own
        // listeners.
        LinearLayout nameLL = (LinearLayout) mCreatePlayListLL.findViewById(R.id.name_linearlayout);

        //Set playlistNameModel in tag
        nameLL.setTag(playListNameModel);

        nameLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PlayListNameModel playListModel = (PlayListNameModel) view.getTag();
                // PlayListSongFragment reads SELECTED_PLAYLIST_ID while building its view, so the
                // id must be set before switchFragment runs.
                PlayerConstants.SELECTED_PLAYLIST_ID = playListModel.getPlaylistId();

                Fragment mPlaylistSongFragment = new PlayListSongFragment();
                HomeActivity mainActivity = (HomeActivity) getActivity();
                mainActivity.switchFragment(mPlaylistSongFragment, true, KeyUtils.PLAYLIST_SONG_FRAGMENT_TAG);
            }
        });

        mPlayListLL.addView(mCreatePlayListLL);
    }

    /**
     * Opens a name-entry dialog that cannot be dismissed by tapping outside it, so only Save or
     * Cancel closes it.
     */
    private void createPlayListFolderDialog()
    {
        final Dialog playListFolderDialog = new Dialog(getActivity());
        playListFolderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playListFolderDialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        playListFolderDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playListFolderDialog.setCanceledOnTouchOutside(false);
        playListFolderDialog.show();

        // Child views are looked up after setContentView, since the dialog's layout only exists
        // from that point.
        final EditText folderNameET = (EditText) playListFolderDialog.findViewById(R.id.folder_name_edittext);
        Button saveBT = (Button) playListFolderDialog.findViewById(R.id.save_button);
        Button cancelBT = (Button) playListFolderDialog.findViewById(R.id.cancel_button);

        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playListFolderDialog.dismiss();
            }
        });

        saveBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mPlayListName = folderNameET.getText().toString();

                // A positive return is taken as the new row id. Any other value is treated as a
                // duplicate name. For example, a return of 7 appends model (7, name) to the shared
                // list and a row at the bottom.
                int playListId = DBUtils.insertPlayListName(mPlayListName, getActivity());

                if(playListId>0)
                {
                    playListFolderDialog.dismiss();

                    //Set playlist name array list.
                    List<PlayListNameModel> playListNameList = AudioPlayerUtils.getPlayListNameList();
                    PlayListNameModel playListNameModel = new PlayListNameModel(playListId, mPlayListName);
                    // Appends to the list returned by getPlayListNameList, then adds the matching
                    // row, so both reflect the new playlist without a reload.
                    playListNameList.add(playListNameModel);

                    addedPlayListRow(playListNameModel);
                }
                else
                {
                    playListFolderDialog.dismiss();
                    //Already exists
                    AudioPlayerUtils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.playlist_exists_message));
                }
            }
        });

        playListFolderDialog.show();
    }

    /**
     * Update playlist name as per user input.
     * @param playListNameModel Object of playlist name model.
     * @param mPlayListLL Object of update layout.
     */
    private void updatePlayListFolderDialog(final PlayListNameModel playListNameModel, final LinearLayout mPlayListLL)
    {
        // Reuses the create dialog's layout, then relabels the title and Save button for renaming.
        final Dialog playListFolderDialog = new Dialog(getActivity());
        playListFolderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playListFolderDialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        playListFolderDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playListFolderDialog.setCanceledOnTouchOutside(false);
        playListFolderDialog.show();

        TextView titleTV = (TextView) playListFolderDialog.findViewById(R.id.title_textview);
        titleTV.setText(getResources().getString(R.string.update_playlist));

        final EditText folderNameET = (EditText) playListFolderDialog.findViewById(R.id.folder_name_edittext);

        // Prefills the current name and puts the cursor at its end. For example, "Rock" gives
        // selection index 4.
        if(playListNameModel!=null) {
            folderNameET.setText(playListNameModel.getPlaylistName());
            folderNameET.setSelection(playListNameModel.getPlaylistName().length());
        }

        Button saveBT = (Button) playListFolderDialog.findViewById(R.id.save_button);
        saveBT.setText(getResources().getString(R.string.update));

        Button cancelBT = (Button) playListFolderDialog.findViewById(R.id.cancel_button);

        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playListFolderDialog.dismiss();
            }
        });

        saveBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mPlayListName = folderNameET.getText().toString();

                // The id is turned into a string by concatenation, so id 7 is passed as "7". A
                // result above zero means the row was updated. Anything else is reported as a
                // duplicate name.
                long RESULT = DBUtils.updatePlayListName(playListNameModel.getPlaylistId()+"", getActivity(), mPlayListName);

                if(RESULT>0)
                {
                    playListFolderDialog.dismiss();

                    if(mPlayListLL!=null)
                    {
                        // Finds the text view inside the passed row, not in the whole fragment, so
                        // only the edited playlist's label changes.
                        TextView playListNameTV = (TextView) mPlayListLL.findViewById(R.id.playlist_name_textview);
                        playListNameTV.setText(mPlayListName);
                    }
                }
                else
                {
                    playListFolderDialog.dismiss();
                    //Already exists
                    AudioPlayerUtils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.playlist_exists_message));
                }
            }
        });

        playListFolderDialog.show();
    }

    /**
     * Asks for confirmation, with the playlist's name filled into the message, before removing the
     * playlist and its songs.
     */
    private void showDeleteDialog(final PlayListNameModel playListNameModel, final LinearLayout mPlayListLL)
    {
        final Dialog mAlertDialog = new Dialog(getActivity());
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.setContentView(R.layout.custom_option_alert_dialog);
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();

        TextView alertMessageTV = (TextView) mAlertDialog.findViewById(R.id.alert_message_textview);
        alertMessageTV.setText(getResources().getString(R.string.playlist_delete_message, playListNameModel.getPlaylistName()));

        Button okBT = (Button) mAlertDialog.findViewById(R.id.yes_button);
        Button cancelBT = (Button) mAlertDialog.findViewById(R.id.no_button);

        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });

        okBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If this reports no deleted rows, nothing else happens and the dialog stays open.
                long RESULT = DBUtils.deletePlayListName(playListNameModel.getPlaylistId()+"", getActivity());

                if(RESULT>0)
                {
                    mAlertDialog.dismiss();
                    // The parameter mPlayListLL is the row and shadows the field, so
                    // PlayListFragment.this is needed to reach the row container.
                    PlayListFragment.this.mPlayListLL.removeView(mPlayListLL);

                    // Songs are deleted only after the name row is gone. The cached map entry is
                    // dropped only when at least one song row was deleted, so an empty playlist
                    // leaves the map untouched.
                    long DELETE_SONG_RESULT = DBUtils.deletePlayListAllSong(playListNameModel.getPlaylistId()+"", getActivity());
                    if(DELETE_SONG_RESULT>0)
                    {
                        //Removing playlist key in song detail model list
                        Map<Integer, List<SongDetailModel>> songDetailModelMap = AudioPlayerUtils.getPlayListSongMap();

                        if(songDetailModelMap!=null)
                        {
                            // The song map is keyed by playlist id, so this drops the cached songs
                            // for the removed playlist.
                            songDetailModelMap.remove(playListNameModel.getPlaylistId());
                        }
                    }
                }
            }
        });

    }
}
