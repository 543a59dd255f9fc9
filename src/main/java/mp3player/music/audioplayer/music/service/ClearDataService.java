package mp3player.music.audioplayer.music.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import mp3player.music.audioplayer.music.receiver.HeadsetReceiver;
import mp3player.music.audioplayer.music.receiver.LaunchAudioPlayerReceiver;
import mp3player.music.audioplayer.music.receiver.PhoneReceiver;
import mp3player.music.audioplayer.music.utils.KeyUtils;

/**
 * Registers the phone, headset and launch receivers for as long as this service lives, and
 * unregisters them when the user removes the app's task or the service is destroyed.
 */
public class ClearDataService extends Service {
    private PhoneReceiver mCallReceiver;
    private HeadsetReceiver mHeadsetReceiver;
    private LaunchAudioPlayerReceiver mLaunchPlayerReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_NOT_STICKY means the system does not recreate this service after killing it. The
     * receivers then stay unregistered until something starts the service again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mCallReceiver = new PhoneReceiver();
        mHeadsetReceiver = new HeadsetReceiver();
        mLaunchPlayerReceiver = new LaunchAudioPlayerReceiver();

        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mCallReceiver, intentFilter);

        intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadsetReceiver, intentFilter);

        intentFilter = new IntentFilter(KeyUtils.LAUNCH_AUDIOPLAYER_ACTION);
        registerReceiver(mLaunchPlayerReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The first failure skips the remaining receivers and clears all three fields. The null checks
     * then make any later call a no-op.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            if (null != mCallReceiver) {
                unregisterReceiver(mCallReceiver);
            }
            if (null != mHeadsetReceiver) {
                unregisterReceiver(mHeadsetReceiver);
            }
            if (null != mLaunchPlayerReceiver) {
                unregisterReceiver(mLaunchPlayerReceiver);
            }

        } catch (IllegalArgumentException illegalArgument) {
            mCallReceiver = null;
            mHeadsetReceiver = null;
            mLaunchPlayerReceiver = null;
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Unregisters the receivers as onTaskRemoved does. After onTaskRemoved has run, the first
     * unregister fails and is caught, so nothing is unregistered twice.
     */
    @Override
    public void onDestroy() {
        onTaskRemoved(null);
        super.onDestroy();
    }


}
