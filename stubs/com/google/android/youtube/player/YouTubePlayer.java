package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer (the player handed out once a
 * Provider is initialized), reduced to the members the app calls. The stand-in implementation is
 * StandInYouTubePlayer, which records what it is asked to cue, load and play instead of rendering
 * video.
 */
public interface YouTubePlayer {

	/** Styles of the player's controls. */
	enum PlayerStyle {
		DEFAULT
	}

	/** Something that can be initialized into a player: the player fragments. */
	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	/** Told the outcome of Provider.initialize. */
	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	/** Loads the video and starts playing it. */
	void loadVideo(String videoId);

	/** Loads the video without playing it. */
	void cueVideo(String videoId);

	/** Plays what is loaded or cued. */
	void play();

	void setPlayerStyle(PlayerStyle style);
}
