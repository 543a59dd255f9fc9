package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the player the YouTube Android Player API hands out (a renderer of another app): it
 * plays nothing but keeps the video it was asked to cue or load, whether it is playing, and its
 * style. getLastPlayer() gives the player most recently handed out, for a caller that never sees
 * it (e.g. a test).
 */
public class StandInYouTubePlayer implements YouTubePlayer {

	private static StandInYouTubePlayer sLastPlayer;

	private String mVideoId;
	private boolean mPlaying;
	private PlayerStyle mPlayerStyle = PlayerStyle.DEFAULT;

	/**
	 * Once the fragment's view exists (the fragment is added and shown), hands a new player to the
	 * listener as a successful, fresh (not restored) initialization. Returns the listener still
	 * waiting for its player: null once answered.
	 */
	static OnInitializedListener initializeOnceShown(Provider provider, View fragmentView,
			OnInitializedListener listener) {
		if (fragmentView == null || listener == null) {
			return listener;
		}
		sLastPlayer = new StandInYouTubePlayer();
		listener.onInitializationSuccess(provider, sLastPlayer, false);
		return null;
	}

	/** The player fragments' view: a plain black frame. */
	static View newPlayerView(Context context) {
		FrameLayout playerView = new FrameLayout(context);
		playerView.setBackgroundColor(Color.BLACK);
		return playerView;
	}

	public static StandInYouTubePlayer getLastPlayer() {
		return sLastPlayer;
	}

	@Override
	public void loadVideo(String videoId) {
		mVideoId = videoId;
		mPlaying = videoId != null;
	}

	@Override
	public void cueVideo(String videoId) {
		mVideoId = videoId;
		mPlaying = false;
	}

	@Override
	public void play() {
		mPlaying = mVideoId != null;
	}

	@Override
	public void setPlayerStyle(PlayerStyle style) {
		mPlayerStyle = style;
	}

	/** The video last loaded or cued; null when none. */
	public String getVideoId() {
		return mVideoId;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public PlayerStyle getPlayerStyle() {
		return mPlayerStyle;
	}
}
