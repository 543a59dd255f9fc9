/*
 * Tests YoutubeActivity against a local HTTP server that serves stubs/youtube-catalogue.json. Each
 * test starts the server, and its address reaches the app through the youtube.root.url system
 * property, which is cleared again afterwards. search types a query, clicks play_button, waits for
 * the search task on AsyncTask's serial executor and then advances the main looper. The tests
 * cover reaching the activity from the home tile, playing a result in the panel and the two steps
 * of back. They also check that later searches replace the list, that a server failure empties it
 * and that a restored player receives the chosen video.
 */
package mp3player.music.audioplayer.music.youtube;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.StandInYouTubePlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TestLibrary;
import youtube.stub.YoutubeSearchStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home → YouTube → search → results → tap one → the player panel plays it; back minimizes, back leaves. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {
	private HttpServer mServer;

	@Before
	public void startSearchServer() throws Exception {
		// Port 0 lets the server take a free port, which is read back from getAddress for the URL.
		mServer = YoutubeSearchStubServer.start(0, new File("stubs/youtube-catalogue.json"));
		System.setProperty("youtube.root.url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
	}

	@After
	public void stopSearchServer() {
		mServer.stop(0);
		// Cleared so a later test never points at this stopped server.
		System.clearProperty("youtube.root.url");
	}

	@Test
	public void searchTapPlaysInThePanelBackMinimizesThenLeaves() throws Exception {
		YoutubeActivity activity = startFromHome();
		View panel = activity.findViewById(R.id.dragLayout);
		assertEquals(View.GONE, panel.getVisibility());

		// The spaces around the query still give the guitar results.
		search(activity, "  guitar ");
		assertEquals(Arrays.asList("Acoustic Guitar Evening Session", "How to Tune a Guitar by Ear"), rows(activity));

		list(activity).getChildAt(1).performClick();
		settle();

		assertEquals(View.VISIBLE, panel.getVisibility());
		StandInYouTubePlayer player = StandInYouTubePlayer.getLastPlayer();
		// Tapping the second row loads that row's video and plays it, filling the channel title,
		// title and description.
		assertEquals("eV9fRa3BkK0", player.getVideoId());
		assertTrue(player.isPlaying());
		assertEquals("Harbour Strings", text(activity, R.id.ctitle));
		assertEquals("How to Tune a Guitar by Ear", text(activity, R.id.title));
		assertEquals("A short lesson on tuning each string without a tuner.", text(activity, R.id.desc1));
		View header = activity.findViewById(R.id.header);
		// When first shown, the header is full size at the top of the panel.
		assertEquals(1f, header.getScaleX(), 0.001f);
		assertEquals(0, header.getTop());

		// The first back only minimizes: the header shrinks to half scale at the bottom of the
		// panel, and the description fades to alpha 0.
		activity.onBackPressed();
		settle();
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(0.5f, header.getScaleX(), 0.001f);
		assertEquals(panel.getHeight() - header.getHeight(), header.getTop());
		assertEquals(0f, activity.findViewById(R.id.desc).getAlpha(), 0.001f);

		// With the panel already minimized, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterSearchesReplaceTheListFailuresEmptyItAndBackWithoutPlayingLeaves() throws Exception {
		// Built directly, without going through the home screen.
		YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
		search(activity, "guitar");
		assertEquals(2, rows(activity).size());

		// A new search replaces the two guitar rows with three rows.
		search(activity, "PIANO");
		assertEquals(Arrays.asList("Piano Lullabies for Sleep", "Jazz Trio Live at the Corner Club",
				"Classical Music for Studying"), rows(activity));

		// A query with no match leaves the list empty.
		search(activity, "no such video");
		assertEquals(0, rows(activity).size());

		search(activity, "guitar");
		// The server stops after a good search, so the next search fails, and the list is emptied
		// rather than keeping the earlier rows.
		mServer.stop(0);
		search(activity, "guitar");
		assertEquals(0, list(activity).getAdapter().getCount());

		// With no video ever shown, one back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPlayerRestoredAfterRotationPlaysTheChosenVideo() throws Exception {
		YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
		StandInYouTubePlayer restored = new StandInYouTubePlayer();
		// Passes a player with wasRestored true, as after a rotation, and no provider, before any
		// search.
		activity.onInitializationSuccess(null, restored, true);
		search(activity, "guitar");
		list(activity).getChildAt(1).performClick();
		settle();
		// The later tap loads the chosen video into that restored player.
		assertEquals("eV9fRa3BkK0", restored.getVideoId());
		assertTrue(restored.isPlaying());
	}

	private static YoutubeActivity startFromHome() {
		TestLibrary.startHome().get().findViewById(R.id.youtube_music_linearlayout).performClick();
		// Reads the intent the home tile fired, then builds the activity from it.
		Intent intent = shadowOf(TestLibrary.app()).getNextStartedActivity();
		assertEquals(YoutubeActivity.class.getName(), intent.getComponent().getClassName());
		YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
		TestLibrary.idle();
		return activity;
	}

	private static void search(YoutubeActivity activity, String query) throws Exception {
		((EditText) activity.findViewById(R.id.searchtext)).setText(query);
		activity.findViewById(R.id.play_button).performClick();
		// The search runs on AsyncTask's serial executor: a task queued after it ends after it.
		FutureTask<Void> after = new FutureTask<>(() -> null);
		// The FutureTask is queued behind the search on the same serial executor, so get returns
		// once the search is done, or throws a TimeoutException after 20 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(20, TimeUnit.SECONDS);
		// Then lets the main looper run the work the search posted there.
		settle();
	}

	private static void settle() {
		// Advances main-looper time by three simulated seconds, so posted and delayed work such as
		// the panel's moves runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static ListView list(YoutubeActivity activity) {
		return (ListView) activity.findViewById(R.id.yt_video_lsv);
	}

	private static List<String> rows(YoutubeActivity activity) {
		List<String> titles = new ArrayList<>();
		ListView list = list(activity);
		// Reads only the rows the ListView has laid out as children.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.yt_title_textview)).getText().toString());
		}
		return titles;
	}

	private static String text(YoutubeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
