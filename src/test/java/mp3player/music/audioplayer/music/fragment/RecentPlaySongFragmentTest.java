/*
 * Robolectric tests that drive HomeActivity through its tiles and check the recent-play record.
 * Clicking songs in the all-songs list writes one row per song, with a time taken during the
 * click. The Recently played list then shows those songs newest first and plays them. Each test
 * starts from TestLibrary.forgetTheLastTest, and the helpers open a tile's fragment, advance the
 * main looper and read TextViews. The second test writes a row straight into the table, clears
 * state and recreates the activity, so the list can only come from the database.
 */
package mp3player.music.audioplayer.music.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TestLibrary;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each played song is recorded with its time; Recently played lists them newest first and plays them. */
@RunWith(RobolectricTestRunner.class)
public class RecentPlaySongFragmentTest {

	@org.junit.Before
	public void forgetTheLastTest() {
		// Runs before each test, so counts asserted below, such as the two recent rows, do not
		// include rows an earlier test left.
		TestLibrary.forgetTheLastTest();
	}

	@Test
	public void recordsPlayedSongsAndPlaysThemFromTheList() {
		String alpha = TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		TestLibrary.addSong("Beta", "Bob", "Second", 2, "Jazz", 100000);
		HomeActivity home = TestLibrary.startHome().get();
		ListView all = open(home, R.id.all_song_linearlayout, "AllSongFragment");
		// start, between and end bracket each click, so the SONG_TIME stored for the first play
		// must lie in [start, between] and the second in [between, end].
		long start = System.currentTimeMillis();
		all.performItemClick(all.getChildAt(0), 0, 0);
		// Runs the services the first click started before between is read and before the second
		// click.
		TestLibrary.runStartedServices();
		long between = System.currentTimeMillis();
		all.performItemClick(all.getChildAt(1), 1, 0);
		TestLibrary.idle();
		long end = System.currentTimeMillis();

		// Ordered by SongIndex, the rows come back in the order the songs were played, which the
		// two pairs of checks below rely on.
		Cursor rows = DBUtils.getRecentPlaySongDB(home).query(DBUtils.RECENT_PLAY_SONG_TABLE_NAME,
				new String[]{"SongId", DBUtils.SONG_TIME}, null, null, null, null, "SongIndex");
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals(AudioPlayerUtils.getSongList().get(0).getSongId(), rows.getLong(0));
		assertTrue(rows.getLong(1) >= start && rows.getLong(1) <= between);
		rows.moveToNext();
		assertEquals(AudioPlayerUtils.getSongList().get(1).getSongId(), rows.getLong(0));
		assertTrue(rows.getLong(1) >= between && rows.getLong(1) <= end);
		rows.close();

		// Back to the menu, so the recent_play tile can be clicked.
		home.findViewById(R.id.menu_icon_linearlayout).performClick();
		idle();
		ListView recent = open(home, R.id.recent_play_linearlayout, "RecentPlaySongFragment");
		// The title carries the row count, and Beta, played second, is row 0 because the list is
		// newest first.
		assertEquals("Recently Played (2)", text(home.findViewById(R.id.title_textview)));
		assertEquals("Beta", text(recent.getChildAt(0).findViewById(R.id.song_title_textview)));
		assertEquals("Alpha", text(recent.getChildAt(1).findViewById(R.id.song_title_textview)));

		// Playing from this list leaves its order as it is.
		recent.performItemClick(recent.getChildAt(1), 1, 0);
		idle();
		// The bar shows "title - artist", and the player's data source is the path addSong
		// returned for Alpha.
		assertEquals("Alpha - Ann", text(home.findViewById(R.id.song_name_textview)));
		assertEquals(DataSource.toDataSource(alpha), shadowOf(MusicService.getMediaPlayer()).getDataSource());
		assertEquals("Beta", AudioPlayerUtils.getRecentSongList().get(0).getSongTitle());
		// Still two rows: replaying Alpha from this list adds no second row for it.
		assertEquals(2, DBUtils.getRecentPlaySongDB(home).query(DBUtils.RECENT_PLAY_SONG_TABLE_NAME,
				null, null, null, null, null, null).getCount());
	}

	@Test
	public void listsRecentSongsWhenShownAgainAfterTheProcessWasLost() {
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		ActivityController<HomeActivity> controller = TestLibrary.startHome();
		android.content.ContentValues played = new android.content.ContentValues();
		played.put("SongId", AudioPlayerUtils.getSongList().get(0).getSongId());
		played.put(DBUtils.SONG_TIME, System.currentTimeMillis());
		// Written straight into the table without playing anything, so only the database holds
		// this play.
		DBUtils.getRecentPlaySongDB(controller.get()).insert(DBUtils.RECENT_PLAY_SONG_TABLE_NAME, null, played);
		open(controller.get(), R.id.recent_play_linearlayout, "RecentPlaySongFragment");
		// Clears the static lists after the fragment was shown, so the recreated fragment must
		// reload from the database to show one row.
		TestLibrary.forgetTheLastTest();
		HomeActivity home = controller.recreate().get();
		idle();

		assertEquals("Recently Played (1)", text(home.findViewById(R.id.title_textview)));
		assertEquals(1, ((ListView) home.getSupportFragmentManager().findFragmentByTag("RecentPlaySongFragment")
				.getView().findViewById(R.id.song_listview)).getAdapter().getCount());
	}

	/**
	 * Clicks a home tile, lets the fragment appear, then finds it by tag and returns its
	 * song_listview; a tag that was never added fails with a NullPointerException.
	 */
	private static ListView open(HomeActivity home, int tile, String tag) {
		home.findViewById(tile).performClick();
		idle();
		return (ListView) home.getSupportFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.song_listview);
	}

	/**
	 * Advances the main looper by one simulated second, so posted and delayed UI work runs before
	 * the next check.
	 */
	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
