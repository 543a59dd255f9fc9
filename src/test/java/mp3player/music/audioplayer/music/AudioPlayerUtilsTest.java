/*
 * Checks three pieces of AudioPlayerUtils. The first is the library index that is built when home
 * starts: the maps by artist, album and folder, and the album id list. The second is the
 * shared-preference store with its typed getters. The third is the text for song durations. titles
 * turns an index map into text, in the map's own order, so that a whole map can be compared in one
 * assertion.
 */
package mp3player.music.audioplayer.music;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The library index, the saved preferences and the time text. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerUtilsTest {

	/** The app keeps its library in statics, which outlive a test. */
	@Before
	public void forgetTheLastTest() {
		TestLibrary.forgetTheLastTest();
	}

	@Test
	public void indexFoldsUnknownArtistsAndFirstLettersAndKeysFoldersByName() {
		// A null, an empty and a "<UNKNOWN>" artist all fall under "Unknown Artist". The folder
		// "Live/Rock" is keyed as Rock, the same as the plain "Rock" folder.
		TestLibrary.addSong("One", null, "first", 1, "Rock", 200000);
		TestLibrary.addSong("Two", "", "First", 1, "Live/Rock", 500);
		TestLibrary.addSong("Three", "<UNKNOWN>", "Second", 2, "Jazz", 65000);
		TestLibrary.addSong("Four", "abba", "x", 3, "Jazz", 65000);
		TestLibrary.addSong("Five", "Abba", "X", 3, "Jazz", 65000);
		TestLibrary.addSong("Six", "aBBA", "Second", 2, "Jazz", 65000);
		TestLibrary.startHome();

		// Keys come out in String order, so "ABBA" sorts before "Abba" because 'B' comes before
		// 'b'. "abba" and "Abba" share one key, while "aBBA" keeps its own.
		assertEquals("{ABBA=[Six], Abba=[Four, Five], Unknown Artist=[One, Two, Three]}",
				titles(AudioPlayerUtils.getSongByArtistMap()));
		// "first" and "First" share a key, but "x" and "X" stay apart even though both have album
		// id 3.
		assertEquals("{First=[One, Two], Second=[Three, Six], X=[Five], x=[Four]}",
				titles(AudioPlayerUtils.getSongByAlbumMap()));
		assertEquals("{Jazz=[Three, Four, Five, Six], Rock=[One, Two]}",
				titles(AudioPlayerUtils.getSongByFolderMap()));
		// Albums with the same id are listed once, so six songs give the three ids 1, 2 and 3.
		assertEquals("[1, 2, 3]", AudioPlayerUtils.getAlbumIdList().toString());

		SongDetailModel one = AudioPlayerUtils.getSongByFolderMap().get("Rock").get(0);
		assertEquals("Unknown Artist", one.getSongArtist());
		// 200000 ms is 200 s, which is 3 min 20 s, shown as "03:20".
		assertEquals("03:20", one.getSongDuration());
		assertEquals("3.5 MB", one.getSongSize());
		// The 500 ms song shows its duration as "0".
		assertEquals("0", AudioPlayerUtils.getSongByFolderMap().get("Rock").get(1).getSongDuration());
	}

	@Test
	public void savedPreferencesComeBackWithTheirTypes() {
		Context app = TestLibrary.app();
		TestLibrary.addSong("One", "Ann", "First", 1, "Rock", 200000);
		TestLibrary.addSong("Two", "Bob", "Second", 2, "Jazz", 100000);
		TestLibrary.startHome();

		// Nothing has been saved yet, so the last selected list is null rather than empty.
		assertNull(AudioPlayerUtils.getLastSelectedList(app));
		List<SongDetailModel> songs = AudioPlayerUtils.getSongList();
		AudioPlayerUtils.savePreferences("selected_list", songs, app);
		AudioPlayerUtils.savePreferences("SELECTED_POSITION", 1, app);
		List<SongDetailModel> saved = AudioPlayerUtils.getLastSelectedList(app);
		assertEquals(2, saved.size());
		for (int i = 0; i < 2; i++) {
			// The saved list comes back as new objects, so the fields are compared one by one.
			assertEquals(songs.get(i).getSongId(), saved.get(i).getSongId());
			assertEquals(songs.get(i).getSongTitle(), saved.get(i).getSongTitle());
			assertEquals(songs.get(i).getSongUrl(), saved.get(i).getSongUrl());
			assertEquals(songs.get(i).getSongDuration(), saved.get(i).getSongDuration());
			assertEquals(songs.get(i).getSongAlbumId(), saved.get(i).getSongAlbumId());
		}
		assertEquals(1, AudioPlayerUtils.getLastSongPosition(app));

		// With no background saved, the default is skin_1; saving the name "skin_4" maps to its
		// drawable.
		assertEquals(R.drawable.skin_1, AudioPlayerUtils.getLastSelectorBG(app));
		AudioPlayerUtils.savePreferences("Background", "skin_4", app);
		assertEquals(R.drawable.skin_4, AudioPlayerUtils.getLastSelectorBG(app));
		AudioPlayerUtils.savePreferences("bass_boost", 700, app);
		assertEquals(700, AudioPlayerUtils.getLastBassBoostValue(app));
		AudioPlayerUtils.savePreferences("song_playing", true, app);
		assertEquals(true, AudioPlayerUtils.getSongPlayed(app));
		// Only the first four keys ignore case; an unknown key writes nothing.
		AudioPlayerUtils.savePreferences("BACKUP_WITH_SONG", true, app);
		assertFalse(AudioPlayerUtils.getIsBackupWithSong(app));
	}

	@Test
	public void durationTextIsMinutesAndSecondsWithUnpaddedHours() {
		// 65999 ms gives 65 whole seconds, because the milliseconds are dropped, which is 01:05.
		assertEquals("00:00", AudioPlayerUtils.getDuration(0));
		assertEquals("01:05", AudioPlayerUtils.getDuration(65999));
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s. Hours are not padded, while minutes and
		// seconds are.
		assertEquals("1:02:05", AudioPlayerUtils.getDuration(3725000));
		// 43200000 ms is exactly 12 hours.
		assertEquals("12:00:00", AudioPlayerUtils.getDuration(43200000));
	}

	private static String titles(Map<String, List<SongDetailModel>> map) {
		StringBuilder text = new StringBuilder("{");
		for (Map.Entry<String, List<SongDetailModel>> entry : map.entrySet()) {
			// A length above 1 means an entry follows the opening brace, so a separator goes
			// first.
			text.append(text.length() > 1 ? ", " : "").append(entry.getKey()).append("=[");
			for (int i = 0; i < entry.getValue().size(); i++) {
				text.append(i > 0 ? ", " : "").append(entry.getValue().get(i).getSongTitle());
			}
			text.append("]");
		}
		return text.append("}").toString();
	}
}
