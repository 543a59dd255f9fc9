/*
 * Lists every song in the library and plays the tapped one. The list from
 * AudioPlayerUtils.getSongList feeds both the page title count and a SongListAdapter. A tap makes
 * that whole list the shared playback list in PlayerConstants, with the tapped row as SONG_NUMBER.
 * It then starts MusicService, restarts it, or signals SONG_CHANGE_HANDLER. The adapter is static
 * so updateAdapter and getSongAdapter can reach it from other screens.
 */
package mp3player.music.audioplayer.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/*
 * display song in the list
 */
public class AllSongFragment extends Fragment {

    /**
     * Shared across instances; it stays null if the list was null or empty when the view was
     * built.
     */
    private static SongListAdapter sSongListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View sRootView = inflater.inflate(R.layout.fragment_all_song, container,
                false);
        initControl(sRootView);
        return sRootView;
    }

    /* Set all control when fragment is created first time */
    private void initControl(View sRootView) {
        HomeActivity.setMenuIconVisibility(true);
        AudioPlayerUtils.setPageCount(true);
        // A null list shows a count of zero in the title.
        if (AudioPlayerUtils.getSongList() != null) {
            int sAllsongCount = AudioPlayerUtils.getSongList().size();
            HomeActivity.setPageTitle(getResources().getString(R.string.all_song, sAllsongCount));
        } else {
            HomeActivity.setPageTitle(getResources().getString(R.string.all_song, 0));
        }
        final Context context = getActivity().getApplicationContext();
        ListView sListView = (ListView) sRootView.findViewById(R.id.song_listview);
        // Get song list from from audioplauerutils
        final List<SongDetailModel> songList = AudioPlayerUtils.getSongList();
        // With a null or empty list no adapter is set, though the click listener below is still
        // attached.
        if (songList != null && songList.size() > 0) {
            // If song list length is not null set
            // adapter to list
            sSongListAdapter = new SongListAdapter(songList, context, getActivity(), null, true);
            sListView.setAdapter(sSongListAdapter);
        }
        // on Song item click set that song for playing

        sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {

                // Play selected song from the list
                PlayerConstants.LAST_SELECTED_LIST = songList;
                PlayerConstants.SONG_PAUSED = false;
                // The row position indexes songList directly, since the adapter wraps the same
                // list.
                PlayerConstants.SONG_NUMBER = position;
                PlayerConstants.SONG_FROM_USER = true;
                AudioPlayerUtils.v(
                        "Song Position : " + PlayerConstants.SONG_NUMBER);
                AudioPlayerUtils.v("Song Paused : " + PlayerConstants.SONG_PAUSED);
                AudioPlayerUtils
                        .v("Song List Size : " + PlayerConstants.LAST_SELECTED_LIST.size());
                boolean sIsServiceRunning = AudioPlayerUtils.isServiceRunning(MusicService.class.getName(),
                        context);
                // If the service is not running, starting it is enough, because no data is passed
                // and the shared fields already hold the choice.
                if (!sIsServiceRunning) {
                    Intent sIntent = new Intent(context, MusicService.class);
                    context.startService(sIntent);
                } else {
                    // A running service with no handler is stopped and started again to pick up
                    // the new selection.
                    if (PlayerConstants.SONG_CHANGE_HANDLER == null) {
                        Intent sIntent = new Intent(context, MusicService.class);
                        context.stopService(sIntent);
                        context.startService(sIntent);
                    } else {
                        // The empty message carries no song data; the handler side must read
                        // SONG_NUMBER itself.
                        if ((PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage()) != null) {
                            PlayerConstants.SONG_CHANGE_HANDLER
                                    .sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                                            .obtainMessage());
                        } else {
                            Intent sIntent = new Intent(context, MusicService.class);
                            context.stopService(sIntent);
                            context.startService(sIntent);
                        }
                    }
                }
                // Runs on every path, including while the service is still starting.
                HomeActivity.updateUI();
                HomeActivity.changeButton();
            }

        });

    }

    public static void updateAdapter() {
        if (sSongListAdapter != null) {
            sSongListAdapter.notifyDataSetChanged();
        }
    }

    public static SongListAdapter getSongAdapter() {
        return sSongListAdapter;
    }
}
