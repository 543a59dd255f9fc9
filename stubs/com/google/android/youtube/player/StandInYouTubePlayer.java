package com.google.android.youtube.player;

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

	/** Hands a new player to the listener as a successful, fresh (not restored) initialization. */
	static void initialize(Provider provider, OnInitializedListener listener) {
		sLastPlayer = new StandInYouTubePlayer();
		listener.onInitializationSuccess(provider, sLastPlayer, false);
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
	public void cuePlaylist(String playlistId) {
		mVideoId = playlistId;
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

	/** The video (or playlist) last loaded or cued; null when none. */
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
