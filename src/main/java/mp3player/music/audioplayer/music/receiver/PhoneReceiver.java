/*
 * Reacts to the incoming SMS broadcast by pausing playback and resuming it five seconds later. The
 * pause happens only when the player state is already PAUSE_BY_SYSTEM and the music service is
 * running. The delayed runnable resumes only if the state is still PAUSE_BY_SYSTEM at that moment,
 * so a user pause in the meantime leaves playback stopped.
 */
package mp3player.music.audioplayer.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import mp3player.music.audioplayer.music.control.Controls;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

public class PhoneReceiver extends BroadcastReceiver {

	/**
	 * A constant string which indicates an incoming SMS
	 */
	private final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private Context mContext = null;

	/**
	 * Receiver when an SMS is received
	 */
	@Override
	public void onReceive(Context mContext, Intent mIntent) {

		AudioPlayerUtils.v("CallReceiver.OnReceive Called");

		// Kept in a field so the delayed runnable can reach the context after onReceive has
		// returned.
		this.mContext = mContext;

		// Check the receiver is calling for an incoming SMS
		if (mIntent.getAction().equals(ACTION)) {

			if (MusicService.sPlayerState == MusicService.PLAYER_STATE.PAUSE_BY_SYSTEM
					&& AudioPlayerUtils.isServiceRunning(
							MusicService.class.getName(), this.mContext)) {
				Controls.pauseControl(this.mContext);
				(new Handler()).postDelayed(new Runnable() {

					@Override
					public void run() {

						if (MusicService.sPlayerState == MusicService.PLAYER_STATE.PAUSE_BY_SYSTEM) {
							Controls.playControl(PhoneReceiver.this.mContext);
						}
					}
				}, 5000);

			}
		}
	}
}
