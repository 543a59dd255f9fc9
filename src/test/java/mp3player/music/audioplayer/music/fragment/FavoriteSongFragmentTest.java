/*
 * Tests the Favorites screen against favourites written straight into the app's database before
 * HomeActivity starts, as a previous run would leave them. The first test lists, plays and removes
 * them; the second recreates the activity after clearing the app's statics, as after losing the
 * process, and expects the list to be loaded again. Each test begins by clearing those statics.
 */
package mp3player.music.audioplayer.music.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TestLibrary;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.DBUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The saved favourites are listed, played and removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSongFragmentTest {

	@org.junit.Before
	public void forgetTheLastTest() {
		// Clears the library and queue statics and closes database handles left by the other test
		// of this class, which shares the JVM.
		TestLibrary.forgetTheLastTest();
	}

	@Test
	public void listsPlaysAndRemovesFavourites() {
		String alpha = TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		String beta = TestLibrary.addSong("Beta", "Bob", "Second", 2, "Jazz", 100000);
		TestLibrary.addSong("Gamma", "Gus", "Third", 3, "Pop", 100000);
		// Only Alpha and Beta are favourites; Gamma must not be listed.
		favourite(alpha);
		favourite(beta);
		HomeActivity home = TestLibrary.startHome().get();

		home.findViewById(R.id.favorite_linearlayout).performClick();
		idle();
		ListView list = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("FavoriteSongFragment").getView().findViewById(R.id.song_listview);
		assertEquals("Favorites (2)", text(home.findViewById(R.id.title_textview)));
		// The later-saved favourite, Beta, is expected first.
		assertEquals("Beta", text(list.getChildAt(0).findViewById(R.id.song_title_textview)));
		assertEquals("Alpha", text(list.getChildAt(1).findViewById(R.id.song_title_textview)));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Starts MusicService for the recorded request so Beta actually plays.
		TestLibrary.runStartedServices();
		assertEquals("Beta - Bob", text(home.findViewById(R.id.song_name_textview)));
		assertEquals(DataSource.toDataSource(beta), shadowOf(MusicService.getMediaPlayer()).getDataSource());

		// Removing the playing favourite moves playback on to the one left.
		list.getChildAt(0).findViewById(R.id.song_detail_relativelayout).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		assertEquals("Remove from favorites", text(options.findViewById(R.id.favorite_title_textview)));
		// In this screen the favourite choice reads Remove from favorites, and clicking it removes
		// Beta, the song playing.
		options.findViewById(R.id.add_to_favorite_linearlayout).performClick();
		idle();
		assertEquals("Song removed", ShadowToast.getTextOfLatestToast());
		assertEquals("Favorites (1)", text(home.findViewById(R.id.title_textview)));
		assertEquals(1, list.getAdapter().getCount());
		// One favourite row must remain in the database table, matching the list.
		assertEquals(1, DBUtils.getFavoriteSongDB(home).query(DBUtils.FAVORITE_SONG_TABLE_NAME,
				null, null, null, null, null, null).getCount());
		assertEquals("Alpha - Ann", text(home.findViewById(R.id.song_name_textview)));
		assertEquals(DataSource.toDataSource(alpha), shadowOf(MusicService.getMediaPlayer()).getDataSource());
		assertEquals(true, MusicService.getMediaPlayer().isPlaying());
	}

	@Test
	public void listsFavouritesWhenShownAgainAfterTheProcessWasLost() {
		favourite(TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000));
		ActivityController<HomeActivity> controller = TestLibrary.startHome();
		controller.get().findViewById(R.id.favorite_linearlayout).performClick();
		idle();
		// Clearing the statics after Favorites is shown and then recreating the activity mimics a
		// process that was killed on that screen.
		TestLibrary.forgetTheLastTest();
		HomeActivity home = controller.recreate().get();
		idle();

		assertEquals("Favorites (1)", text(home.findViewById(R.id.title_textview)));
		assertEquals(1, ((ListView) home.getSupportFragmentManager().findFragmentByTag("FavoriteSongFragment")
				.getView().findViewById(R.id.song_listview)).getAdapter().getCount());
	}

	/** Saves the song as a favourite in the app's database, as an earlier run left it. */
	private static void favourite(String path) {
		// Looks up the MediaStore _ID of the song at that path; the favourite row stores that id
		// in its SongId column.
		Cursor cursor = TestLibrary.app().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
				MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
		cursor.moveToFirst();
		ContentValues values = new ContentValues();
		values.put("SongId", cursor.getLong(0));
		cursor.close();
		DBUtils.getFavoriteSongDB(TestLibrary.app()).insert(DBUtils.FAVORITE_SONG_TABLE_NAME, null, values);
	}

	private static void idle() {
		// Advances the main looper one second so delayed tasks run too.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
