/*
 * Backs a grid of albums, each cell showing the album title, its song count and cover art. Tapping
 * a cell opens the album's song list, and tapping its "more" area opens an options dialog. From
 * there the album's songs can be added to a new or existing playlist or to favorites, or deleted.
 * Deletion runs in DeleteSongTask: its background step removes MediaStore rows and prunes the
 * shared song maps and player lists, and its UI step then updates this adapter's lists and the
 * playback state. The album name list and the album id list are parallel by position, and the
 * album map is keyed by the same names.
 */
package mp3player.music.audioplayer.music.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TransparentProgressDialog;
import mp3player.music.audioplayer.music.fragment.AlbumSongFragment;
import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

/**
 * Grid adapter whose rows are album names; per-album songs come from the album map.
 */
public class AlbumGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private FragmentActivity mActivity;
	/**
	 * Album names by grid position; getCount and getItem read it directly, and a confirmed delete
	 * removes entries from it.
	 */
	private List<String> mAlbumList = null;
	/**
	 * Album ids at the same positions as mAlbumList; both lists must stay the same length and be
	 * removed from together.
	 */
	private List<Integer> mAlbumIdList = null;
	/**
	 * Songs per album name. getView reads the size of each entry, so every name in mAlbumList is
	 * expected to be a key here.
	 */
	private TreeMap<String, List<SongDetailModel>> mAlbumMap = AudioPlayerUtils.getSongByAlbumMap();
	/**
	 * Kept in fields so dialogs opened later (playlist creation, playlist rows) can dismiss the
	 * dialogs beneath them once songs are added.
	 */
	private Dialog mPlayListDialog = null, mDetailsDialog = null;
	/**
	 * Rebuilt by each DeleteSongTask background run with the songs whose MediaStore row was
	 * removed; onPostExecute reads it to detect a deleted playing song.
	 */
	private List<SongDetailModel> mDeletedSongList = null;
	/**
	 * Artist and folder names whose song list became empty during a delete; their keys are removed
	 * from the shared maps after the song loop. These lists are not reset between runs, so later
	 * runs try the earlier names again and skip any that are gone.
	 */
	private List<String> mDeletedArtistNameList = new ArrayList<String>();
	private List<String> mDeletedFolderNameList = new ArrayList<String>();
	/**
	 * Shared progress dialog: null means none is showing, so onPreExecute creates one only when
	 * null and onPostExecute sets it back to null.
	 */
	private TransparentProgressDialog mDialog = null;

	/**
	 * Holds the given lists by reference; the delete task later removes entries from them in
	 * place.
	 */
	public AlbumGridAdapter(List<String> mAlbumList, List<Integer> albumIdList, Context context, FragmentActivity activity) {
		this.mAlbumList = mAlbumList;
		this.mAlbumIdList = albumIdList;
		mInflater = LayoutInflater.from(context);
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mAlbumList.size();
	}

	@Override
	public String getItem(int position) {
		return mAlbumList.get(position);
	}

	/**
	 * Every row reports id 0; rows are identified by position only.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds a new row for the position without a recycled view or parent.
	 */
	public View getItemView(int itemPosition) {
		return getView(itemPosition, null, null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_gridview_row, null);
			vHolder.mAlbumTitleTV = (TextView) convertView.findViewById(R.id.album_title_textview);
			vHolder.mAlbumIV = (ImageView) convertView.findViewById(R.id.album_imageview);
			vHolder.mAlbumTitleTV.setTypeface(AudioPlayerUtils.getTextTypeFaceFont());
			vHolder.mCountTV = (TextView) convertView.findViewById(R.id.count_textview);
			vHolder.mCountTV.setTypeface(AudioPlayerUtils.getTextTypeFaceFont());
			vHolder.mMoreRL = (RelativeLayout) convertView.findViewById(R.id.detail_relativelayout);
			convertView.setTag(vHolder);
		} else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		String albumName = mAlbumList.get(position);
		// Rewritten on every bind because a recycled row may have shown another album; the "more"
		// click reads the name back from this tag.
		vHolder.mMoreRL.setTag(albumName);
		vHolder.mAlbumTitleTV.setText(albumName);
		int songCount = mAlbumMap.get(albumName).size();
		vHolder.mCountTV.setText(songCount + " music");
		int albumId = mAlbumIdList.get(position);
		String albumArtUri = "content://media/external/audio/albumart/" + albumId;
		ImageLoader.getInstance().displayImage(albumArtUri, vHolder.mAlbumIV);
		// Set again on each bind so the listener carries this row's current position into the
		// options dialog.
		vHolder.mMoreRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String albumName = (String) v.getTag();
				createDetailsDialog(albumName, position);
			}
		});
		// Reads the album name from the title text, passes it in a Bundle to a new
		// AlbumSongFragment and switches to it. The cast below requires the activity to be a
		// HomeActivity.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder albumHolder = (ViewHolder) v.getTag();
				if (albumHolder != null) {
					String albumName = albumHolder.mAlbumTitleTV.getText().toString();
					AudioPlayerUtils.v("Album Name : " + albumName);
					Bundle appData = new Bundle();
					appData.putString(KeyUtils.SELECTED_ALBUM, albumName);
					AlbumSongFragment albumSongFragment = new AlbumSongFragment();
					albumSongFragment.setArguments(appData);
					HomeActivity homeActivity = (HomeActivity) mActivity;
					homeActivity.switchFragment(albumSongFragment, true, KeyUtils.ARTIST_SONG_FRAGMENT_TAG);
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds the options dialog for one album. Playlist, favorite, delete and close stay visible,
	 * while the ringtone and details rows are hidden. Each action applies to every song in the
	 * album's list.
	 */
	private void createDetailsDialog(final String albumName, final int position) {
		AudioPlayerUtils.v("Selected Album : " + albumName);
		mDetailsDialog = new Dialog(mActivity);
		mDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDetailsDialog.setContentView(R.layout.custom_list_item_dialog);
		mDetailsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDetailsDialog.setCanceledOnTouchOutside(false);
		mDetailsDialog.show();
		LinearLayout addToPlaylistLL = (LinearLayout) mDetailsDialog.findViewById(R.id.add_to_playlsit_linearlayout);
		LinearLayout addToFavoriteLL = (LinearLayout) mDetailsDialog.findViewById(R.id.add_to_favorite_linearlayout);
		LinearLayout makeRingtoneLL = (LinearLayout) mDetailsDialog.findViewById(R.id.ringtone_linearlayout);
		makeRingtoneLL.setVisibility(View.GONE);
		LinearLayout songDetailsLL = (LinearLayout) mDetailsDialog.findViewById(R.id.details_linearlayout);
		songDetailsLL.setVisibility(View.GONE);
		LinearLayout closeLL = (LinearLayout) mDetailsDialog.findViewById(R.id.close_linearlayout);
		LinearLayout deleteLL = (LinearLayout) mDetailsDialog.findViewById(R.id.delete_linearlayout);
		closeLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDetailsDialog.dismiss();
			}
		});
		addToPlaylistLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generateAddToPlayListDialog(albumName);
			}
		});
		addToFavoriteLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds each non-null song to favorites. The success toast appears if at least one
				// insert returns a positive id, and the dialog is dismissed whether or not
				// anything was added.
				if ((albumName != null) && mAlbumMap != null) {
					List<SongDetailModel> songList  = mAlbumMap.get(albumName);
					if (songList != null) {
						boolean isInserted = false;
						for (int k = 0; k < songList.size(); k++) {
							SongDetailModel song = songList.get(k);
							if (song != null) {
								long songId = song.getSongId();
								long resultId = DBUtils.insertFavoriteSong(songId, mActivity);
								if (resultId > 0) {
									isInserted = true;
								}
							}
						}
						if (isInserted) {
							String message = mActivity.getResources().getString(R.string.album_add_favorite_successfully);
							Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
						}
					}
				}
				mDetailsDialog.dismiss();
			}
		});
		deleteLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The options dialog closes before the confirmation dialog opens, so cancelling
				// the confirmation leaves no dialog showing.
				if (albumName != null) {
					mDetailsDialog.dismiss();
					showDeleteDialog(albumName, position);
				}
			}
		});
	}

	/**
	 * Lists a "create playlist" row first, then one row per cached playlist; all rows are added to
	 * the same container in the dialog.
	 */
	private void generateAddToPlayListDialog(final String albumName) {
		mPlayListDialog = new Dialog(mActivity);
		mPlayListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPlayListDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		mPlayListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mPlayListDialog.setCanceledOnTouchOutside(false);
		mPlayListDialog.show();
		LinearLayout closeLL = (LinearLayout) mPlayListDialog.findViewById(R.id.close_linearlayout);
		closeLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayListDialog.dismiss();
			}
		});
		final LinearLayout addPlaylistLL = (LinearLayout) mPlayListDialog.findViewById(R.id.add_playlist_linearlayout);
		String createPlayListStr = mActivity.getResources().getString(R.string.create_playlist);
		// The id -1 marks this row as the create-playlist action rather than a real playlist.
		addedPlayListRow(createPlayListStr, -1, addPlaylistLL, albumName);
		List<PlayListNameModel> playlistModelList = AudioPlayerUtils.getPlayListNameList();
		if (playlistModelList != null) {
			if (playlistModelList.size() > 0) {
				for (int i = 0; i < playlistModelList.size(); i++) {
					PlayListNameModel playlistNameModel = playlistModelList.get(i);
					if (playlistNameModel != null) {
						String playListName = playlistNameModel.getPlaylistName();
						long playListId = playlistNameModel.getPlaylistId();
						addedPlayListRow(playListName, playListId, addPlaylistLL, albumName);
					}
				}
			}
		}
	}

	/**
	 * Asks for a new playlist name. On save, a positive id from the insert means the playlist was
	 * created: it is added to the cached playlist list, and the album's songs are inserted into
	 * it. Any other id is treated as a name that already exists.
	 */
	private void createPlayListFolderDialog(final String albumName, final LinearLayout addedPlayListLL) {
		final Dialog createPlaylistDialog = new Dialog(mActivity);
		createPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		createPlaylistDialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
		createPlaylistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		createPlaylistDialog.setCanceledOnTouchOutside(false);
		createPlaylistDialog.show();
		final EditText folderNameET = (EditText) createPlaylistDialog.findViewById(R.id.folder_name_edittext);
		Button saveButton = (Button) createPlaylistDialog.findViewById(R.id.save_button);
		Button cancelButton = (Button) createPlaylistDialog.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createPlaylistDialog.dismiss();
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String playListName = folderNameET.getText().toString();
				int newPlayListId = DBUtils.insertPlayListName(playListName, mActivity);
				if (newPlayListId > 0) {
					// Keeps the cached playlist list in step with the database so the next
					// playlist dialog lists the new playlist.
					AudioPlayerUtils.getPlayListNameList().add(new PlayListNameModel(newPlayListId, playListName));
					if ((albumName != null) && mAlbumMap != null) {
						List<SongDetailModel> songList  = mAlbumMap.get(albumName);
						if (songList != null) {
							boolean isInserted = false;
							for (int k = 0; k < songList.size(); k++) {
								SongDetailModel song = songList.get(k);
								if (song != null) {
									long songId = song.getSongId();
									long resultId = DBUtils.insertPlayListSong(songId, ""+newPlayListId, mActivity);
									if (resultId > 0) {
										isInserted = true;
									}
								}
							}
							// If no song insert succeeds, the new playlist still exists and all
							// three dialogs stay open with no message.
							if (isInserted) {
								// Dismissing all dialogs
								createPlaylistDialog.dismiss();
								mPlayListDialog.dismiss();
								mDetailsDialog.dismiss();
								// Show alert message
								String message = mActivity.getResources().getString(R.string.album_song_added_message);
								AudioPlayerUtils.showAlertDialog(mActivity, message);
							}
						}
					}
				} else {
					createPlaylistDialog.dismiss();
					String message = mActivity.getResources().getString(R.string.playlist_exists_message);
					AudioPlayerUtils.showAlertDialog(mActivity, message);
				}
			}
		});
		createPlaylistDialog.show();
	}

	/**
	 * Inflates one playlist row and stores its id as the name view's tag. The click handler reads
	 * that tag back: -1 opens the create dialog, and any other id receives the album's songs. The
	 * plus icon shows only on the -1 row.
	 */
	private void addedPlayListRow(String rowName, final long playListId, final LinearLayout addedPlayListLL, final String albumName) {
		final LinearLayout itemLayout = (LinearLayout) View.inflate(mActivity, R.layout.custom_created_playlist_dialog_row, null);
		TextView playListNameTV = (TextView) itemLayout.findViewById(R.id.playlist_name_textview);
		playListNameTV.setText(rowName);
		playListNameTV.setTextSize(20f);
		playListNameTV.setTag(playListId);
		ImageView addPlayListIV = (ImageView) itemLayout.findViewById(R.id.icon_imageview);
		if (playListId == -1) {
			addPlayListIV.setVisibility(View.VISIBLE);
		} else {
			addPlayListIV.setVisibility(View.GONE);
		}
		itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView playListTV = (TextView) itemLayout.findViewById(R.id.playlist_name_textview);
				// The tag was boxed from a long when set, so the cast to Long and unboxing match.
				long selectedPlayListId = (Long) playListTV.getTag();
				if (selectedPlayListId == -1) {
					createPlayListFolderDialog(albumName, addedPlayListLL);
				} else {
					// If any song insert returns a positive id, the playlist and options dialogs
					// close and a success alert is shown. If none does, only the playlist dialog
					// closes and the "song exists" alert is shown, leaving the options dialog
					// open.
					if ((albumName != null) && mAlbumMap != null) {
						List<SongDetailModel> songList  = mAlbumMap.get(albumName);
						if (songList != null) {
							boolean isInserted = false;
							for (int k = 0; k < songList.size(); k++) {
								SongDetailModel song = songList.get(k);
								if (song != null) {
									long songId = song.getSongId();
									long resultId = DBUtils.insertPlayListSong(songId, ""+selectedPlayListId, mActivity);
									if (resultId > 0) {
										isInserted = true;
									}
								}
							}
							if (isInserted) {
								// Dismissing all dialogs
								mPlayListDialog.dismiss();
								mDetailsDialog.dismiss();
								// Show alert message
								String message = mActivity.getResources().getString(R.string.album_song_added_message);
								AudioPlayerUtils.showAlertDialog(mActivity, message);
							} else {
								mPlayListDialog.dismiss();
								String message = mActivity.getResources().getString(R.string.song_exists_message);
								AudioPlayerUtils.showAlertDialog(mActivity, message);
							}
						}
					}
				}
			}
		});
		addedPlayListLL.addView(itemLayout);
	}

	/**
	 * Asks for confirmation, with the album name formatted into the message; the album is deleted
	 * only on "yes". Nothing is shown when the album map is null.
	 */
	private void showDeleteDialog(final String deleteAlbum, final int position) {
		if (mAlbumMap  != null) {
			final Dialog deletePlaylistDialog = new Dialog(mActivity);
			deletePlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deletePlaylistDialog.setContentView(R.layout.custom_option_alert_dialog);
			deletePlaylistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			deletePlaylistDialog.setCanceledOnTouchOutside(false);
			deletePlaylistDialog.show();
			TextView alertTextTV = (TextView) deletePlaylistDialog.findViewById(R.id.alert_message_textview);
			String alertMessage = mActivity.getResources().getString(R.string.playlist_delete_message, deleteAlbum);
			alertTextTV.setText(alertMessage);
			Button yesButton = (Button) deletePlaylistDialog.findViewById(R.id.yes_button);
			Button noButton = (Button) deletePlaylistDialog.findViewById(R.id.no_button);
			noButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePlaylistDialog.dismiss();
				}
			});
			yesButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePlaylistDialog.dismiss();
					deleteSong(deleteAlbum, position);
				}
			});
		}
	}

	/**
	 * Starts the asynchronous delete; the position is used later to remove the album from the
	 * adapter lists.
	 */
	private void deleteSong(String deleteAlbum, int position) {
		new DeleteSongTask(deleteAlbum, position).execute();
	}

	/**
	 * Row views cached per recycled row and stored as the row's tag.
	 */
	public class ViewHolder {
		ImageView mAlbumIV;
		TextView mAlbumTitleTV, mCountTV;
		RelativeLayout mMoreRL;
	}

	/**
	 * Deletes an album's songs. onPreExecute shows the progress dialog, doInBackground removes the
	 * songs from MediaStore and the shared collections, and onPostExecute updates the adapter, the
	 * playback state and the alerts. A deletePosition of -1 leaves the adapter lists unchanged.
	 */
	class DeleteSongTask extends AsyncTask<Void, Void, Boolean> {

		String albumName = null;
		int deletePosition = -1;

		public DeleteSongTask(String albumName, int deletePosition) {
			this.albumName = albumName;
			this.deletePosition = deletePosition;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Creates the progress dialog only if none is showing, so overlapping tasks share one
			// dialog.
			if (mDialog == null) {
				mDialog = new TransparentProgressDialog(mActivity);
				mDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Reset for each run so onPostExecute sees only this run's deleted songs.
			mDeletedSongList = new ArrayList<SongDetailModel>();
			List<SongDetailModel> deletedAlbumSongList = new ArrayList<SongDetailModel>();
			if (mAlbumMap != null) {
				try {
					// Copies the album's songs so the loop walks a snapshot while the shared lists
					// shrink below. If the album has no entry, addAll throws on null and the catch
					// turns the run into a false result.
					deletedAlbumSongList.addAll(mAlbumMap.get(albumName));
					if (deletedAlbumSongList != null) {
						boolean isDeleted = false;
						for (int i = 0; i < deletedAlbumSongList.size(); i++) {
							AudioPlayerUtils.v("Deleted Album Song List Size : " + deletedAlbumSongList.size());
							SongDetailModel deleteSongModel = deletedAlbumSongList.get(i);
							if (deleteSongModel != null) {
								String filePath = deleteSongModel.getSongUrl();
								// Doubles single quotes so the path fits inside the quoted SQL
								// literal; for example /music/Don't.mp3 becomes /music/Don''t.mp3.
								filePath = filePath.replaceAll("'", "''");
								// Removes the MediaStore audio row whose _data column equals the
								// song's path. The favorite, playlist, recent and in-memory
								// cleanup below runs only for a song whose row this deleted.
								int deletedRow = mActivity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data='" + filePath + "'", null);
								if (deletedRow > 0) {
									isDeleted = true;
								}
								if (deletedRow > 0) {
									mDeletedSongList.add(deleteSongModel);
									AudioPlayerUtils.v("Added Deleted Album Song List Size : " + mDeletedSongList.size());
									// The cached favorite, playlist and recent collections are
									// updated only when the matching database delete reports a
									// positive result.
									long favSongId = DBUtils.deleteFavoriteSong(deleteSongModel.getSongId(), mActivity);
									if (favSongId > 0) {
										AudioPlayerUtils.getFavoriteSongList().remove(deleteSongModel);
									}
									long playlistUpdatedId = DBUtils.deleteFromPlaylistSong(deleteSongModel.getSongId(), mActivity);
									if (playlistUpdatedId > 0) {
										// The playlist song map is rebuilt from the database
										// rather than edited in place.
										AudioPlayerUtils.setPlayListSongMap(mActivity);
									}
									long recentId = DBUtils.deleteRecentPlaySong(deleteSongModel.getSongId(), mActivity);
									if (recentId > 0) {
										AudioPlayerUtils.getRecentSongList().remove(deleteSongModel);
									}
									// Update Album Map
									TreeMap<String, List<SongDetailModel>> songByAlbumMap = AudioPlayerUtils.getSongByAlbumMap();
									// Stops at the first album list that holds the song, so a song
									// is expected in at most one album. Emptied album entries are
									// not recorded here; onPostExecute removes the deleted album's
									// key.
									if (songByAlbumMap != null) {
										Iterator<String> albumIterator = songByAlbumMap.keySet().iterator();
										while (albumIterator.hasNext()) {
											String albumName = albumIterator.next();
											List<SongDetailModel> songList = songByAlbumMap.get(albumName);
											if (songList != null) {
												if (songList.contains(deleteSongModel)) {
													songList.remove(deleteSongModel);
													break;
												}
											}
										}
									}
									// Update Artist Map
									TreeMap<String, List<SongDetailModel>> songByArtistMap = AudioPlayerUtils.getSongByArtistMap();
									// When the artist's list becomes empty, the name is only
									// recorded; the key is removed after the song loop rather than
									// through the map while its keys are being iterated.
									if (songByArtistMap != null) {
										Iterator<String> artistIterator = songByArtistMap.keySet().iterator();
										while (artistIterator.hasNext()) {
											String artistName = artistIterator.next();
											List<SongDetailModel> songList = songByArtistMap.get(artistName);
											if (songList != null) {
												if (songList.contains(deleteSongModel)) {
													songList.remove(deleteSongModel);
													if (songList.size() == 0) {
														mDeletedArtistNameList.add(artistName);
													}
													break;
												}
											}
										}
									}
									// Update Folder Map
									TreeMap<String, List<SongDetailModel>> songByFolderMap = AudioPlayerUtils.getSongByFolderMap();
									// Same pruning as for artists, applied to the folder map.
									if (songByFolderMap != null) {
										Iterator<String> folderIterator = songByFolderMap.keySet().iterator();
										while (folderIterator.hasNext()) {
											String folderName = folderIterator.next();
											List<SongDetailModel> songList = songByFolderMap.get(folderName);
											if (songList != null) {
												if (songList.contains(deleteSongModel)) {
													songList.remove(deleteSongModel);
													if (songList.size() == 0) {
														mDeletedFolderNameList.add(folderName);
													}
													break;
												}
											}
										}
									}
									// Update data from ArrayList
									List<SongDetailModel> songList = AudioPlayerUtils.getSongList();
									// The global song list; onPostExecute checks it for zero songs
									// to stop playback entirely.
									if (songList != null) {
										if (songList.contains(deleteSongModel)) {
											songList.remove(deleteSongModel);
										}
									}
									// Removes the song from the player's last-selected and
									// current-playlist lists so it cannot be played from them.
									List<SongDetailModel> lastPlayedSongList = PlayerConstants.LAST_SELECTED_LIST;
									if (lastPlayedSongList != null) {
										if (lastPlayedSongList.size() > 0) {
											if (lastPlayedSongList.contains(deleteSongModel)) {
												lastPlayedSongList.remove(deleteSongModel);
											}
										}
									}
									List<SongDetailModel> currentPlaylistSongList = PlayerConstants.CURRENT_PLAYLIST_LIST;
									if (currentPlaylistSongList != null) {
										if (currentPlaylistSongList.size() > 0) {
											if (currentPlaylistSongList.contains(deleteSongModel)) {
												currentPlaylistSongList.remove(deleteSongModel);
											}
										}
									}
								}
							}
						}
						// Drops artist keys left with no songs; the key check skips names already
						// removed in earlier runs.
						if (mDeletedArtistNameList != null) {
							if (mDeletedArtistNameList.size() > 0) {
								AudioPlayerUtils.v("Deleted Artist Name List size : " + mDeletedArtistNameList.size());
								TreeMap<String, List<SongDetailModel>> artistMap = AudioPlayerUtils.getSongByArtistMap();
								for (int i = 0; i < mDeletedArtistNameList.size(); i++) {
									String deletedArtistName = mDeletedArtistNameList.get(i);
									if (artistMap.containsKey(deletedArtistName)) {
										artistMap.remove(deletedArtistName);
									}
								}
							}
						}
						// Drops folder keys left with no songs, in the same way as for artists.
						if (mDeletedFolderNameList != null) {
							if (mDeletedFolderNameList.size() > 0) {
								AudioPlayerUtils.v("Deleted Folder Name List size : " + mDeletedFolderNameList.size());
								TreeMap<String, List<SongDetailModel>> folderMap = AudioPlayerUtils.getSongByFolderMap();
								for (int i = 0; i < mDeletedFolderNameList.size(); i++) {
									String deletedFolderName = mDeletedFolderNameList.get(i);
									if (folderMap.containsKey(deletedFolderName)) {
										folderMap.remove(deletedFolderName);
									}
								}
							}
						}
						// True if at least one MediaStore row was deleted, even when other songs
						// of the album were not.
						return isDeleted;
					}
				} catch (Exception e) {}
			}
			// Reached when the album map is null or an exception was thrown during the delete.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isDeleted) {
			// Clears the field after dismissing so the next task creates a new progress dialog.
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
				mDialog = null;
			}
			if (isDeleted) {
				if (mDeletedSongList != null) {
					if (mDeletedSongList.size() > 0) {
						AudioPlayerUtils.v("Deleted Song List Size : " + mDeletedSongList.size());
						boolean isPlayingSongDeleted = false;
						for (int i = 0; i < mDeletedSongList.size(); i++) {
							// Compares each deleted song's id, cast to int, with the id of the
							// song being played.
							if ((int) mDeletedSongList.get(i).getSongId() == PlayerConstants.PLAYED_SONG_ID) {
								isPlayingSongDeleted = true;
							}
						}
						if (isPlayingSongDeleted) {
							// Resets the song index when the list is too short or the index is out
							// of range. For a list of size 3 with index 3, the index becomes 0;
							// for a list of size 5 with index 2, the index is kept.
							if ((PlayerConstants.LAST_SELECTED_LIST.size() < 2) || (PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST.size())) {
								PlayerConstants.SONG_NUMBER = 0;
							}
							// Notifies the song-change handler so playback moves off the deleted
							// song.
							if (PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage() != null) {
								PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage
										());
							}
						}
					}
				}
				// Removes the album from the map and from both parallel lists at the same
				// position, refreshes the grid, then updates the page title with the remaining
				// album count.
				if(deletePosition > -1){
					mAlbumMap.remove(albumName);
					mAlbumList.remove(deletePosition);
					mAlbumIdList.remove(deletePosition);
					notifyDataSetChanged();
					TreeMap<String, List<SongDetailModel>> songByAlbumMap = AudioPlayerUtils.getSongByAlbumMap();
					if(songByAlbumMap != null){
						HomeActivity.setPageTitle(mActivity.getResources().getString(R.string.album, songByAlbumMap.size()));	
					}
					// When no songs remain, the saved last list and position are cleared, the
					// music service is stopped and the home screen is refreshed.
					if(AudioPlayerUtils.getSongList().size() == 0){
						// No songs left
						PlayerConstants.LAST_SELECTED_LIST.clear();
						AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_LIST, PlayerConstants.LAST_SELECTED_LIST, mActivity);
						AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_POSITION, -1, mActivity);
						Intent startIntent = new Intent(mActivity, MusicService.class);
						mActivity.stopService(startIntent);
						HomeActivity.updateUI();
					}
				}
				// Success or failure alert, chosen by whether any MediaStore row was deleted.
				String message = mActivity.getResources().getString(R.string.album_delete_message);
				AudioPlayerUtils.showAlertDialog(mActivity, message);
			} else {
				String message = mActivity.getResources().getString(R.string.album_not_delete_message);
				AudioPlayerUtils.showAlertDialog(mActivity, message);
			}
		}
	}
}
