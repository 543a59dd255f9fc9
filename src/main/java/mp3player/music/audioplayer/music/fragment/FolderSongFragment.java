/*
 * Shows the songs of one folder, chosen by the key passed in the fragment arguments, and starts
 * playback of a tapped row. initControl looks the key up in the same folder-to-songs map the
 * folder screen lists and binds the songs to a SongListAdapter held in a static field. A tap
 * stores the list and index in PlayerConstants, then starts, restarts or signals MusicService and
 * asks HomeActivity to refresh. updateAdapter lets other code refresh the last adapter built.
 */
package mp3player.music.audioplayer.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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

public class FolderSongFragment extends Fragment {

	private static SongListAdapter sSongListAdapter;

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
		final Context context = getActivity().getApplicationContext();
		final ListView songListView = (ListView) fragmentView
				.findViewById(R.id.song_listview);

		Bundle data = getArguments();

		if (data != null) {
			String selectedFolder = data.getString(KeyUtils.SELECTED_FOLDER);
			// The title is the folder key itself and is set before the null check, so a bundle
			// without the key passes null.
			HomeActivity.setPageTitle(selectedFolder);
			if (selectedFolder != null) {

				Map<String, List<SongDetailModel>> tempFolderMap = AudioPlayerUtils
						.getSongByFolderMap();
				if (tempFolderMap != null) {
					final List<SongDetailModel> folderList = tempFolderMap
							.get(selectedFolder);
					// Any missing piece, whether arguments, key, map or entry, leaves the list
					// without adapter or tap handling.
					if (folderList != null) {
						sSongListAdapter = new SongListAdapter(folderList,
								context, getActivity(), null, true);
						songListView.setAdapter(sSongListAdapter);
						songListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										// Set before the service calls so the chosen list and
										// index are in place; row 0 selects this folder's first
										// song.
										PlayerConstants.LAST_SELECTED_LIST = folderList;
										PlayerConstants.SONG_PAUSED = false;
										PlayerConstants.SONG_FROM_USER = true;
										PlayerConstants.SONG_NUMBER = position;

										if (!AudioPlayerUtils.isServiceRunning(
												MusicService.class.getName(),
												context)) {
											Intent objIntent = new Intent(
													context, MusicService.class);
											context.startService(objIntent);
										} else {
											if (PlayerConstants.SONG_CHANGE_HANDLER == null) {
												Intent objIntent = new Intent(
														context,
														MusicService.class);
												// On this route the service is stopped and then
												// started with the same intent; the plain start
												// above is used only when no service is running.
												context.stopService(objIntent);
												context.startService(objIntent);
											} else {
												// When the handler exists and yields a message, an
												// empty message is sent and the service is not
												// started or stopped.
												if (PlayerConstants.SONG_CHANGE_HANDLER
														.obtainMessage() != null) {
													Message msg = PlayerConstants.SONG_CHANGE_HANDLER
															.obtainMessage();
													PlayerConstants.SONG_CHANGE_HANDLER
															.sendMessage(msg);

												} else {
													Intent objIntent = new Intent(
															context,
															MusicService.class);
													context.stopService(objIntent);
													context.startService(objIntent);
												}
											}
										}

										HomeActivity.updateUI();
										HomeActivity.changeButton();
									}
								});

					}
				}
			}
		}

	}

	public static void updateAdapter() {
		// Null before any view has bound a folder's songs, so nothing is refreshed.
		if (sSongListAdapter != null) {
			sSongListAdapter.notifyDataSetChanged();
		}
	}

}
