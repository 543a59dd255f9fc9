/*
 * Lists the songs of the playlist chosen on the playlist screen, reusing the all-songs layout. It
 * reads the chosen id from PlayerConstants.SELECTED_PLAYLIST_ID and looks up that playlist's songs
 * in the map from AudioPlayerUtils. Tapping a song writes the list, index and play flags into
 * PlayerConstants, then starts, restarts or signals MusicService, which picks up those values. The
 * adapter lives in a static field so updateAdapter can refresh the most recently built list
 * without a fragment instance.
 */
package mp3player.music.audioplayer.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.adapter.SongListAdapter;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

public class PlayListSongFragment extends Fragment {

    /**
     * Static, so it outlives each view. If a later view finds no songs, this still holds the
     * previous view's adapter.
     */
    private static SongListAdapter mSongListAdapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

        //Using all_song layout for playlist
        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);

        initControl(rootView);
        return rootView;
    }

    private void initControl(View view)
    {
        HomeActivity.setMenuIconVisibility(true);
        AudioPlayerUtils.setPageCount(true);
        HomeActivity.setPageTitle(getActivity().getResources().getString(R.string.playlist));

        final Context mContext = getActivity().getApplicationContext();

        ListView songListView = (ListView) view.findViewById(R.id.song_listview);

        //Getting selected playlist id
        int selectedPlaylist = PlayerConstants.SELECTED_PLAYLIST_ID;

        // An id of zero or below, a missing or empty map, or an empty song list all leave the list
        // view with no adapter and no click listener.
        if(selectedPlaylist>0)
        {
            Map<Integer, List<SongDetailModel>> playlistSongMap = AudioPlayerUtils.getPlayListSongMap();

            if(playlistSongMap!=null && playlistSongMap.size()>0)
            {
                final List<SongDetailModel> songList = playlistSongMap.get(selectedPlaylist);

                if(songList!=null && songList.size()>0)
                {
                    // Recorded when the view is built, before any song is tapped, so other code
                    // can see which playlist is on screen.
                    PlayerConstants.CURRENT_PLAYLIST_LIST = songList;

                    mSongListAdapter = new SongListAdapter(songList, mContext, getActivity(), "DeletePlaylist", false);
                    songListView.setAdapter(mSongListAdapter);

                    songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view, int selectedSongIndex, long arg3) {

                            //Setting list for current song
                            PlayerConstants.LAST_SELECTED_LIST = songList;

                            //start the main service (start new song)
                            PlayerConstants.SONG_PAUSED = false;
                            PlayerConstants.SONG_FROM_USER = true;
                            // The tapped row position indexes the same songList just stored as
                            // LAST_SELECTED_LIST. For example, the third row gives SONG_NUMBER 2.
                            PlayerConstants.SONG_NUMBER = selectedSongIndex;

                            // Every global above is set before the service is touched, because the
                            // service acts on them. The service is started if it is not running. A
                            // running service with no handler, or whose handler yields no message,
                            // is stopped and started again. Otherwise a blank message on the
                            // handler tells it to switch songs.
                            if(!AudioPlayerUtils.isServiceRunning(MusicService.class.getName(), mContext))
                            {
                                Intent mServiceIntent = new Intent(mContext, MusicService.class);
                                mContext.startService(mServiceIntent);
                            }
                            else
                            {
                                if(PlayerConstants.SONG_CHANGE_HANDLER==null)
                                {
                                    //Handler is null
                                    Intent mServiceIntent = new Intent(mContext, MusicService.class);
                                    mContext.stopService(mServiceIntent);
                                    mContext.startService(mServiceIntent);
                                }
                                else
                                {
                                    Message mMessage = PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage();

                                    if(mMessage!=null)
                                    {
                                        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(mMessage);
                                    }
                                    else
                                    {
                                        Intent mServiceIntent = new Intent(mContext, MusicService.class);
                                        mContext.stopService(mServiceIntent);
                                        mContext.startService(mServiceIntent);
                                    }
                                }
                            }

                            //Set the currently playing song image as per selection
                            HomeActivity.updateUI();
                            // Runs after the service has been started or signalled, on every path.
                            HomeActivity.changeButton();
                        }
                    });

                }
            }
        }
    }

    public static void updateAdapter()
    {
        if(mSongListAdapter!=null)
        {
            mSongListAdapter.notifyDataSetChanged();
        }
    }
}
