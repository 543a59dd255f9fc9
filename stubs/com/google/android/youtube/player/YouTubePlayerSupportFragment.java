package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (a support-library
 * Fragment showing the player): initialize() at once reports success with a
 * StandInYouTubePlayer, whether or not the fragment has been added anywhere.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	public static YouTubePlayerSupportFragment newInstance() {
		return new YouTubePlayerSupportFragment();
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		StandInYouTubePlayer.initialize(this, listener);
	}
}
