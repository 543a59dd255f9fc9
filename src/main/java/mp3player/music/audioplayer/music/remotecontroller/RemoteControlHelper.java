package mp3player.music.audioplayer.music.remotecontroller;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat's framework client with the audio manager.
 */
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
	}
}
