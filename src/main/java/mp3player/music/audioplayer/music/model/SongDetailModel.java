/*
 * Carries the details of one song: a long id, an integer album id, and string fields for duration,
 * artist, album, title, URL, name, size and play date. The ten-argument constructor fills every
 * field. After that, the play date is the only field with a setter, so every other field is
 * read-only. Duration and size are kept as text, so any arithmetic on them is up to the caller.
 */
package mp3player.music.audioplayer.music.model;

public class SongDetailModel {

	private long mSongId = 0;

	private String mSongDuration = null;

	private String mSongArtist = null;

	private String mSongAlbum = null;

	private String mSongTitle = null;

	private String mSongURL = null;

	private String mSongName = null;

	private String mSongSize = null;

	private String mSongPlayDate = null;

	private int mSongAlbumId = 0;

	/**
	 * Leaves every field at its default: the song id and album id are 0, and all string fields are
	 * null.
	 */
	public SongDetailModel() {
	}

	public SongDetailModel(long lSongId, String strSongDuration,
			String strSongArtist, String strSongAlbum, String strSongTitle,
			String strSongURL, String strSongName, String strSongSize,
			int iSongAlbumId, String strSongPlayDate) {
		this.mSongId = lSongId;
		this.mSongDuration = strSongDuration;
		this.mSongArtist = strSongArtist;
		this.mSongAlbum = strSongAlbum;
		this.mSongTitle = strSongTitle;
		this.mSongURL = strSongURL;
		this.mSongName = strSongName;
		this.mSongSize = strSongSize;
		this.mSongAlbumId = iSongAlbumId;
		this.mSongPlayDate = strSongPlayDate;
	}

	public long getSongId() {
		return mSongId;
	}

	public String getSongDuration() {
		return mSongDuration;
	}

	public String getSongArtist() {
		return mSongArtist;
	}

	public String getSongAlbum() {
		return mSongAlbum;
	}

	public String getSongTitle() {
		return mSongTitle;
	}

	public String getSongUrl() {
		return mSongURL;
	}

	public String getSongName() {
		return mSongName;
	}

	public String getSongSize() {
		return mSongSize;
	}

	public int getSongAlbumId() {
		return mSongAlbumId;
	}

	/**
	 * The play date can change after construction, unlike the other fields.
	 */
	public void setSongPlayDate(String strSongPlayDate) {
		this.mSongPlayDate = strSongPlayDate;
	}

	public String getSongPlayDate() {
		return mSongPlayDate;
	}

}
