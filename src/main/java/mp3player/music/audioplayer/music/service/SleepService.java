/*
 * Counts down the sleep time saved in preferences and broadcasts the remaining milliseconds once a
 * second. When the time runs out it stops MusicService, resets the saved sleep time to the "off"
 * string, broadcasts a finished message, updates the home screen and stops itself. The timer is
 * built and started in onCreate and cancelled in onDestroy, so stopping the service at any point
 * ends the countdown.
 */
package mp3player.music.audioplayer.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

public class SleepService extends Service {
    public static final String COUNTDOWN_BR = "your_package_name.countdown_br";
    /**
     * The same Intent is reused for every broadcast, and each send overwrites its extras.
     * "countdown" holds a long while ticking but the string "00" at the end, and "message" is "0"
     * while running and "1" once finished.
     */
    Intent bi = new Intent(COUNTDOWN_BR);
    CountDownTimer cdt = null;
    public SleepService() {
    }

    @Override
    public void onCreate() {
    super.onCreate();
        String mSleepTime=AudioPlayerUtils.getLastSelectedSleepTime(getApplicationContext());
        // The saved value is read as minutes, so "15" gives 15 * 60 * 1000 = 900000 ms. A null
        // value gives 1000 ms, so the timer finishes almost at once, and non-numeric text makes
        // parseLong throw NumberFormatException.
        long mMilliSecond=(mSleepTime!=null)?(Long.parseLong(mSleepTime )* 60)*1000:1000;
        cdt = new CountDownTimer(mMilliSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                AudioPlayerUtils.v("Countdown seconds remaining: " + millisUntilFinished / 1000);
                bi.putExtra("countdown", millisUntilFinished);
                bi.putExtra("message","0");
                sendBroadcast(bi);
            }

            @Override
            public void onFinish() {
                AudioPlayerUtils.v("Timer finished");
                stopService(new Intent(getApplicationContext(), MusicService.class));
                bi.putExtra("countdown","00");
                bi.putExtra("message","1");
                AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_SLEEP_TIME, getResources().getString(R.string.off), getApplicationContext());
                sendBroadcast(bi);
                HomeActivity.stopServiceUI();
                // Stopping itself triggers onDestroy, which cancels the timer that has already
                // finished.
                stopService(new Intent(getApplicationContext(), SleepService.class));
            }

        };

        cdt.start();
    }

    @Override
    public void onDestroy() {
        AudioPlayerUtils.v("Timer cancelled");
        cdt.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }
}
