/*
 * Lists the folders that hold songs, titled with their count, and opens a folder's songs when a
 * row is tapped. initControl walks the folder-to-songs map from AudioPlayerUtils in key order,
 * building three parallel lists of folder keys, directory paths and album ids for
 * FolderListAdapter. A tap takes the key at the same index and passes it under
 * KeyUtils.SELECTED_FOLDER to a new FolderSongFragment, which HomeActivity switches to.
 */
package mp3player.music.audioplayer.music.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.adapter.FolderListAdapter;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;

public class FolderFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_all_song,
				container, false);
		initControl(fragmentView);
		return fragmentView;
	}

	private void initControl(View fragmentView) {
		HomeActivity.setMenuIconVisibility(true);
		AudioPlayerUtils.setPageCount(true);
		TreeMap<String, List<SongDetailModel>> treeMap = AudioPlayerUtils
				.getSongByFolderMap();
		if (treeMap != null) {
			// The count is the map's size, so it includes any key whose song list is empty and
			// therefore gets no row.
			HomeActivity.setPageTitle(getResources().getString(
					R.string.folder, treeMap.size()));
			final List<String> folderList = new ArrayList<String>();
			List<String> folderPathList = new ArrayList<String>();
			List<Integer> albumIdList = new ArrayList<Integer>();
			if (treeMap != null) {
				for (String key : treeMap.keySet()) {
					AudioPlayerUtils.v("Key : " + key);
					// Folders with no songs are skipped, so the three lists stay the same length
					// and line up with the rows.
					if (treeMap.get(key).size() > 0) {
						// The first song stands for the folder: its file's parent directory gives
						// the path, so a song at /sdcard/Music/a.mp3 gives /sdcard/Music, and its
						// album id is passed along.
						SongDetailModel songModel = treeMap.get(key).get(0);
						folderList.add(key);
						String strFilePath = songModel.getSongUrl();
						File file = new File(strFilePath);
						File folder = new File(file.getParent());
						folderPathList.add(folder.getAbsolutePath());
						albumIdList.add(songModel.getSongAlbumId());
					}
				}
			}

			ListView listView = (ListView) fragmentView
					.findViewById(R.id.song_listview);
			listView.setAdapter(new FolderListAdapter(folderList,
					folderPathList, albumIdList,
					getActivity().getApplicationContext(), getActivity()));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// folderList lines up with the rows, so row 2 sends the third non-empty key.
					String strFolder = folderList.get(position);
					AudioPlayerUtils.v("Folder Name : " + strFolder);
					Bundle data = new Bundle();
					data.putString(KeyUtils.SELECTED_FOLDER, strFolder);
					Fragment folderSongFragment = new FolderSongFragment();
					folderSongFragment.setArguments(data);
					((HomeActivity) getActivity()).switchFragment(
							folderSongFragment, true, KeyUtils.FOLDER_SONG_FRAGMENT_TAG);

				}
			});
		} else {
			HomeActivity.setPageTitle(getResources().getString(R.string.folder,
					0));
		}

	}
}
