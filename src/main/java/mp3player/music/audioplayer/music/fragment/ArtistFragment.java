/*
 * Shows one grid cell per artist from the artist-keyed song map in AudioPlayerUtils, using the
 * same grid layout as the album screen. Each artist whose song list is non-empty is paired with
 * the album id of its first song, and the two index-aligned lists feed an ArtistGridAdapter. That
 * adapter is kept statically for getArtistGridAdapter; it stays null until a view is built with a
 * non-null map.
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
import mp3player.music.audioplayer.music.adapter.ArtistGridAdapter;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

/*
 * display song in the list according to artist
 */
public class ArtistFragment extends Fragment {

    private static ArtistGridAdapter sArtistGridAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View sRootView = inflater.inflate(R.layout.fragment_album,
                container, false);
        initControl(sRootView);
        return sRootView;
    }

    /* Set all control when fragment is created first time */
    private void initControl(View sRootView) {
        HomeActivity.setMenuIconVisibility(true);
        AudioPlayerUtils.setPageCount(true);
        // Get song list from from audioplauerutils
        TreeMap<String, List<SongDetailModel>> sSongList =  AudioPlayerUtils.getSongByArtistMap();
        // A null map gives a zero count in the title and no adapter on the grid.
        if(sSongList != null) {
            // The count covers all keys, including any with an empty song list that gets no cell.
            HomeActivity.setPageTitle(getResources().getString(R.string.artist,sSongList.size()));
            List<String> sArtistName = new ArrayList<>();
            List<Integer> sAlbumId = new ArrayList<>();
            if (sSongList != null) {
                // Keys come in TreeMap sort order; name and id are appended together so both lists
                // stay aligned by index.
                for (String sKey : sSongList.keySet()) {
                    AudioPlayerUtils.v("Key : " + sKey);
                    List<SongDetailModel> sTempList = sSongList
                            .get(sKey);
                    if (sTempList != null && sTempList.size() > 0) {
                        // An artist with songs on several albums still gets only the first song's
                        // album id.
                        int sCurrentAlbumId = sSongList.get(sKey)
                                .get(0).getSongAlbumId();
                        sArtistName.add(sKey);
                        sAlbumId.add(sCurrentAlbumId);
                    }
                }
            }


            GridView sGridView = (GridView) sRootView.findViewById(R.id.grid);
            sArtistGridAdapter = new ArtistGridAdapter(sArtistName,
                    sAlbumId, getActivity().getApplicationContext(), getActivity());
            sGridView.setAdapter(sArtistGridAdapter);
        }else {
            HomeActivity.setPageTitle(getResources().getString(R.string.artist,0));
        }
    }

    public static ArtistGridAdapter getArtistGridAdapter() {
        return sArtistGridAdapter;
    }

}
