/*
 * Declares one no-argument callback method that implementers run when called.
 */
package mp3player.music.audioplayer.music.utils;

public interface AdapterCallback {
    void onMethodCallback();
}
