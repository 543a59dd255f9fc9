/*
 * Holds a playlist's integer id and name as a mutable pair: the constructor sets both, and each
 * getter and setter reads or replaces one of them on its own.
 */
package mp3player.music.audioplayer.music.model;

public class PlayListNameModel {

	private int mPlayListId = 0;

	private String mPlayListName = null;

	public PlayListNameModel(int iPlayListId, String strPlayListName) {
		this.mPlayListId = iPlayListId;
		this.mPlayListName = strPlayListName;
	}

	public int getPlaylistId() {
		return mPlayListId;
	}

	public void setPlaylistId(int playlistId) {
		this.mPlayListId = playlistId;
	}

	public String getPlaylistName() {
		return mPlayListName;
	}

	public void setPlaylistName(String playlistName) {
		this.mPlayListName = playlistName;
	}

}
