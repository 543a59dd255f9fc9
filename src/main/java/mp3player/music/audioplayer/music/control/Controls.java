package mp3player.music.audioplayer.music.control;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

/**
 * Handles request to play,pause and skip the Songs Using service and handlers
 */
public class Controls {

    /**
     * Used to send a request to play/resume the song
     *
     * @param context Application Context
     */
    public static void playControl(Context context) {
        // Play and pause share one path through sendMessage; only the resource string given to the
        // handler differs.
        AudioPlayerUtils.v("Controls.PlayControl Called");
        // If Play pause handler is null than start a new player service and
        // get last list song position
        sendMessage(context.getResources().getString(R.string.play), context);
    }

    /**
     * Used to send pause request for the song
     *
     * @param context Application Context
     */
    public static void pauseControl(Context context) {
        AudioPlayerUtils.v("Controls.PauseControl Called");
        sendMessage(context.getResources().getString(R.string.pause), context);
    }

    /**
     * used to send next request for the song
     *
     * @param context Application Context
     */
    public static void nextControl(Context context) {
        AudioPlayerUtils.v("Controls.nextControl Called");

        // The service state is read once, and every branch below acts on this single snapshot.
        boolean sIsServiceRunning = AudioPlayerUtils.isServiceRunning(MusicService.class.getName(), context);
        // Every skip clears the paused flag, whichever branch runs below.
        PlayerConstants.SONG_PAUSED = false;

        // If Mediaplayer is not runnning start the service first and
        // start playing last song
        if (!sIsServiceRunning) {
            Intent sIntent = new Intent(context, MusicService.class);
            context.startService(sIntent);
            // The service starts after this call returns and plays SONG_NUMBER, so the skip
            // steps it here, the last song wrapping to the first.
            PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER < PlayerConstants.LAST_SELECTED_LIST
                    .size() - 1 ? PlayerConstants.SONG_NUMBER + 1 : 0;
        } else {
            // Check the last selected list and last played song and play next
            // song according to list
            AudioPlayerUtils.v("SongList Size : "
                    + PlayerConstants.LAST_SELECTED_LIST.size());
            AudioPlayerUtils.v("Current Song Number : "
                    + PlayerConstants.SONG_NUMBER);
            AudioPlayerUtils.v("sendMessage.Service Running : "
                    + sIsServiceRunning);

            // Check for non running service and start seevice first than skip
            // next
            if (!sIsServiceRunning) {
                Intent sIntent = new Intent(context, MusicService.class);
                context.startService(sIntent);
                nextControl(context);
            } else if (PlayerConstants.SONG_CHANGE_HANDLER == null) {
                // if SONG_CHANGE_HANDLER is null than get the last selected
                // list from audioplayer utils and start the service with the
                // next song
                AudioPlayerUtils.v("SONG_CHANGE_HANDLER is Null");
                // No song-change handler yet: restore the saved list and position, advance one
                // song, then start the service. SONG_NUMBER is already set when startService is
                // called.
                List<SongDetailModel> sSongList = AudioPlayerUtils
                        .getLastSelectedList(context);
                // If no saved list exists, nothing changes and no service is started.
                if (sSongList != null) {
                    AudioPlayerUtils.v("After Null SongList Size : "
                            + sSongList.size());
                    PlayerConstants.LAST_SELECTED_LIST = sSongList;
                    int sCurrentSongPosition = AudioPlayerUtils
                            .getLastSongPosition(context);
                    // A saved position past the end of the restored list restarts at the first
                    // song. For example, position 7 in a 5-song list becomes 0, and the advance
                    // below makes it 1.
                    if (sCurrentSongPosition > PlayerConstants.LAST_SELECTED_LIST
                            .size())
                        sCurrentSongPosition = 0;
                    PlayerConstants.SONG_NUMBER = sCurrentSongPosition;
                    // The last song wraps to the first. In a 5-song list, 2 becomes 3 and 4
                    // becomes 0.
                    if (PlayerConstants.SONG_NUMBER < (PlayerConstants.LAST_SELECTED_LIST
                            .size() - 1)) {
                        PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER + 1;
                    } else {
                        PlayerConstants.SONG_NUMBER = 0;
                    }
                    AudioPlayerUtils.v("After Null Song Position : "
                            + PlayerConstants.SONG_NUMBER);
                    Intent sIntent = new Intent(context, MusicService.class);
                    context.startService(sIntent);
                }
            } else {
                // Check for song list size
                if (PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
                    // if song position is not end of list move to next song
                    // normally
                    if (PlayerConstants.SONG_NUMBER < (PlayerConstants.LAST_SELECTED_LIST
                            .size() - 1)) {
                        // SONG_NUMBER is advanced before the message is sent because the message
                        // carries no data. The only index the handler can see is the one in
                        // PlayerConstants.
                        PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER + 1;
                        // try sending message to handler
                        if ((PlayerConstants.SONG_CHANGE_HANDLER
                                .obtainMessage()) != null) {
                            PlayerConstants.SONG_CHANGE_HANDLER
                                    .sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                                            .obtainMessage());
                        } else {
                            Intent sIntent = new Intent(context, MusicService.class);
                            context.startService(sIntent);
                        }
                    } else {
                        // skipp song to first song of the list
                        PlayerConstants.SONG_NUMBER = 0;
                        // From the last song, wrap to index 0 before notifying the handler.
                        if ((PlayerConstants.SONG_CHANGE_HANDLER
                                .obtainMessage()) != null) {
                            PlayerConstants.SONG_CHANGE_HANDLER
                                    .sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                                            .obtainMessage());
                        } else {
                            Intent sIntent = new Intent(context, MusicService.class);
                            context.startService(sIntent);
                        }
                    }
                } else {
                    // If the list is empty reload the last selected list
                    // and play the next song
                    List<SongDetailModel> sSongList = AudioPlayerUtils
                            .getLastSelectedList(context);
                    // This is the same restore-and-advance as the null-handler branch. Here the
                    // change goes through the existing handler instead of starting the service.
                    if (sSongList != null) {
                        AudioPlayerUtils.v("After Null SongList Size : "
                                + sSongList.size());
                        PlayerConstants.LAST_SELECTED_LIST = sSongList;
                        int sCurrentSongPosition = AudioPlayerUtils
                                .getLastSongPosition(context);
                        if (sCurrentSongPosition > PlayerConstants.LAST_SELECTED_LIST
                                .size())
                            sCurrentSongPosition = 0;
                        PlayerConstants.SONG_NUMBER = sCurrentSongPosition;
                        if (PlayerConstants.SONG_NUMBER < (PlayerConstants.LAST_SELECTED_LIST
                                .size() - 1)) {
                            PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER + 1;
                        } else {
                            PlayerConstants.SONG_NUMBER = 0;
                        }
                        AudioPlayerUtils.v("After Null Song Position : "
                                + PlayerConstants.SONG_NUMBER);
                        // try sending message to handler
                        if ((PlayerConstants.SONG_CHANGE_HANDLER
                                .obtainMessage()) != null) {
                            PlayerConstants.SONG_CHANGE_HANDLER
                                    .sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                                            .obtainMessage());
                        } else {
                            Intent sIntent = new Intent(context, MusicService.class);
                            context.startService(sIntent);
                        }
                    }
                }
            }
        }
    }

    /**
     * used to send previous request for the song
     *
     * @param context Application Context
     */
    public static void previousControl(Context context) {
        AudioPlayerUtils.v("Controls.previousControl Called");
        // The service state is read once, and every branch below acts on this single snapshot.
        boolean sIsServiceRunning = AudioPlayerUtils.isServiceRunning(MusicService.class.getName(), context);

        // Check the last selected list and last played song and play previous song according to list
        AudioPlayerUtils.v("SongList Size : "
                + PlayerConstants.LAST_SELECTED_LIST.size());
        AudioPlayerUtils.v("Current Song Number : "
                + PlayerConstants.SONG_NUMBER);
        AudioPlayerUtils.v("sendMessage.Service Running : "
                + sIsServiceRunning);
        // Every previous request clears the paused flag.
        PlayerConstants.SONG_PAUSED = false;

        // Check for non running service and start seevice first than skip previous

        if (!sIsServiceRunning) {
            Intent sIntent = new Intent(context, MusicService.class);
            context.startService(sIntent);
            // The service plays SONG_NUMBER once started, so step back here, the first song
            // wrapping to the last.
            PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER > 0 ? PlayerConstants.SONG_NUMBER - 1
                    : PlayerConstants.LAST_SELECTED_LIST.size() - 1;
        } else if (PlayerConstants.SONG_CHANGE_HANDLER == null) {
            // if SONG_CHANGE_HANDLER is null than get the last selected list from audioplayer utils
            AudioPlayerUtils.v("SONG_CHANGE_HANDLER is Null");
            // Restore the saved list. If it is null, everything stays as it is.
            List<SongDetailModel> sSongList = AudioPlayerUtils.getLastSelectedList(context);
            if (sSongList != null) {
                AudioPlayerUtils.v("After Null SongList Size : "
                        + sSongList.size());
                PlayerConstants.LAST_SELECTED_LIST = sSongList;
                int sCurrentSongPosition = AudioPlayerUtils.getLastSongPosition(context);
                // An out-of-range saved position resets to 0, which the step below then wraps to
                // the last song. For example, position 9 in a 4-song list ends at 3.
                if (sCurrentSongPosition > PlayerConstants.LAST_SELECTED_LIST.size())
                    sCurrentSongPosition = 0;
                PlayerConstants.SONG_NUMBER = sCurrentSongPosition;
                // Step back one song, wrapping from the first song to the last. For example, 2
                // becomes 1 and 0 becomes size - 1.
                if (PlayerConstants.SONG_NUMBER > 0) {
                    PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER - 1;
                } else {
                    PlayerConstants.SONG_NUMBER = PlayerConstants.LAST_SELECTED_LIST
                            .size() - 1;
                }
                AudioPlayerUtils.v("After Null Song Position : "
                        + PlayerConstants.SONG_NUMBER);
                Intent sIntent = new Intent(context, MusicService.class);
                context.startService(sIntent);
            }

        } else {
            // Check for song list size
            if (PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
                // if song position is not start of list move to previous song normally
                if (PlayerConstants.SONG_NUMBER > 0) {
                    // The index is updated before messaging because the empty message relies on
                    // SONG_NUMBER.
                    PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER - 1;
                    // try sending message to handler
                    if ((PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage()) != null) {
                        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                                .obtainMessage());
                    } else {
                        Intent sIntent = new Intent(context, MusicService.class);
                        context.startService(sIntent);
                    }
                } else {
                    // From the first song, wrap to the last one, e.g. index 4 in a 5-song list.
                    PlayerConstants.SONG_NUMBER = PlayerConstants.LAST_SELECTED_LIST.size() - 1;
                    if ((PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage()) != null) {
                        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                                .obtainMessage());
                    } else {
                        Intent sIntent = new Intent(context, MusicService.class);
                        context.stopService(sIntent);
                        context.startService(sIntent);
                    }
                }


            } else {
                // If the list is empty reload the last selected list and play the previous song
                List<SongDetailModel> sSongList = AudioPlayerUtils.getLastSelectedList(context);
                // This reload path runs when the in-memory list is empty. It does the same step
                // back and wrap as above, then notifies the handler.
                if (sSongList != null) {
                    AudioPlayerUtils.v("After Null SongList Size : "
                            + sSongList.size());
                    PlayerConstants.LAST_SELECTED_LIST = sSongList;
                    int sCurrentSongPosition = AudioPlayerUtils.getLastSongPosition(context);
                    if (sCurrentSongPosition > PlayerConstants.LAST_SELECTED_LIST.size())
                        sCurrentSongPosition = 0;
                    PlayerConstants.SONG_NUMBER = sCurrentSongPosition;
                    if (PlayerConstants.SONG_NUMBER > 0) {
                        PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER - 1;
                    } else {
                        PlayerConstants.SONG_NUMBER = PlayerConstants.LAST_SELECTED_LIST.size() - 1;
                    }
                    AudioPlayerUtils.v("After Null Song Position : " + PlayerConstants.SONG_NUMBER);
                    // try sending message to handler
                    if ((PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage()) != null) {
                        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                    } else {
                        Intent sIntent = new Intent(context, MusicService.class);
                        context.startService(sIntent);
                    }
                }

            }
        }
    }

    /**
     * Send message to change the song using the play/pause handler
     *
     * @param sMessageValue Name of te operation Like play / Pause
     * @param context       Application Context
     */
    private static void sendMessage(String sMessageValue, Context context) {
        AudioPlayerUtils.v("Controls.sendMessage Called : " + sMessageValue);
        AudioPlayerUtils.v("SongList Size : "
                + PlayerConstants.LAST_SELECTED_LIST.size());
        AudioPlayerUtils.v("Current Song Number : "
                + PlayerConstants.SONG_NUMBER);
        AudioPlayerUtils.v("sendMessage.Service Running : " + AudioPlayerUtils.isServiceRunning(MusicService.class
                .getName(), context));
        // If Play pause handler is null than start a new player service and
        // ger last list song position
        if (PlayerConstants.PLAY_PAUSE_HANDLER == null) {
            // With no play/pause handler, play and pause requests behave the same. Both restore
            // the saved list and position and start the service, and sMessageValue is not used.
            AudioPlayerUtils.v("PLAY_PAUSE_HANDLER is Null");
            List<SongDetailModel> sSongList = AudioPlayerUtils
                    .getLastSelectedList(context);
            // Nothing happens when no saved list exists.
            if (sSongList != null) {
                // Play the last set of song
                PlayerConstants.SONG_PAUSED = false;
                AudioPlayerUtils.v("After Null SongList Size : "
                        + sSongList.size());
                PlayerConstants.LAST_SELECTED_LIST = sSongList;
                int sCurrentSongPosition = AudioPlayerUtils
                        .getLastSongPosition(context);
                // A saved position past the list end falls back to the first song. Unlike next and
                // previous, the position is not moved here.
                if (sCurrentSongPosition >= PlayerConstants.LAST_SELECTED_LIST
                        .size())
                    sCurrentSongPosition = 0;
                PlayerConstants.SONG_NUMBER = sCurrentSongPosition;
                AudioPlayerUtils.v("After Null Song Position : "
                        + PlayerConstants.SONG_NUMBER);
                // A failure to start the service is only logged. The restored list and position
                // stay in PlayerConstants.
                try {
                    Intent sIntent = new Intent(context, MusicService.class);
                    context.startService(sIntent);
                } catch (Exception sException) {
                    AudioPlayerUtils.v("Controls.PlayControl.Exception : "
                            + sException.getMessage());
                }
            }
        } else {
            // checke for valid message value and send message to player
            if (sMessageValue != null) {
                try {
                    // The message's what value is always 0. Play and pause are told apart only by
                    // obj, the resource string passed from playControl or pauseControl.
                    PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER
                            .obtainMessage(0, sMessageValue));
                } catch (Exception sException) {
                    AudioPlayerUtils.v("Controls.PlayControl.Exception : "
                            + sException.getMessage());
                }
            } else {
                Intent sIntent = new Intent(context, MusicService.class);
                context.startService(sIntent);
            }
        }
    }
}
