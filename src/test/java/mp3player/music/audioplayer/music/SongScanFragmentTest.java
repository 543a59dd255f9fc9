/*
 * Tests the scan screen's rebuild of the library from MediaStore. openScanWithANewSong sends
 * AsyncTask background work into mBackground so the test chooses when the scan's background step
 * runs. It adds Alpha before the home screen starts and Beta afterwards, so only a scan can find
 * Beta. The first test wraps the MediaStore provider to collect its cursors, then checks the
 * halfway progress, the rebuilt maps and that the single cursor was closed. The second stops the
 * scan before its background step runs and checks that the library keeps only one song.
 */
package mp3player.music.audioplayer.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan screen rebuilds the library from MediaStore, shows its progress, and can be stopped. */
@RunWith(RobolectricTestRunner.class)
public class SongScanFragmentTest {

	/**
	 * Background runnables captured from AsyncTask. Each test takes and runs the first one when it
	 * chooses.
	 */
	private final List<Runnable> mBackground = new ArrayList<>();

	/** The app keeps its library in statics, which outlive a test. */
	@Before
	public void forgetTheLastTest() {
		TestLibrary.forgetTheLastTest();
	}

	/** Home with one song known; a second song arrives in MediaStore afterwards. Opens the scan screen. */
	private HomeActivity openScanWithANewSong() {
		// Must be installed before the scan starts, so its background step lands in the list
		// instead of running.
		ShadowPausedAsyncTask.overrideExecutor(mBackground::add);
		TestLibrary.addSong("Alpha", "Ann", "First", 1, "Rock", 200000);
		HomeActivity home = TestLibrary.startHome().get();
		// Beta's artist and album are lowercase here. The later assertions expect them capitalized
		// in the maps.
		TestLibrary.addSong("Beta", "bob", "second", 2, "Jazz", 100000);
		home.findViewById(R.id.scan_music_linearlayout).performClick();
		TestLibrary.idle();
		assertEquals(home.getString(R.string.scan_music), text(home, R.id.title_textview));
		return home;
	}

	@Test
	public void scanShowsProgressAndSongNamesThenUpdatesTheLibraryAndFinishGoesBack() {
		HomeActivity home = openScanWithANewSong();
		// MediaStore's cursors pass through here, so the test can see that the scan closes its own.
		List<Cursor> cursors = new ArrayList<>();
		// The original provider is fetched before the wrapper is registered, so the wrapper can
		// delegate to it.
		ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		// Only query is delegated. The other methods are stubs the scan does not rely on.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				cursors.add(store.query(u, p, s, a, o));
				// Returns the very cursor it recorded, so a close by the scan shows up in the
				// list.
				return cursors.get(cursors.size() - 1);
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});

		home.findViewById(R.id.start_scan_music_btn).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.stop_scan_music_btn).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.start_scan_music_btn).getVisibility());
		// Idling runs the pre-execute work. The background step stays queued in mBackground.
		TestLibrary.idle();
		// Runs the scan's background step, which posts its progress to the main looper.
		mBackground.remove(0).run();
		// Runs exactly one posted task: the update after the first of two songs. That gives 1/2 =
		// 50%, shown with Alpha's display name.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("50%", text(home, R.id.percentage_textview));
		assertEquals("Alpha.mp3", text(home, R.id.scan_status_textview));
		assertEquals(50, ((ProgressBar) home.findViewById(R.id.scan_progressbar)).getProgress());
		// Runs the rest: the second update and the completion.
		TestLibrary.idle();

		assertEquals(100, ((ProgressBar) home.findViewById(R.id.scan_progressbar)).getProgress());
		assertEquals(View.GONE, home.findViewById(R.id.scan_status_textview).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.stop_scan_music_btn).getVisibility());
		assertEquals(2, AudioPlayerUtils.getSongList().size());
		// Keys come out in sorted order, not scan order. Jazz precedes Rock although Alpha, in
		// Rock, is scanned first.
		assertEquals("[Ann, Bob]", AudioPlayerUtils.getSongByArtistMap().keySet().toString());
		assertEquals("[First, Second]", AudioPlayerUtils.getSongByAlbumMap().keySet().toString());
		assertEquals("[Jazz, Rock]", AudioPlayerUtils.getSongByFolderMap().keySet().toString());
		// The song at index 1 is Beta, found again by its id.
		assertEquals("Beta", AudioPlayerUtils.getSongDetailModel(
				AudioPlayerUtils.getSongList().get(1).getSongId()).getSongTitle());
		// One query was made, and its cursor was closed.
		assertEquals(1, cursors.size());
		assertTrue(cursors.get(0).isClosed());

		// Finish returns to home, where the counts now show two songs and two albums.
		home.findViewById(R.id.finish_scan_music_btn).performClick();
		TestLibrary.idle();
		assertEquals("Home", text(home, R.id.title_textview));
		assertEquals(home.getString(R.string.all_song, 2), text(home, R.id.all_song_textview));
		assertEquals(home.getString(R.string.album, 2), text(home, R.id.album_song_textview));
	}

	@Test
	public void stopCancelsTheScanAndKeepsTheLibrary() {
		HomeActivity home = openScanWithANewSong();

		home.findViewById(R.id.start_scan_music_btn).performClick();
		// Stop is pressed before the background step has run.
		home.findViewById(R.id.stop_scan_music_btn).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.start_scan_music_btn).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.stop_scan_music_btn).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.percentage_textview).getVisibility());
		// The queued step runs after the stop. The finish button stays hidden and the library is
		// not replaced.
		mBackground.remove(0).run();
		TestLibrary.idle();

		assertEquals(View.GONE, home.findViewById(R.id.finish_scan_music_btn).getVisibility());
		assertEquals(1, AudioPlayerUtils.getSongList().size());
		assertTrue(AudioPlayerUtils.getSongByAlbumMap().containsKey("First"));
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
