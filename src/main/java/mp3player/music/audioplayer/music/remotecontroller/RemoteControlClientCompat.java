package mp3player.music.audioplayer.music.remotecontroller;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * Lock screen client of the player service. It passes every call to the framework's
 * RemoteControlClient, which exists on every API level the app runs on.
 */
public class RemoteControlClientCompat {

	private final RemoteControlClient mClient;

	/**
	 * The pending intent is the ACTION_MEDIA_BUTTON broadcast that media keys and the lock screen
	 * buttons send.
	 */
	public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
		mClient = new RemoteControlClient(mediaButtonIntent);
	}

	/**
	 * The service passes 16 for playing and 4 for paused (the values of FLAG_KEY_MEDIA_PAUSE and
	 * FLAG_KEY_MEDIA_PLAY, the button then shown). They are turned into PLAYSTATE_PLAYING and
	 * PLAYSTATE_PAUSED here; any other value is passed on as a play state.
	 */
	public void setPlaybackState(int state) {
		if (state == 16) {
			state = RemoteControlClient.PLAYSTATE_PLAYING;
		} else if (state == 4) {
			state = RemoteControlClient.PLAYSTATE_PAUSED;
		}
		mClient.setPlaybackState(state);
	}

	/**
	 * Flags are the RemoteControlClient.FLAG_KEY_MEDIA_* values of the accepted keys.
	 */
	public void setTransportControlFlags(int flags) {
		mClient.setTransportControlFlags(flags);
	}

	/**
	 * The returned editor's put methods chain; apply() sends the values to the client.
	 */
	public RemoteControlClient.MetadataEditor editMetadata(boolean startEmpty) {
		return mClient.editMetadata(startEmpty);
	}

	RemoteControlClient getActualRemoteControlClient() {
		return mClient;
	}
}
