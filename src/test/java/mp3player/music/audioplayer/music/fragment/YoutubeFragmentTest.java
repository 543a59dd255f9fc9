/*
 * Hosts YoutubeFragment in a bare FragmentActivity and checks that no player exists until its play
 * button is clicked. After the click, a YouTubePlayerSupportFragment sits as a child fragment in
 * youtube_player_container, with its view inside that container. The last StandInYouTubePlayer
 * created holds the fragment's video id and reports playing.
 */
package mp3player.music.audioplayer.music.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.youtube.player.StandInYouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TestLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A host shows YoutubeFragment; its play button shows a player below it that loads and plays its video. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeFragmentTest {

	@Test
	public void playButtonInitializesAPlayerThatLoadsTheVideo() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		YoutubeFragment fragment = new YoutubeFragment();
		// commitNow adds the fragment synchronously, so its play_button is in the view tree before
		// the click below.
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commitNow();
		TestLibrary.idle();
		// Creating the fragment alone initializes no player.
		assertNull(StandInYouTubePlayer.getLastPlayer());

		host.findViewById(R.id.play_button).performClick();
		TestLibrary.idle();

		Fragment shown = fragment.getChildFragmentManager().findFragmentById(R.id.youtube_player_container);
		assertTrue(shown instanceof YouTubePlayerSupportFragment);
		// The player's view is a direct child of the container.
		assertSame(host.findViewById(R.id.youtube_player_container), shown.getView().getParent());
		StandInYouTubePlayer player = StandInYouTubePlayer.getLastPlayer();
		assertEquals("3LiubyYpEUk", player.getVideoId());
		assertTrue(player.isPlaying());
	}
}
