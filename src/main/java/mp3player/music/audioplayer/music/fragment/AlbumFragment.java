/*
 * Shows one grid cell per album, built from the album-keyed song map that AudioPlayerUtils holds.
 * initControl walks the map, keeps each key whose song list is non-empty, and pairs it with the
 * album id of that list's first song. The two lists go into an AlbumGridAdapter, which is kept in
 * a static field so other code can reach it through getAlbumGridAdapter. That field stays null
 * until a view has been created with a non-null map.
 */
package mp3player.music.audioplayer.music.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.adapter.AlbumGridAdapter;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

/*
 * display song in the list according to Album
 */
public class AlbumFragment extends Fragment {

    /**
     * Static, so it outlives this fragment instance and is replaced each time the view is created.
     */
    private static AlbumGridAdapter sAlbumGridAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View sRootView = inflater.inflate(R.layout.fragment_album, container,
                false);
        initControl(sRootView);
        return sRootView;
    }

    /* Set all control when fragment is created first time */
    private void initControl(View sRootView) {
        HomeActivity.setMenuIconVisibility(true);
        AudioPlayerUtils.setPageCount(true);
        // Get song list from from audioplauerutils
        TreeMap<String, List<SongDetailModel>> sSongList = AudioPlayerUtils.getSongByAlbumMap();
        // When the map is null the title shows a count of zero and the grid gets no adapter.
        if (sSongList != null) {
            // The count is the number of map keys, which includes any key whose song list is empty
            // and so gets no grid cell.
            HomeActivity.setPageTitle(getResources().getString(R.string.album, sSongList.size()));
            List<String> sAlbumName = new ArrayList<>();
            List<Integer> sAlbumId = new ArrayList<>();
            if (sSongList != null) {
                // A TreeMap yields keys in sorted order, so cells appear in key order; name and id
                // are appended together, so index i in both lists describes the same album.
                for (String sKey : sSongList.keySet()) {
                    AudioPlayerUtils.v("Key : " + sKey);
                    List<SongDetailModel> sTempList = sSongList.get(sKey);
                    if (sTempList != null && sTempList.size() > 0) {
                        // Only the first song's album id is used for the whole entry.
                        int sCurrentAlbumId = sSongList.get(sKey).get(0).getSongAlbumId();
                        sAlbumName.add(sKey);
                        sAlbumId.add(sCurrentAlbumId);
                    }
                }
            }

            GridView sGridView = (GridView) sRootView.findViewById(R.id.grid);
            // Both lists are passed index-aligned, so the adapter can read name and id at the same
            // position.
            sAlbumGridAdapter = new AlbumGridAdapter(sAlbumName, sAlbumId,
                    getActivity().getApplicationContext(), getActivity());
            sGridView.setAdapter(sAlbumGridAdapter);
        }else{
            HomeActivity.setPageTitle(getResources().getString(R.string.album, 0));
        }
    }

    public static AlbumGridAdapter getAlbumGridAdapter() {
        return sAlbumGridAdapter;
    }

}
