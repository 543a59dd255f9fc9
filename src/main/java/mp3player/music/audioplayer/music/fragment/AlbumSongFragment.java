/*
 * Lists the songs of the album named in the fragment arguments under KeyUtils.SELECTED_ALBUM, and
 * starts playback when a row is tapped. The songs come from the album map in AudioPlayerUtils. A
 * tap writes the list and position into shared PlayerConstants fields, then starts MusicService,
 * restarts it, or posts an empty message to SONG_CHANGE_HANDLER. The adapter is held statically so
 * updateAdapter can refresh rows from outside the fragment.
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
import java.util.Map;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.adapter.SongListAdapter;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

/*
 * display song in the list according to Album
 */
public class AlbumSongFragment extends Fragment {

    /**
     * Static and replaced on each view creation; it stays null if no album list was found.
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
        final Context context = getActivity().getApplicationContext();
        ListView sListView = (ListView) sRootView.findViewById(R.id.song_listview);
        // Get song list from from audioplauerutils
        Bundle sBundle = getArguments();
        // Without arguments the list stays empty; the title is set from the album name before that
        // name is checked for null.
        if (sBundle != null) {
            String sSelectedAlbum = sBundle.getString(KeyUtils.SELECTED_ALBUM);
            HomeActivity.setPageTitle(sSelectedAlbum);
            if (sSelectedAlbum != null) {
                Map<String, List<SongDetailModel>> sMapList = AudioPlayerUtils.getSongByAlbumMap();
                if (sMapList != null) {
                    // A name missing from the map gives null, which leaves the list without an
                    // adapter or click listener.
                    final List<SongDetailModel> albumList = sMapList.get(sSelectedAlbum);
                    if (albumList != null) {
                        // If song list length is not null set
                        // adapter to list
                        sSongListAdapter = new SongListAdapter(albumList, context, getActivity(), null, true);
                        sListView.setAdapter(sSongListAdapter);

                        sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                                // Neither the intent nor the message carries any data, so these
                                // shared fields are the only way the tapped song reaches the
                                // service; they must be written before either is sent.
                                PlayerConstants.LAST_SELECTED_LIST = albumList;
                                PlayerConstants.SONG_PAUSED = false;
                                PlayerConstants.SONG_FROM_USER = true;
                                // The row position indexes albumList directly, since the adapter
                                // was built on that same list.
                                PlayerConstants.SONG_NUMBER = position;
                                boolean isServiceRunning = AudioPlayerUtils.isServiceRunning(MusicService.class.getName(), context);
                                if (!isServiceRunning) {
                                    Intent sIntent = new Intent(context, MusicService.class);
                                    context.startService(sIntent);
                                } else {
                                    // A running service with no handler is stopped and started
                                    // again, so it starts over with the fields just set.
                                    if (PlayerConstants.SONG_CHANGE_HANDLER == null) {
                                        Intent sIntent = new Intent(context, MusicService.class);
                                        context.stopService(sIntent);
                                        context.startService(sIntent);
                                    } else {
                                        // The empty message only signals a change; the handler
                                        // side has to read SONG_NUMBER and LAST_SELECTED_LIST
                                        // itself.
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
                                // Runs after every path, so the home screen is refreshed even
                                // while the service is still starting.
                                HomeActivity.updateUI();
                                HomeActivity.changeButton();
                            }

                        });

                    }
                }
            }
        }
    }

    /**
     * Does nothing until an adapter exists.
     */
    public static void updateAdapter() {
        if (sSongListAdapter != null) {
            sSongListAdapter.notifyDataSetChanged();
        }
    }

    public static SongListAdapter getSongAdapter() {
        return sSongListAdapter;
    }
}
