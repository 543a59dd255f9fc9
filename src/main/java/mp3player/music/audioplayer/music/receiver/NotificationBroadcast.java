/*
 * Turns media button presses and notification action broadcasts into playback commands on Controls
 * and the music service. Media button events are handled first and always return early. Only
 * key-down events count. The headset hook uses a 500 ms window to tell one press (toggle, or start
 * the service) from two (next track). The play/pause, next and previous keys act at once. Other
 * actions are matched against the KeyUtils notification constants. The delete action also wipes
 * the default preferences and stops the service.
 */
package mp3player.music.audioplayer.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.control.Controls;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

public class NotificationBroadcast extends BroadcastReceiver {

	/**
	 * Number of headset hook presses within the detection delay
	 */
	static int clickCount;

	/**
	 * Set on each media button broadcast; the delayed hook runnable reads it when it runs, not at
	 * the time of the press.
	 */
	boolean isServiceRunning;

	@Override
	public void onReceive(Context context, Intent intent) {

		AudioPlayerUtils.v("NotificationBroadcast.onReceive : "
				+ intent.getAction());
		// media click detector in lockscreen
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			isServiceRunning = AudioPlayerUtils.isServiceRunning(
					MusicService.class.getName(), context);

			if (intent != null && intent.getExtras() != null) {

				// detect down click here
				if (intent.getExtras().get(Intent.EXTRA_KEY_EVENT) != null) {
					KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
							Intent.EXTRA_KEY_EVENT);

					if (keyEvent != null) {
						int action = keyEvent.getAction();
						// Key-up events are dropped, so each physical press is counted once
						// instead of twice.
						if (action != KeyEvent.ACTION_DOWN)
							return;

						switch (keyEvent.getKeyCode()) {
						case KeyEvent.KEYCODE_HEADSETHOOK:
							if (action == KeyEvent.ACTION_DOWN) {
								// Trace: the first press makes the count 1 and schedules the
								// runnable. A second press within 500 ms makes it 2, so the
								// runnable skips to the next track. A third press in the window
								// makes it 3, which matches neither branch and is only reset to 0.
								clickCount++;
								// The Handler binds to the looper of the thread running onReceive,
								// so the runnable runs on that same thread.
								Handler handler = new Handler();
								// one press toggles playback, two presses skip to next
								Runnable runnable = new Runnable() {
									@Override
									public void run() {

										if (clickCount == 1) {

											if (isServiceRunning) {
												if (!PlayerConstants.SONG_PAUSED) {
													Controls.pauseControl(context);
												} else {
													Controls.playControl(context);
												}
											} else {
												// With no running service, the press starts playback
												// only when an activity reference exists and a list
												// was last selected; otherwise it is ignored.
												if (AudioPlayerUtils
														.getActivity() != null) {
													if (PlayerConstants.LAST_SELECTED_LIST != null) {
														Intent mIntent = new Intent(
																context,
																MusicService.class);
														context.startService(mIntent);
														PlayerConstants.SONG_PAUSED = false;
														HomeActivity
																.changeButton();
													}
												}
											}
										}

										if (clickCount == 2) {
											Controls.nextControl(context);
										}
										clickCount = 0;
									}
								};

								// Only the first press schedules the check; later presses inside
								// the window only raise the count.
								if (clickCount == 1) {
									handler.postDelayed(runnable, 500);
								}
							}

							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							if (isServiceRunning) {
								if (!PlayerConstants.SONG_PAUSED) {
									// Marked as a user pause, so HeadsetReceiver, which resumes
									// only on PAUSE_BY_SYSTEM, will not restart it when a headset
									// is plugged in.
									MusicService.sPlayerState = MusicService.PLAYER_STATE.PAUSE_BY_USER;
									Controls.pauseControl(context);
								} else {
									Controls.playControl(context);
								}
							} else {
								// With no running service, the key starts the service instead of
								// toggling playback.
								context.startService(new Intent(context,
										MusicService.class));
							}
							break;
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							Controls.nextControl(context);
							break;
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							Controls.previousControl(context);
							break;
						}
					}
				}
			}
			// Media button broadcasts never fall through to the notification action checks below.
			return;
		}
		if (intent.getAction().equals(KeyUtils.NOTIFY_PLAY)) {
			Controls.playControl(context);
		} else if (intent.getAction().equals(KeyUtils.NOTIFY_PAUSE)) {
			Controls.pauseControl(context);
			// Recorded as a user pause, so the system-pause resume paths leave it paused.
			MusicService.sPlayerState = MusicService.PLAYER_STATE.PAUSE_BY_USER;
		} else if (intent.getAction().equals(KeyUtils.NOTIFY_NEXT)) {
			Controls.nextControl(context);
		} else if (intent.getAction().equals(KeyUtils.NOTIFY_PREVIOUS)) {
			Controls.previousControl(context);
		} else if (intent.getAction().equals(KeyUtils.NOTIFY_DELETE)) {
			// Closes the notification shade first. All default preferences are then cleared and
			// only from_user=false is written back, committed synchronously before playback pauses
			// and the service stops.
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
			editor.clear();
			editor.putBoolean("from_user", false);
			editor.commit();
			Controls.pauseControl(context);
			context.stopService(new Intent(context, MusicService.class));
		}

		else if (intent.getAction().equals(KeyUtils.NOTIFY_PREVIOUS)) {
			Controls.previousControl(context);
		} else if (intent.getAction().equals(KeyUtils.NOTIFY_IMAGE)) {
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			Intent myintent = new Intent(context, HomeActivity.class);
			// NEW_TASK is needed to start an activity from a receiver context.
			myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myintent);
		}
	}

	public String ComponentName() {
		return this.getClass().getName();
	}
}
