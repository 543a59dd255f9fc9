/*
 * Lists the user's favorite songs, titles the screen with their count, and starts playback of a
 * tapped row. initControl reads the favorite list from AudioPlayerUtils and, if it exists, binds
 * it to a SongListAdapter kept in a static field and wires the same tap-to-play steps as the other
 * song lists. onResume reloads the list when it is missing or empty, refreshes the adapter, and
 * reruns initControl on a view that never got one. updateAdapter and getSongAdapter give other
 * code the last adapter built.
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

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.adapter.SongListAdapter;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

public class FavoriteSongFragment extends Fragment {

	private static SongListAdapter sSongListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_all_song,
				container, false);
		initControl(fragmentView);
		return fragmentView;
	}

	// Init the UI Components function
	private void initControl(View fragmentView) {
		HomeActivity.setMenuIconVisibility(true);
		AudioPlayerUtils.setPageCount(true);
		final Context context = getActivity().getApplicationContext();
		final ListView songListView = (ListView) fragmentView
				.findViewById(R.id.song_listview);

		// A null list leaves the screen empty and titles it with a count of 0 until onResume.
		final List<SongDetailModel> favoriteList = AudioPlayerUtils
				.getFavoriteSongList();

		if (favoriteList != null) {
			// The count is formatted into the favorite string resource, so 5 favorites give that
			// string with 5 in it.
			HomeActivity.setPageTitle(getResources().getString(R.string.favorite, favoriteList.size()));
			// Passes the tag "DeleteFavorite" and false, where the artist and folder song lists
			// pass null and true.
			sSongListAdapter = new SongListAdapter(favoriteList, context,
					getActivity(), "DeleteFavorite", false);
			songListView.setAdapter(sSongListAdapter);
			songListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Stored before the service is started or signalled so the tapped list
							// and index are already set; tapping the first row stores index 0.
							PlayerConstants.LAST_SELECTED_LIST = favoriteList;
							PlayerConstants.SONG_PAUSED = false;
							PlayerConstants.SONG_NUMBER = position;
							PlayerConstants.SONG_FROM_USER = true;

							// The service is started if not running or if it has no handler;
							// otherwise the handler gets an empty message.
							if (!AudioPlayerUtils.isServiceRunning(
									MusicService.class.getName(), context)) {
								Intent objIntent = new Intent(context,
										MusicService.class);
								context.startService(objIntent);
							} else {
								if (PlayerConstants.SONG_CHANGE_HANDLER == null) {
									Intent objIntent = new Intent(context,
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
										Intent objIntent = new Intent(context,
												MusicService.class);
										context.startService(objIntent);
									}
								}
							}
							HomeActivity.updateUI();
							HomeActivity.changeButton();
						}
					});
		} else {
			HomeActivity.setPageTitle(getResources().getString(R.string.favorite, 0));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// An empty list counts as not loaded, so coming back to this screen with 0 favorites
		// reloads from the activity each time.
		if (AudioPlayerUtils.getFavoriteSongList() == null
				|| AudioPlayerUtils.getFavoriteSongList().size() == 0) {
			AudioPlayerUtils.setFavoriteSongList(getActivity());
			// This refreshes only an adapter built earlier; a first bind is left to the check
			// below.
			updateAdapter();
		}
		// A view made while the list was null got no adapter; it gets one on the loaded list.
		if (((ListView) getView().findViewById(R.id.song_listview)).getAdapter() == null) {
			initControl(getView());
		}
	}

	public static void updateAdapter() {
		// Null before any view has bound a list, so the call is skipped.
		if (sSongListAdapter != null) {
			sSongListAdapter.notifyDataSetChanged();
		}
	}

	public static SongListAdapter getSongAdapter() {
		return sSongListAdapter;
	}

}
