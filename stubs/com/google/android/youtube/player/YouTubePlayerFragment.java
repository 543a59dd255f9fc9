package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerFragment (a framework Fragment showing
 * the player): its view is a plain black frame, and initialize() at once reports success with a
 * StandInYouTubePlayer.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		StandInYouTubePlayer.initialize(this, listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout playerView = new FrameLayout(inflater.getContext());
		playerView.setBackgroundColor(Color.BLACK);
		return playerView;
	}
}
