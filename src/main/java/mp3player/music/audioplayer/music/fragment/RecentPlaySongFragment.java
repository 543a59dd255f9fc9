/*
 * Shows the recently played songs from AudioPlayerUtils.getRecentSongList, with their count in the
 * page title, reusing the all-songs layout. Tapping a song follows the same sequence as the
 * playlist screen: it writes list, index and flags into PlayerConstants, then starts, restarts or
 * signals MusicService. onResume loads the recent list when it is null or empty, then builds the
 * list if the current view has no adapter yet. The adapter is kept in a static field so other
 * classes can refresh or fetch it.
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

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.adapter.SongListAdapter;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

public class RecentPlaySongFragment extends Fragment {

    /**
     * Static adapter of the last view built with a non-null list. It is reached through
     * updateAdapter and getSongAdapter.
     */
    private static SongListAdapter mSongListAdapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

        //Using all_song layout for recent play
        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);

        initControl(rootView);
        return rootView;
    }

    private void initControl(View view)
    {
        HomeActivity.setMenuIconVisibility(true);
        AudioPlayerUtils.setPageCount(true);

        final Context mContext = getActivity().getApplicationContext();

        ListView songListView = (ListView) view.findViewById(R.id.song_listview);

        // The title count comes from this list's size. For example, 12 songs format the
        // recent_play string with 12. An empty but non-null list still gets an adapter, showing a
        // count of 0.
        final List<SongDetailModel> songList = AudioPlayerUtils.getRecentSongList();

        if(songList!=null)
        {
            //Set title according to size
            HomeActivity.setPageTitle(getResources().getString(R.string.recent_play, songList.size()));

            // Passes null where the playlist screen passes a tag string, so the adapter gets no
            // such tag for recent songs.
            mSongListAdapter = new SongListAdapter(songList, mContext, getActivity(), null, false);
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
                    // LAST_SELECTED_LIST. For example, the first row gives SONG_NUMBER 0.
                    PlayerConstants.SONG_NUMBER = selectedSongIndex;

                    // The service is started if not running. It is restarted if its handler is
                    // null or yields no message. Otherwise a blank message tells it to switch
                    // songs. All globals above must be set first.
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
                    // Runs after the service step on every path, so the play controls reflect the
                    // new song.
                    HomeActivity.changeButton();
                }
            });
        }
        else {
            // A null list shows the title with a count of 0, and no adapter or click listener is
            // set until onResume.
            HomeActivity.setPageTitle(getResources().getString(R.string.recent_play, 0));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when nothing is loaded, then refreshes whatever adapter the static field
        // already holds.
        if(AudioPlayerUtils.getRecentSongList()==null || AudioPlayerUtils.getRecentSongList().size()==0)
        {
            AudioPlayerUtils.setRecentSongList(getActivity());
            updateAdapter();
        }
        // A view made while the list was null got no adapter; it gets one on the loaded list.
        if(((ListView) getView().findViewById(R.id.song_listview)).getAdapter()==null)
        {
            // Reruns the whole setup, including the title and header calls, on the list that is
            // loaded now.
            initControl(getView());
        }
    }

    public static void updateAdapter()
    {
        if(mSongListAdapter!=null)
        {
            mSongListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the last adapter built, or null if no view has built one yet.
     */
    public static SongListAdapter getSongAdapter()
    {
        return mSongListAdapter;
    }
}
