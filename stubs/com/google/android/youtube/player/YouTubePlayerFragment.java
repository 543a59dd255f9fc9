package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerFragment (a framework Fragment showing
 * the player): its view is a plain black frame, and initialize() reports success with a
 * StandInYouTubePlayer once the fragment is added and its view created, at once if it already is.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

	private YouTubePlayer.OnInitializedListener mWaitingListener;

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		mWaitingListener = StandInYouTubePlayer.initializeOnceShown(this, getView(), listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return StandInYouTubePlayer.newPlayerView(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWaitingListener = StandInYouTubePlayer.initializeOnceShown(this, view, mWaitingListener);
	}
}
