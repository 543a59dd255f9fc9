/*
 * Runs music playback as a started service around one static MediaPlayer, and is driven through
 * handlers it installs in shared PlayerConstants fields. Each start command picks a song from
 * LAST_SELECTED_LIST by SONG_NUMBER, choosing at random when shuffling and the user did not pick
 * it. It plays that song and posts a foreground notification. Later song changes and play/pause
 * requests arrive as messages on SONG_CHANGE_HANDLER and PLAY_PAUSE_HANDLER. While a song plays, a
 * timer task fires every 100 ms and the static handler turns the player's position into a progress
 * message for PROGRESSBAR_HANDLER. Lock-screen controls, equalizer effects and audio focus are
 * tied to the same player, and onDestroy gives them back.
 */
package mp3player.music.audioplayer.music.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import mp3player.music.audioplayer.music.AudioPlayerActivity;
import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.MainApplication;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.control.Controls;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.receiver.NotificationBroadcast;
import mp3player.music.audioplayer.music.remotecontroller.RemoteControlClientCompat;
import mp3player.music.audioplayer.music.remotecontroller.RemoteControlHelper;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

/**
 * Implements the focus callback so that other apps' audio can pause and resume this player. onBind
 * returns null, so the service is only started, never bound.
 */
public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Set to this service in onCreate and used in newNotification for the notification manager and
     * the builder.
     */
    Context context;
    // Media Player
    private static MediaPlayer mMediaPlayer;
    /**
     * Obtained only when the player is first created in createMediaPlayerIfNeeded. It serves every
     * focus request and media button registration, and is released from in onDestroy.
     */
    private AudioManager mAudioManager;
    /**
     * The media button receiver component, rebuilt on each RegisterRemoteClient call and
     * unregistered in onDestroy only when it has been set.
     */
    private ComponentName mComponentName;
    // Equalizer and bass boost on the player's session, released in onDestroy
    private Equalizer mEqualizer;
    private BassBoost mBassBoost;

    /**
     * Static, so it outlives a single service instance. onAudioFocusChange resumes playback on
     * focus gain only while it equals PAUSE_BY_SYSTEM, and the play message sets it back to that
     * value.
     */
    public static PLAYER_STATE sPlayerState = PLAYER_STATE.PAUSE_BY_SYSTEM;

    // Lock screen controls
    private RemoteControlClientCompat mRemoteControlClient;
    /**
     * The artwork last sent to the lock screen: the album's bitmap, or the decoded default
     * drawable when the album has none.
     */
    private Bitmap mDummyAlbumArt;
    /**
     * Both flags are read once in onCreate from AudioPlayerUtils. They then decide whether big
     * notification views and lock-screen clients are used.
     */
    private static boolean sSupportBigNotification = false;
    private static boolean sSupportLockVersion = false;

    /**
     * Records why playback stopped; only PAUSE_BY_SYSTEM allows automatic resume when focus
     * returns.
     */
    public enum PLAYER_STATE {
        PAUSE_BY_USER, PAUSE_BY_SYSTEM
    }

    // Notification
    private static final int NOTIFICATION_ID = 1111;

    // Timer
    private static Timer mTimer = null;
    // The playing song's progress task, cancelled when the next song's is scheduled
    private TimerTask mProgressTask;

    // Handlers
    private static final Handler mHandler = new Handler() {
        // Runs for each tick posted by MainTask. It skips the tick when there is no player, the
        // duration is not yet positive, or the position is still 0, which also keeps the division
        // below away from a zero duration.
        public void handleMessage(Message msg) {
            // calculate and update the progress bar as well as time remaining
            // which is being played
            if (mMediaPlayer != null && mMediaPlayer.getDuration() > 0
                    && mMediaPlayer.getCurrentPosition() > 0) {
                // Integer percent, truncated toward zero: 30000 ms into a 120000 ms song gives
                // 3000000 / 120000 = 25, and 59999 ms gives 49.
                int progress = mMediaPlayer
                        .getCurrentPosition() * 100 / mMediaPlayer.getDuration();
                // The layout PROGRESSBAR_HANDLER receives: [0] position in ms, [1] duration in ms,
                // [2] percent.
                Integer progressData[] = new Integer[3];
                progressData[0] = mMediaPlayer
                        .getCurrentPosition();
                progressData[1] = mMediaPlayer.getDuration();
                progressData[2] = progress;
                try {
                    // When no screen has set the handler, this call throws and the catch drops the
                    // tick; the next tick 100 ms later tries again.
                    PlayerConstants.PROGRESSBAR_HANDLER
                            .sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
                                    .obtainMessage(0, progressData));
                } catch (Exception e) {
                    // handler is already destroyed
                }
            }
        }
    };

    /**
     * Order matters here. The player must exist before the effects read its audio session id, and
     * mTimer must exist before playSong schedules on it from onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AudioPlayerUtils.v("Music Service Started");
        // Start the player in first time
        createMediaPlayerIfNeeded();
        // Check support big notification
        sSupportBigNotification = AudioPlayerUtils.isSupportBigNotification();
        // Check support lock screen controls-
        sSupportLockVersion = AudioPlayerUtils.isSupportLockScreenControls();

        // Early initialization of equalizer settings
        if (!isEmulatorByImei(getApplicationContext()) && mMediaPlayer != null) {
            // Both effects attach at priority 0 to the audio session of the current player, so
            // they follow this player only. A player created later gets them only when onCreate
            // runs again. The stored preset is narrowed to short for the effect API; the stored
            // bass boost is the knob's percentage, scaled to the effect's 0..1000 strength.
            mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
            mEqualizer.setEnabled(true);
            mEqualizer.usePreset((short) AudioPlayerUtils.getLastEqualizerGenrestValue(getApplicationContext()));
            mBassBoost = new BassBoost(0, mMediaPlayer.getAudioSessionId());
            mBassBoost.setEnabled(true);
            mBassBoost.setStrength((short) (AudioPlayerUtils.getLastBassBoostValue(getApplicationContext()) * 10));
        }

        // Timer
        mTimer = new Timer();


    }

    /**
     * Returns true when ANDROID_ID is null or equals the fixed literal below. onCreate then
     * creates no Equalizer or BassBoost and leaves both fields null.
     */
    private static boolean isEmulatorByImei(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null || androidId.equals("000000000000000")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the player only while the static field is null, so the calls from onCreate and
     * playSong share one player and one completion listener. Focus is requested here once, when
     * the player is created.
     */
    private void createMediaPlayerIfNeeded() {
        AudioPlayerUtils.v("Music Service createMediaPlayerIfNeeded Called.");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // Note : Make sure, the Wake Mode is kept only for playing local
            // files, it needs to be changed for streaming
            mMediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // Each finished song is handed to Controls.nextControl.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    Controls.nextControl(getApplicationContext());
                }
            });
        }
    }

    /**
     * Runs on every startService call. It normalizes SONG_NUMBER, plays the selected song, then
     * replaces both shared handlers with new ones bound to this instance. The intent is not read,
     * so a null intent on a sticky restart is harmless. Exceptions in the body are printed, and
     * START_STICKY is still returned so the system recreates the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AudioPlayerUtils.v("onStartCommand Called");
        try {
            // Shuffle picks a uniform index from 0 to size - 1 for songs the user did not choose
            // directly; with 10 songs, nextInt(10) yields 0 to 9.
            if (PlayerConstants.SONG_SHUFFLE && !PlayerConstants.SONG_FROM_USER &&
                    PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
                Random rand = new Random();
                PlayerConstants.SONG_NUMBER = rand
                        .nextInt(PlayerConstants.LAST_SELECTED_LIST.size());
            }
            // Both -1 and any index past the end are clamped to 0, so the get below stays in range
            // whenever the list is non-empty.
            if (PlayerConstants.SONG_NUMBER == -1) {
                PlayerConstants.SONG_NUMBER = 0;
            }
            if (PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST.size()) {
                PlayerConstants.SONG_NUMBER = 0;
            }
            // With an empty list nothing plays and no notification is posted, but both handlers
            // are still installed below.
            if (PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
                SongDetailModel song = PlayerConstants.LAST_SELECTED_LIST
                        .get(PlayerConstants.SONG_NUMBER);

                // Update Metadata when service is killed and restrated
                if (sSupportLockVersion) {
                    // Registers the lock-screen controls as paused before playSong runs; playSong
                    // then pushes this song's metadata and real state.
                    RegisterRemoteClient(false);
                }

                AudioPlayerUtils.v("Song Index : " + PlayerConstants.SONG_NUMBER);
                playSong(song.getSongUrl(), song);
                newNotification();
            }
            // The activities' UI is refreshed here only while one of them is visible.
            if (MainApplication.isActivityVisible()) {
                HomeActivity.changeUI();
                AudioPlayerActivity.changeUI();
            }
            // Change the song when user changes the song (Next or previous)
            PlayerConstants.SONG_CHANGE_HANDLER = new Handler(
                    new Handler.Callback() {
                        // Handles every song change message. The message content is ignored, and
                        // the song comes only from SONG_NUMBER and LAST_SELECTED_LIST as they
                        // stand when the message is handled.
                        @Override
                        public boolean handleMessage(Message msg) {
                            AudioPlayerUtils.v("Shuffle : " + PlayerConstants.SONG_SHUFFLE);
                            AudioPlayerUtils.v("User : " + PlayerConstants.SONG_FROM_USER);
                            // Uses the same shuffle rule as onStartCommand; a song the user picked
                            // keeps its index.
                            if (PlayerConstants.SONG_SHUFFLE && !PlayerConstants.SONG_FROM_USER
                                    && PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
                                Random rand = new Random();
                                PlayerConstants.SONG_NUMBER = rand.nextInt(
                                        PlayerConstants.LAST_SELECTED_LIST.size());
                            }


                            // Empty list: reload the full song list at index 0, mark it paused,
                            // and post another change when that list has songs. The next pass
                            // then prepares song 0 without starting it. pauseControl runs before
                            // that posted message is handled.
                            if (PlayerConstants.LAST_SELECTED_LIST.size() == 0) {
                                PlayerConstants.SONG_PAUSED = true;
                                PlayerConstants.LAST_SELECTED_LIST = AudioPlayerUtils.getSongList();
                                PlayerConstants.SONG_NUMBER = 0;
                                HomeActivity.changeUI();
                                if (PlayerConstants.LAST_SELECTED_LIST.size() > 0
                                        && PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage() != null) {
                                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                                            .obtainMessage());
                                }
                                Controls.pauseControl(getApplicationContext());
                            } else {

                                // Guards against a list that has shrunk since the index was set.
                                if (PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST.size()) {
                                    PlayerConstants.SONG_NUMBER = 0;
                                }
                                SongDetailModel song = PlayerConstants.LAST_SELECTED_LIST
                                        .get(PlayerConstants.SONG_NUMBER);
                                String path = song.getSongUrl();
                                // The notification is built before playSong, so it shows the new
                                // title with the play or pause button chosen from SONG_PAUSED as
                                // it stands now.
                                newNotification();
                                try {
                                    playSong(path, song);
                                    HomeActivity.changeUI();

                                    AudioPlayerActivity.changeUI();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Cleared after each handled change, so a later change shuffles
                                // again unless the flag is set once more.
                                PlayerConstants.SONG_FROM_USER = false;
                            }
                            return false;
                        }
                    });

            // Change the Play or Pause icon
            PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(
                    new Handler.Callback() {
                        // Reads msg.obj as a String and compares it, ignoring case, with the
                        // localized play and pause strings. Text that matches neither still
                        // refreshes the notification and the buttons.
                        @Override
                        public boolean handleMessage(Message msg) {
                            AudioPlayerUtils.v("PLAY_PAUSE_HANDLER Called");
                            String message = (String) msg.obj;
                            AudioPlayerUtils.v("PLAY_PAUSE_HANDLER message : " + message);
                            if (mMediaPlayer == null) {
                                AudioPlayerUtils.v("PLAY_PAUSE_HANDLER mMediaPlayer is NULL");
                                return false;
                            }

                            // check the mMediaPlayer playing status and set
                            // play/pause buttons/notifications accordingly
                            if (message.equalsIgnoreCase(getResources()
                                    .getString(R.string.play))) {
                                // Play path: SONG_PAUSED is cleared, and the lock-screen state is
                                // set to 16 on the existing client, or a new client is registered
                                // as playing.
                                PlayerConstants.SONG_PAUSED = false;
                                // Change button image to pause button
                                if (sSupportLockVersion) {
                                    if (mRemoteControlClient == null) {
                                        AudioPlayerUtils.v("Play mRemoteControlClient Null Called");
                                        RegisterRemoteClient(true);
                                    } else {
                                        AudioPlayerUtils.v("Play mRemoteControlClient Not Null");
                                        mRemoteControlClient
                                                .setPlaybackState(16);
                                    }
                                }
                                // Asked for again, since a permanent loss has given it away.
                                mAudioManager.requestAudioFocus(MusicService.this,
                                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                mMediaPlayer.start();
                                // Every explicit play marks the state as resumable by the system
                                // again.
                                sPlayerState = PLAYER_STATE.PAUSE_BY_SYSTEM;
                            } else if (message.equalsIgnoreCase(getResources()
                                    .getString(R.string.pause))) {
                                // The pause path mirrors the play path with state 4. Setting
                                // SONG_PAUSED makes the notification show its play button.
                                PlayerConstants.SONG_PAUSED = true;
                                if (sSupportLockVersion) {
                                    if (mRemoteControlClient == null) {
                                        AudioPlayerUtils.v("Pause mRemoteControlClient Null Called");
                                        RegisterRemoteClient(false);
                                    } else {
                                        AudioPlayerUtils.v("Pause mRemoteControlClient Not Null");
                                        mRemoteControlClient
                                                .setPlaybackState(4);
                                    }
                                }
                                mMediaPlayer.pause();
                            }
                            // The notification is rebuilt on both paths so its button matches
                            // SONG_PAUSED. Errors from the activities' button updates are ignored.
                            newNotification();
                            try {
                                HomeActivity.changeButton();
                                AudioPlayerActivity.changeButton();
                            } catch (Exception e) {

                            }
                            return false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }

    /**
     * Returns null, so clients cannot bind to this service; it is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Maps a progress of 0 to 100 to a position and seeks there; it does nothing while paused or
     * without a player. A 200000 ms song at progress 30 seeks to 200000 * 30 / 100 = 60000 ms. It
     * then pushes the same position, duration and percent triple that the timer ticks send, and
     * moves the given bar.
     */
    public static void seekTo(int progress, SeekBar bar) {
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            return;
        } else {
            AudioPlayerUtils.v("Progress : " + progress);
            int duration = mMediaPlayer.getDuration();
            AudioPlayerUtils.v("Current Duration : " + mMediaPlayer.getCurrentPosition());
            AudioPlayerUtils.v("Total Duration : " + duration);
            int position = (duration * progress / 100);
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(position);
                Integer progressData[] = new Integer[3];
                progressData[0] = position;
                progressData[1] = mMediaPlayer.getDuration();
                progressData[2] = progress;
                try {
                    PlayerConstants.PROGRESSBAR_HANDLER
                            .sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
                                    .obtainMessage(0, progressData));
                } catch (Exception e) {
                    // handler is already destroyed
                }
            }
            bar.setProgress(progress);
        }
    }

    /**
     * Builds the playback notification for the song at SONG_NUMBER and makes the service
     * foreground with it. SONG_NUMBER is clamped as in onStartCommand, and nothing is posted when
     * the list is empty. On API 26 and up a channel is used with the collapsed view only; older
     * systems get both the collapsed and the big view.
     */
    @SuppressLint("NewApi")
    private void newNotification() {
        if (PlayerConstants.SONG_NUMBER == -1) {
            PlayerConstants.SONG_NUMBER = 0;
        }

        if (PlayerConstants.LAST_SELECTED_LIST.size() <= 0) {
            PlayerConstants.SONG_NUMBER = 0;
        }


        if (PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
            if (PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST.size()) {
                PlayerConstants.SONG_NUMBER = 0;
            }
            String songName = PlayerConstants.LAST_SELECTED_LIST
                    .get(PlayerConstants.SONG_NUMBER).getSongTitle();

            String albumName = PlayerConstants.LAST_SELECTED_LIST
                    .get(PlayerConstants.SONG_NUMBER).getSongAlbum();
            String artistName = PlayerConstants.LAST_SELECTED_LIST
                    .get(PlayerConstants.SONG_NUMBER).getSongArtist();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int icon = R.mipmap.ic_launcher;
            // API 26 and up need a channel. It is created once at low importance and found by
            // getNotificationChannel on every later call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                RemoteViews collapseView = new RemoteViews(
                        getApplicationContext().getPackageName(),
                        R.layout.custom_notification);
                String Channel_ID = "102";
                NotificationChannel channel = null;
                if (notificationManager.getNotificationChannel(Channel_ID) == null) {// The User-visible name of the channel.
                    CharSequence name = "hello";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    channel = new NotificationChannel(Channel_ID, name, importance);
                    // Configure the notification channel.
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Channel_ID);
                Intent notificationIntent = new Intent();
                notificationIntent.setAction(KeyUtils.LAUNCH_AUDIOPLAYER_ACTION);
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(getApplicationContext(), 0,
                                notificationIntent, 0);
                builder.setSmallIcon(icon)
                        .setContent(collapseView)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(songName)
                        .build();


                Notification notification = builder.build();
                // Click intents are attached to the collapsed view before it becomes the
                // notification's content view.
                setListeners(collapseView);

                notification.contentView = collapseView;
                notification.contentView.setTextViewText(
                        R.id.notification_song_name_textview, songName);
                // On this branch only play, pause and the artwork are offered; previous, next and
                // delete are hidden.
                notification.contentView.setViewVisibility(R.id.previous_button_relative_layout, View.GONE);
                notification.contentView.setViewVisibility(R.id.next_button_relative_layout, View.GONE);
                notification.contentView.setViewVisibility(R.id.delete_button_relative_layout, View.GONE);




                // A failure while looking up album art is printed and leaves the layout's own
                // image in place.
                try {
                    int albumId = PlayerConstants.LAST_SELECTED_LIST
                            .get(PlayerConstants.SONG_NUMBER).getSongAlbumId();
                    Bitmap bm = AudioPlayerUtils.getAlbumart(
                            getApplicationContext(), albumId);
                    if (bm != null) {
                        notification.contentView.setImageViewBitmap(
                                R.id.notification_song_imageview, bm);
                        if (sSupportBigNotification) {
                            notification.bigContentView.setImageViewBitmap(
                                    R.id.notification_song_imageview, bm);
                        }
                    } else {
                        notification.contentView
                                .setImageViewResource(
                                        R.id.notification_song_imageview,
                                        R.drawable.default_album_identify);
                        if (sSupportBigNotification) {
                            notification.bigContentView
                                    .setImageViewResource(
                                            R.id.notification_song_imageview,
                                            R.drawable.default_album_identify);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Exactly one of the two buttons is visible: play while paused, pause while
                // playing.
                if (PlayerConstants.SONG_PAUSED) {
                    notification.contentView.setViewVisibility(
                            R.id.pause_button_relative_layout, View.GONE);
                    notification.contentView.setViewVisibility(
                            R.id.play_button_relative_layout, View.VISIBLE);
                } else {
                    notification.contentView.setViewVisibility(
                            R.id.pause_button_relative_layout, View.VISIBLE);
                    notification.contentView.setViewVisibility(
                            R.id.play_button_relative_layout, View.GONE);
                }
                // The ongoing and no-clear flags keep the notification from being swiped away
                // while the service is in the foreground.
                notification.flags = Notification.FLAG_ONGOING_EVENT
                        | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
                // startForeground shows the notification under NOTIFICATION_ID. The notify call
                // posts the same id again, which replaces the notification instead of adding a
                // second one.
                startForeground(NOTIFICATION_ID, notification);

                notificationManager.notify(NOTIFICATION_ID, notification);
            } else {
                // Before API 26 both the collapsed and the big layout are built. The big layout is
                // attached only when sSupportBigNotification is set, and every later big-view
                // update checks the same flag.
                RemoteViews collapseView = new RemoteViews(
                        getApplicationContext().getPackageName(),
                        R.layout.custom_notification);
                RemoteViews expandedView = new RemoteViews(
                        getApplicationContext().getPackageName(),
                        R.layout.custom_big_notification);

                Intent notificationIntent = new Intent();
                notificationIntent.setAction(KeyUtils.LAUNCH_AUDIOPLAYER_ACTION);
                // The content intent is a broadcast of LAUNCH_AUDIOPLAYER_ACTION, sent when the
                // notification body is tapped.
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(getApplicationContext(), 0,
                                notificationIntent, 0);
                Notification notification = new NotificationCompat.Builder(
                        getApplicationContext()).setSmallIcon(icon)
                        .setContentIntent(pendingIntent).setContentTitle(songName)
                        .build();

                setListeners(collapseView);
                setListeners(expandedView);

                notification.contentView = collapseView;
                if (sSupportBigNotification) {
                    notification.bigContentView = expandedView;
                }
                try {
                    int albumId = PlayerConstants.LAST_SELECTED_LIST
                            .get(PlayerConstants.SONG_NUMBER).getSongAlbumId();
                    Bitmap bm = AudioPlayerUtils.getAlbumart(
                            getApplicationContext(), albumId);


                    if (bm != null) {
                        notification.contentView.setImageViewBitmap(
                                R.id.notification_song_imageview, bm);
                        if (sSupportBigNotification) {
                            notification.bigContentView.setImageViewBitmap(
                                    R.id.notification_song_imageview, bm);
                        }
                    } else {
                        notification.contentView
                                .setImageViewResource(
                                        R.id.notification_song_imageview,
                                        R.drawable.default_album_identify);
                        if (sSupportBigNotification) {
                            notification.bigContentView
                                    .setImageViewResource(
                                            R.id.notification_song_imageview,
                                            R.drawable.default_album_identify);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (PlayerConstants.SONG_PAUSED) {
                    notification.contentView.setViewVisibility(
                            R.id.pause_button_relative_layout, View.GONE);
                    notification.contentView.setViewVisibility(
                            R.id.play_button_relative_layout, View.VISIBLE);
                    if (sSupportBigNotification) {
                        notification.bigContentView.setViewVisibility(
                                R.id.pause_button_relative_layout, View.GONE);
                        notification.bigContentView.setViewVisibility(
                                R.id.play_button_relative_layout, View.VISIBLE);
                    }
                } else {
                    notification.contentView.setViewVisibility(
                            R.id.pause_button_relative_layout, View.VISIBLE);
                    notification.contentView.setViewVisibility(
                            R.id.play_button_relative_layout, View.GONE);
                    if (sSupportBigNotification) {
                        notification.bigContentView.setViewVisibility(
                                R.id.pause_button_relative_layout, View.VISIBLE);
                        notification.bigContentView.setViewVisibility(
                                R.id.play_button_relative_layout, View.GONE);
                    }
                }

                // The collapsed view shows only the title; the big view also gets the album and
                // the artist.
                notification.contentView.setTextViewText(
                        R.id.notification_song_name_textview, songName);
                if (sSupportBigNotification) {
                    notification.bigContentView.setTextViewText(
                            R.id.notification_song_name_textview, songName);
                    notification.bigContentView.setTextViewText(
                            R.id.notification_song_album_textview, albumName);
                    notification.bigContentView.setTextViewText(
                            R.id.notification_song_artist_textview, artistName);
                }
                notification.flags = Notification.FLAG_ONGOING_EVENT
                        | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
                startForeground(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Wires six broadcast actions to the given view's previous, pause, delete, next and play
     * buttons and to its artwork. All six use request code 0, yet each is a separate PendingIntent
     * because the actions differ. FLAG_UPDATE_CURRENT reuses an existing PendingIntent and updates
     * its extras.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(KeyUtils.NOTIFY_PREVIOUS);
        Intent delete = new Intent(KeyUtils.NOTIFY_DELETE);
        Intent pause = new Intent(KeyUtils.NOTIFY_PAUSE);
        Intent next = new Intent(KeyUtils.NOTIFY_NEXT);
        Intent play = new Intent(KeyUtils.NOTIFY_PLAY);
        Intent image = new Intent(KeyUtils.NOTIFY_IMAGE);

        PendingIntent pPrevious = PendingIntent.getBroadcast(
                getApplicationContext(), 0, previous,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.previous_button_relative_layout, pPrevious);

        PendingIntent pPause = PendingIntent.getBroadcast(
                getApplicationContext(), 0, pause,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.pause_button_relative_layout, pPause);


        PendingIntent pDelete = PendingIntent.getBroadcast(
                getApplicationContext(), 0, delete,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.delete_button_relative_layout, pDelete);

        PendingIntent pNext = PendingIntent.getBroadcast(
                getApplicationContext(), 0, next,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.next_button_relative_layout, pNext);

        PendingIntent pPlay = PendingIntent.getBroadcast(
                getApplicationContext(), 0, play,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.play_button_relative_layout, pPlay);

        PendingIntent pImage = PendingIntent.getBroadcast(
                getApplicationContext(), 0, image,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notification_song_imageview, pImage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayerUtils.v("OnDestroy Called");
        // Clearing the static reference makes the next onCreate build a new player and request
        // focus again. The player, its effects, the focus, the media buttons and the progress
        // timer are given back here.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Both effects are created together in onCreate, so a non-null equalizer means there is
        // also a bass boost to release.
        if (mEqualizer != null) {
            mEqualizer.release();
            mBassBoost.release();
        }
        mAudioManager.abandonAudioFocus(this);
        if (mComponentName != null) {
            mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
        }
        // Cancelling the timer also ends the scheduled progress task; a new Timer comes only from
        // the next onCreate.
        mTimer.cancel();
    }

    /**
     * Runs on the timer's own thread and only posts message 0, so the player is read inside
     * mHandler rather than on the timer thread.
     */
    private class MainTask extends TimerTask {
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Switches the player to the given song. It saves the position and list, prepares
     * synchronously and starts unless SONG_PAUSED, then refreshes lock screen data. Any failure
     * skips to the next song while the service is running.
     */
    @SuppressLint("NewApi")
    private void playSong(String path, SongDetailModel song) {
        AudioPlayerUtils.v("MusicService.playSong Called");
        // Ensures a player exists before reset; the call does nothing when one already exists.
        createMediaPlayerIfNeeded();
        // The song id, saved position and saved list are written before preparing, so they are
        // stored even when this song then fails to load.
        PlayerConstants.PLAYED_SONG_ID = song.getSongId();
        AudioPlayerUtils.v("MusicService.playSong.PLAYED_SONG_ID : " + PlayerConstants.PLAYED_SONG_ID);

        // Updating preference values
        AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_POSITION,
                PlayerConstants.SONG_NUMBER, getApplicationContext());
        AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_LIST, PlayerConstants.LAST_SELECTED_LIST, getApplicationContext());
        // Play song
        try {
            // reset returns the player to the idle state, the only state in which setDataSource is
            // accepted, whatever the last song left it in. prepare then blocks until the file is
            // ready.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            // A paused selection is prepared but not started, so a later play begins from the
            // start of this song.
            if (!PlayerConstants.SONG_PAUSED) {
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                mMediaPlayer.start();
            }
            // After prepare and start, so the lock screen gets this song's duration and the
            // player's real state.
            if (sSupportLockVersion) {
                if (mRemoteControlClient == null) {
                    RegisterRemoteClient(false);
                }
                UpdateMetadata(song);
            }
            // A 100 ms period gives ten progress updates per second. The last song's task is
            // cancelled first, so one task runs at a time.
            if (mProgressTask != null) {
                mProgressTask.cancel();
            }
            mProgressTask = new MainTask();
            mTimer.scheduleAtFixedRate(mProgressTask, 0, 100);
            // The recent list is compared by reference. Playing from that very list object records
            // nothing, while a song from any other list is added to the recent plays.
            if (AudioPlayerUtils.getRecentSongList() != null) {
                if (PlayerConstants.LAST_SELECTED_LIST == AudioPlayerUtils.getRecentSongList()) {
                    AudioPlayerUtils.v("Recent PlayList Played");
                } else {
                    if (song != null) {
                        DBUtils.insertRecentPlaySong(song, getApplicationContext());
                    }
                }
            } else {
                if (song != null) {
                    DBUtils.insertRecentPlaySong(song, getApplicationContext());
                }
            }
        } catch (Exception e) {
            // Any failure above, such as a path that cannot be read, moves on through nextControl,
            // but only while the service is still running.
            e.printStackTrace();
            AudioPlayerUtils.v("MusicService.playSong.Exception : " + e.getLocalizedMessage());
            if (AudioPlayerUtils.isServiceRunning(MusicService.class.getName(), getApplicationContext())) {
                Controls.nextControl(getApplicationContext());
            }
        }
    }

    /**
     * Registers the media button receiver on every call but creates the lock-screen client only
     * once. The playback state is 16 when isPlaying is true and 4 otherwise. The transport flags
     * enable previous, play, pause, play/pause, stop and next. Exceptions from the client setup
     * are swallowed.
     */
    @SuppressLint("NewApi")
    private void RegisterRemoteClient(boolean isPlaying) {
        mComponentName = new ComponentName(getApplicationContext(),
                new NotificationBroadcast().ComponentName());
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);
        try {
            if (mRemoteControlClient == null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mComponentName);
                // The media button intent targets mComponentName, so button broadcasts reach that
                // receiver.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

                // create and register the remote control client
                mRemoteControlClient = new RemoteControlClientCompat(mediaPendingIntent);
                RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClient);
            }
            if (isPlaying) {
                mRemoteControlClient.setPlaybackState(16);
            } else {
                mRemoteControlClient.setPlaybackState(4);
            }
            mRemoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        } catch (Exception ex) {
        }
    }

    /**
     * Pushes the title, artist, album, duration and artwork to the lock-screen client, then sets
     * its state from the player. It returns at once when there is no client. editMetadata(true)
     * starts from empty metadata, so no fields from the previous song are left behind.
     */
    @SuppressLint("NewApi")
    private void UpdateMetadata(SongDetailModel song) {
        if (mRemoteControlClient == null)
            return;

        try {
            int albumId = song.getSongAlbumId();
            mDummyAlbumArt = AudioPlayerUtils.getAlbumart(getApplicationContext(), albumId);
            // Falls back to the default drawable when the album has no art.
            if (mDummyAlbumArt == null) {
                mDummyAlbumArt = BitmapFactory.decodeResource(getResources(),
                        R.drawable.default_album_identify);
            }
            // Update the remote controls
            mRemoteControlClient
                    .editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                            song.getSongArtist())
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                            song.getSongTitle())
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                            song.getSongAlbum())
                    .putLong(
                            MediaMetadataRetriever.METADATA_KEY_DURATION,
                            mMediaPlayer.getDuration())
                    .putBitmap(
                            RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                            mDummyAlbumArt).apply();
            // playSong calls this after prepare and start, so isPlaying shows whether this song
            // began: state 16 when playing, 4 when paused.
            if (mRemoteControlClient != null) {
                if (mMediaPlayer.isPlaying()) {
                    mRemoteControlClient
                            .setPlaybackState(16);
                } else {
                    mRemoteControlClient
                            .setPlaybackState(4);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called to indicate a change in the audio focus status due to external
     * factors (eg. phone call, etc)
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent and transient loss pause. Ducking reaches default and changes nothing. Gain
        // resumes only after a system pause, then falls through to default, which only breaks.
        AudioPlayerUtils.v("Focus Change : " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Controls.pauseControl(getApplicationContext());
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (sPlayerState == PLAYER_STATE.PAUSE_BY_SYSTEM) {
                    Controls.playControl(getApplicationContext());
                }
            default:
                break;
        }

    }

    /**
     * Exposes the static player, which is null before the first onCreate and after onDestroy.
     */
    public static MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }
}
