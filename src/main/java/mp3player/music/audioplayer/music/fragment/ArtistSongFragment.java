/*
 * Shows the songs of one artist, chosen by a name passed in the fragment arguments, and starts
 * playback when a row is tapped. initControl looks the name up in the artist-to-songs map from
 * AudioPlayerUtils and binds that list to a SongListAdapter. A tap stores the list and index in
 * PlayerConstants, then starts MusicService or signals its song-change handler, and asks
 * HomeActivity to refresh. The adapter sits in a static field so that updateAdapter and
 * getSongAdapter can reach it without a fragment instance.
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

public class ArtistSongFragment extends Fragment {

	/**
	 * Static, so it holds the adapter of the most recently built view of this class; it is null
	 * until a view finds a song list.
	 */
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
		// This generic title is overwritten with the artist name below whenever arguments exist,
		// even when that name is null.
		HomeActivity.setPageTitle(getActivity().getResources().getString(
				R.string.artist));
		final Context context = getActivity().getApplicationContext();
		final ListView songListView = (ListView) fragmentView
				.findViewById(R.id.song_listview);

		Bundle data = getArguments();

		if (data != null) {
			String selectedArtist = data.getString(KeyUtils.SELECTED_ARTIST);
			HomeActivity.setPageTitle(selectedArtist);
			if (selectedArtist != null) {

				Map<String, List<SongDetailModel>> tempArtistMap = AudioPlayerUtils
						.getSongByArtistMap();
				if (tempArtistMap != null) {
					final List<SongDetailModel> artistList = tempArtistMap
							.get(selectedArtist);
					// A missing bundle, name, map or map entry leaves the list with no adapter and
					// no tap handling, so the screen stays empty.
					if (artistList != null) {
						sSongListAdapter = new SongListAdapter(artistList,
								context, getActivity(), null, true);
						songListView.setAdapter(sSongListAdapter);
						songListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										// These are set before the service is started or
										// signalled, so the choice is already in place: tapping
										// row 3 stores this artist's list with index 3, its fourth
										// song.
										PlayerConstants.LAST_SELECTED_LIST = artistList;
										PlayerConstants.SONG_PAUSED = false;
										PlayerConstants.SONG_FROM_USER = true;
										PlayerConstants.SONG_NUMBER = position;

										// Three routes: with no running service it is started;
										// with no handler it is started again; otherwise an empty
										// message goes to the handler, or the service is started
										// if none is obtained.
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
												context.startService(objIntent);
											} else {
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
													context.startService(objIntent);
												}
											}
										}

										// Runs after whichever route was taken.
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
		// Before any view has bound a list this does nothing.
		if (sSongListAdapter != null) {
			sSongListAdapter.notifyDataSetChanged();
		}
	}

	public static SongListAdapter getSongAdapter() {
		return sSongListAdapter;
	}

}
