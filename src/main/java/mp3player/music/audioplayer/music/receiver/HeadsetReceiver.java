package mp3player.music.audioplayer.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mp3player.music.audioplayer.music.control.Controls;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

public class HeadsetReceiver extends BroadcastReceiver {

	/**
	 * Receiver when the headset is plugged or unplugged
	 */
	@Override
	public void onReceive(Context mContext, Intent mIntent) {

		AudioPlayerUtils.v("HeadsetBroadcastReceiver.onReceive : "
				+ mIntent.getAction());
		// Check the receiver is calling for headset
		if (mIntent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

			// Check the state of headset plug
			int mState = mIntent.getIntExtra("state", -1);
			// A missing "state" extra reads as -1 and falls to the default branch, like any other
			// unknown value. Unplugging does nothing here.
			switch (mState) {
			case 0:
				// Headset is disconnected
				break;
			case 1:
				// Headset is connected
				boolean mIsServiceRunning = AudioPlayerUtils
						.isServiceRunning(MusicService.class.getName(),
								mContext);

				if (mIsServiceRunning) {
					// Only a pause made by the system is undone on plugging in, so a song the user
					// paused stays paused.
					if (MusicService.sPlayerState == MusicService.PLAYER_STATE.PAUSE_BY_SYSTEM) {
						Controls.playControl(mContext);
					}
				}

				break;
			default:
				// Undefined state
				break;
			}
		}
	}
}
