/*
 * Brings the home screen forward when a broadcast arrives, but only while the music service is
 * running; otherwise nothing happens.
 */
package mp3player.music.audioplayer.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

public class LaunchAudioPlayerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context mContext, Intent mIntent) {
		// Check whether the service is running
		boolean mServiceRunning = AudioPlayerUtils.isServiceRunning(
				MusicService.class.getName(), mContext);

		if (mServiceRunning) {
			Intent mLaunchIntent = new Intent(mContext, HomeActivity.class);
			// NEW_TASK is needed because the start comes from a receiver context, not an activity.
			// REORDER_TO_FRONT brings an existing home activity to the top.
			mLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mContext.startActivity(mLaunchIntent);
		}
	}

}
