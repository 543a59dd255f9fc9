/*
 * Holds the app's package-scoped permission name as a string constant.
 */
package mp3player.music.audioplayer.music;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String C2D_MESSAGE = "mp3player.music.audioplayer.music.permission.C2D_MESSAGE";
    }
}
