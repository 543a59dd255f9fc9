/*
 * Backs a list of music folders with three parallel lists (folder name, folder path, album id)
 * that share one index, plus a folder-to-songs map taken from AudioPlayerUtils when the adapter is
 * built. Each row's detail area opens an options dialog. From there the folder's songs can be
 * added to favorites, added to an existing or a newly created playlist, or deleted. Deletion runs
 * in DeleteSongTask: the background step removes each song from the MediaStore and from the shared
 * song collections, then the UI step drops the folder row, corrects the playing position and
 * refreshes the home screen. Dialog fields are shared so that inner dialogs can close the ones
 * that opened them.
 */
package mp3player.music.audioplayer.music.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TransparentProgressDialog;
import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

/**
 * Index i of mFolderList, mFolderPathList and mAlbumIdList always describes the same folder, so
 * any change must touch all three at the same index, as onPostExecute does.
 */
public class FolderListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mFolderList = null;
	private List<String> mFolderPathList = null;
	private List<Integer> mAlbumIdList = null;
	/**
	 * Kept in fields rather than locals so that the playlist and create-playlist dialogs can
	 * dismiss the dialogs underneath them once songs are added.
	 */
	private Dialog mPlayListDialog = null;
	private Dialog mDetailsDialog = null;
	/**
	 * Filled by doInBackground with the songs whose MediaStore row was actually removed, then read
	 * by onPostExecute to check whether the playing song was among them.
	 */
	private List<SongDetailModel> mDeletedSongList = null;
	/**
	 * Album names whose song list became empty during deletion; the map keys are removed only
	 * after the song loop finishes.
	 */
	private List<String> mDeletedAlbumNameList = new ArrayList<String>();
	private List<String> mDeletedArtistNameList = new ArrayList<String>();
	private FragmentActivity mActivity;
	/**
	 * Taken once when the adapter is created; every name in mFolderList must be a key here,
	 * because getView calls size() on the lookup result without a null check.
	 */
	private TreeMap<String, List<SongDetailModel>> mFolderMap = AudioPlayerUtils
			.getSongByFolderMap();
	/**
	 * Progress dialog shared by delete tasks; non-null means one is already showing, and
	 * onPostExecute sets it back to null after dismissing it.
	 */
	private TransparentProgressDialog mDialog = null;

	public FolderListAdapter(List<String> folderList,
			List<String> folderPathList, List<Integer> albumIDList,
			Context context, FragmentActivity activity) {
		this.mFolderList = folderList;
		this.mFolderPathList = folderPathList;
		this.mAlbumIdList = albumIDList;
		this.mInflater = LayoutInflater.from(context);
		this.mActivity = activity;
	}

	/**
	 * It is overridden method.
	 * 
	 * @see android.widget.Adapter#getCount()
	 * @return it return adapter size
	 */
	@Override
	public int getCount() {
		return this.mFolderList.size();
	}

	/**
	 * It is overridden method.
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 * @return it return folder name at the position
	 */
	@Override
	public String getItem(int position) {
		return this.mFolderList.get(position);
	}

	/**
	 * It is overridden method.
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 * @return it always return 0
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Passes no recycled view and no parent, so each call inflates a fresh row and binds it to the
	 * given position.
	 */
	public View getItemView(int position) {
		return getView(position, null, null);
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		TextView mFolderTitleTV;
		ImageView mFolderIV;
		TextView mCountTV;
		RelativeLayout mSongDetailRL;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		View returnView;
		// A null view means there is no row to recycle, so the layout is inflated and its views
		// are looked up once; otherwise the holder is read back from the tag.
		if (view == null) {
			holder = new ViewHolder();
			returnView = mInflater.inflate(R.layout.custom_music_list_row, null);
			holder.mFolderTitleTV = (TextView) returnView.findViewById(R.id.song_title_textview);
			holder.mFolderIV = (ImageView) returnView.findViewById(R.id.song_imageview);
			holder.mFolderTitleTV.setTypeface(AudioPlayerUtils.getTextTypeFaceFont());
			holder.mCountTV = (TextView) returnView.findViewById(R.id.song_artist_textview);
			holder.mCountTV.setTypeface(AudioPlayerUtils.getTextTypeFaceFont());
			holder.mSongDetailRL = (RelativeLayout) returnView.findViewById(R.id.song_detail_relativelayout);
			returnView.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			returnView = view;
		}

		String folderName = mFolderList.get(position);
		String folderPath = mFolderPathList.get(position);
		// The count is the size of the folder's song list; for example, a folder "Music" with 12
		// songs shows the title "Music - 12 music", and the path goes in the second text line.
		int count = mFolderMap.get(folderName).size();

		holder.mFolderTitleTV.setText(folderName + " - " + count + " music");
		holder.mCountTV.setText(folderPath);

		// Setting album cover
		int albumId = mAlbumIdList.get(position).intValue();
		Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
		Uri albumArtUri = Uri.withAppendedPath(artworkUri, String
				.valueOf(albumId));
		ImageLoader.getInstance().displayImage(albumArtUri.toString(),
				holder.mFolderIV);

		// The listener is set on every bind because it captures position; a recycled row therefore
		// always opens the dialog for the folder it currently shows.
		holder.mSongDetailRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createDetailsDialog(position);
			}
		});

		return returnView;
	}

	/**
	 * Method for create details dialog
	 * 
	 * @param position
	 */
	private void createDetailsDialog(final int position) {
		// The folder name is captured when the dialog opens, and all three actions below work on
		// that name.
		final String folderName = mFolderList.get(position);

		AudioPlayerUtils.v("Selected Folder : " + folderName);

		mDetailsDialog = new Dialog(mActivity);
		mDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDetailsDialog.setContentView(R.layout.custom_list_item_dialog);
		mDetailsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDetailsDialog.setCanceledOnTouchOutside(false);
		mDetailsDialog.show();

		LinearLayout addToPlayListLL = (LinearLayout) mDetailsDialog.findViewById(R.id.add_to_playlsit_linearlayout);
		LinearLayout addToFavoriteLL = (LinearLayout) mDetailsDialog.findViewById(R.id.add_to_favorite_linearlayout);
		LinearLayout ringToneLL = (LinearLayout) mDetailsDialog.findViewById(R.id.ringtone_linearlayout);
		// Hides the ringtone and details options together with their separator views, leaving add
		// to playlist, favorite, delete and close.
		mDetailsDialog.findViewById(R.id.ringtone_view).setVisibility(View.GONE);
		ringToneLL.setVisibility(View.GONE);
		LinearLayout detailsLL = (LinearLayout) mDetailsDialog.findViewById(R.id.details_linearlayout);
		detailsLL.setVisibility(View.GONE);
		mDetailsDialog.findViewById(R.id.detail_view).setVisibility(View.GONE);
		LinearLayout deleteLL = (LinearLayout) mDetailsDialog.findViewById(R.id.delete_linearlayout);
		LinearLayout closeLL = (LinearLayout) mDetailsDialog.findViewById(R.id.close_linearlayout);

		// Setting event for close button
		closeLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDetailsDialog.dismiss();
			}
		});

		// Setting event for add to playlist button
		addToPlayListLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generateAddToPlayListDialog(position);
			}
		});

		// Setting event for add to favorite button
		addToFavoriteLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each song id is inserted separately; a positive return from insertFavoriteSong
				// counts as added. The toast appears only if at least one insert returned a
				// positive value, but the dialog closes in every case.
				if (folderName != null) {
					if (mFolderMap != null) {
						List<SongDetailModel> songList = mFolderMap.get(folderName);
						if (songList != null) {
							boolean isFavorite = false;
							for (int i = 0; i < songList.size(); i++) {
								SongDetailModel model = songList.get(i);
								if (model != null) {
									// Inserting song in favorite playlist
									if (DBUtils.insertFavoriteSong(model.getSongId(),
											mActivity) > 0) {
										isFavorite = true;
									}
								}
							}
							if (isFavorite) {
								String message = mActivity.getResources().getString(R.string.folder_song_add_favorite_successfully);
								Toast.makeText(mActivity, message,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				mDetailsDialog.dismiss();
			}
		});

		// Setting event for delete playlist button
		deleteLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioPlayerUtils.v("Deleted Song Position : " + position);
				// The options dialog is closed before the confirmation opens, so only the
				// confirmation is on screen.
				mDetailsDialog.dismiss();
				if (folderName != null) {
					showDeleteDialog(folderName, position);
				}
			}
		});
	}

	/**
	 * Method for generate playlist dialog
	 * 
	 * @param position
	 */
	private void generateAddToPlayListDialog(final int position) {
		// Stored in mPlayListDialog so that row clicks and the create-playlist dialog can dismiss
		// it after a successful insert.
		mPlayListDialog = new Dialog(mActivity);
		mPlayListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPlayListDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		mPlayListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mPlayListDialog.setCanceledOnTouchOutside(false);
		mPlayListDialog.show();

		LinearLayout closeLL = (LinearLayout) mPlayListDialog
				.findViewById(R.id.close_linearlayout);

		// Setting event for close button
		closeLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayListDialog.dismiss();
			}
		});

		String createPlayList = mActivity.getResources().getString(R.string.create_playlist);
		final LinearLayout addPlayListLL = (LinearLayout) mPlayListDialog
				.findViewById(R.id.add_playlist_linearlayout);

		// The first row is always "create playlist" with id -1, the marker addedPlayListRow uses
		// to open the name dialog instead of inserting songs.
		addedPlayListRow(createPlayList, -1, addPlayListLL, position);

		List<PlayListNameModel> playListList = AudioPlayerUtils.getPlayListNameList();

		// One row per known playlist follows, in list order; null entries are skipped and an empty
		// or null list leaves only the create row.
		if (playListList != null && playListList.size() > 0) {
			for (int i = 0; i < playListList.size(); i++) {
				PlayListNameModel model = playListList.get(i);
				if (model != null) {
					addedPlayListRow(model.getPlaylistName(), model.getPlaylistId(), addPlayListLL, position);
				}
			}
		}
	}

	/**
	 * Method for create playlist folder dialog
	 * 
	 * @param position
	 * @param addedPlayListLL
	 */
	private void createPlayListFolderDialog(final int position,
			final LinearLayout addedPlayListLL) {
		// The folder is resolved from position now, so the save handler adds that folder's songs
		// even if the list changes while the dialog is open.
		final String selectedFolder = mFolderList.get(position);
		final Dialog createPlaylistDialog = new Dialog(mActivity);
		createPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		createPlaylistDialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
		createPlaylistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		createPlaylistDialog.setCanceledOnTouchOutside(false);
		createPlaylistDialog.show();

		final EditText folderNameET = (EditText) createPlaylistDialog
				.findViewById(R.id.folder_name_edittext);
		Button saveBTN = (Button) createPlaylistDialog
				.findViewById(R.id.save_button);
		Button cancelBTN = (Button) createPlaylistDialog
				.findViewById(R.id.cancel_button);

		// Setting event for cancel button
		cancelBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createPlaylistDialog.dismiss();
			}
		});

		// Setting event for save button
		saveBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is used exactly as typed. A positive id from insertPlayListName means a
				// new playlist was stored; it is also appended to the shared in-memory name list
				// so the next playlist dialog shows it. Any other value is treated as a name that
				// already exists.
				String playListName = folderNameET.getText().toString();

				// Inserting playlist name in database
				int playlistId = DBUtils.insertPlayListName(
						playListName, mActivity);

				// Checking playlist name exists or not in list,Performing if
				// not exists
				if (playlistId > 0) {
					// Adding playlist name in playlist array
					AudioPlayerUtils.getPlayListNameList().add(
							new PlayListNameModel(playlistId, playListName));
					// Songs go into the new playlist with the id passed as a string; if no insert
					// returns a positive value, all dialogs stay open and no message appears.
					if (selectedFolder != null) {
						if (mFolderMap != null) {
							List<SongDetailModel> songList = mFolderMap.get(selectedFolder);
							if (songList != null) {
								boolean isInserted = false;
								for (int i = 0; i < songList.size(); i++) {
									SongDetailModel model = songList.get(i);
									if (model != null) {
										// Inserting song in playlist
										if (DBUtils.insertPlayListSong(model.getSongId(), "" + playlistId, mActivity) > 0) {
											isInserted = true;
										}
									}
								}
								if (isInserted) {
									// Removing created playlist dialog
									createPlaylistDialog.dismiss();
									// Removing playlist dialog
									mPlayListDialog.dismiss();
									// Removing details dialog
									mDetailsDialog.dismiss();
									// Reached only after the create, playlist and details dialogs
									// have been closed, innermost first.
									AudioPlayerUtils.showAlertDialog(
											mActivity,
											mActivity.getResources().getString(R.string.folder_song_added_message));
								}
							}
						}
					}
				} else {
					// Removing created playlist dialog
					createPlaylistDialog.dismiss();
					AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.playlist_exists_message));
				}
			}
		});

		// Displaying dialog
		createPlaylistDialog.show();
	}

	/**
	 * Method for set row for playlist in list view
	 * 
	 * @param playlistName
	 * @param playlistId
	 * @param addedPlayListLL
	 * @param position
	 */
	private void addedPlayListRow(final String playlistName,
			final long playlistId, final LinearLayout addedPlayListLL,
			final int position) {
		// Each row resolves the folder from position when it is built; the click handler below
		// uses that name.
		final String selectedFolder = mFolderList.get(position);

		final LinearLayout itemLayout = (LinearLayout) View.inflate(mActivity,
				R.layout.custom_created_playlist_dialog_row, null);

		TextView playlistNameTV = (TextView) itemLayout
				.findViewById(R.id.playlist_name_textview);
		playlistNameTV.setText(playlistName);
		playlistNameTV.setTextSize(20);
		// The long id is autoboxed to Long for the tag, and the click handler casts it back with
		// (Long); storing any other type here would make the cast fail.
		playlistNameTV.setTag(playlistId);
		ImageView iconImageView = (ImageView) itemLayout
				.findViewById(R.id.icon_imageview);

		// Only the create row, with id -1, shows the icon.
		if (playlistId == -1) {
			iconImageView.setVisibility(View.VISIBLE);
		} else {
			iconImageView.setVisibility(View.GONE);
		}

		// Set event for each song
		itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView playlistTV = (TextView) itemLayout
						.findViewById(R.id.playlist_name_textview);
				long selectedPlaylistId = (Long) playlistTV.getTag();

				// The -1 marker opens the name dialog; any other id inserts the folder's songs
				// straight into that playlist.
				if (selectedPlaylistId == -1) {
					createPlayListFolderDialog(position, addedPlayListLL);
				} else {
					if (selectedFolder != null) {
						if (mFolderMap != null) {
							List<SongDetailModel> songList = mFolderMap.get(selectedFolder);
							if (songList != null) {
								boolean isInserted = false;
								for (int i = 0; i < songList.size(); i++) {
									SongDetailModel model = songList.get(i);
									if (model != null) {
										// Inserting song in playlist
										if (DBUtils.insertPlayListSong(model.getSongId(), "" + selectedPlaylistId, mActivity) > 0) {
											isInserted = true;
										}
									}
								}
								// If at least one song was inserted, both the playlist and details
								// dialogs close; otherwise only the playlist dialog closes and the
								// details dialog stays open behind the message.
								if (isInserted) {
									// Removing playlist dialog
									mPlayListDialog.dismiss();
									// Removing details dialog
									mDetailsDialog.dismiss();
									AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.folder_song_added_message));
								} else {
									// Removing playlist dialog
									mPlayListDialog.dismiss();
									// Display message for song exists in
									// playlist
									AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.song_exists_message));
								}
							}
						}
					}
				}
			}
		});

		// Adding row in list view
		addedPlayListLL.addView(itemLayout);
	}

	/**
	 * Method for display delete playlist dialog
	 * 
	 * @param folderName
	 * @param position
	 */
	private void showDeleteDialog(final String folderName, final int position) {
		// Nothing is shown when the folder map is null, so no deletion can start.
		if (mFolderMap != null) {
			final Dialog deletePlaylistDialog = new Dialog(mActivity);
			deletePlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deletePlaylistDialog.setContentView(R.layout.custom_option_alert_dialog);
			deletePlaylistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			deletePlaylistDialog.setCanceledOnTouchOutside(false);
			deletePlaylistDialog.show();

			TextView messageTV = (TextView) deletePlaylistDialog
					.findViewById(R.id.alert_message_textview);
			// The confirmation text is a format string filled with the folder name.
			messageTV.setText(mActivity.getResources().getString(R.string.playlist_delete_message, folderName));

			Button yesBTN = (Button) deletePlaylistDialog
					.findViewById(R.id.yes_button);
			Button noBTN = (Button) deletePlaylistDialog
					.findViewById(R.id.no_button);

			// Setting event for no button
			noBTN.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deletePlaylistDialog.dismiss();
				}
			});

			// Setting event for yes button
			yesBTN.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The confirmation closes before the task starts, so the task's progress
					// dialog is the only one showing.
					deletePlaylistDialog.dismiss();
					deleteSong(folderName, position);
				}
			});
		}
	}

	/**
	 * Method for delete song
	 * 
	 * @param folderName
	 * @param position
	 */
	private void deleteSong(String folderName, int position) {
		// A new task is created for each deletion because an AsyncTask instance can be executed
		// only once.
		new DeleteSongTask(folderName, position).execute();
	}

	/**
	 * Deletes every song of one folder. doInBackground removes the songs from the MediaStore and
	 * from the shared collections, and onPostExecute updates playback state and this adapter's
	 * lists on the UI thread.
	 */
	class DeleteSongTask extends AsyncTask<Void, Void, Boolean> {

		String folderName = null;
		/**
		 * The adapter position of the folder row; onPostExecute uses it to remove the same index
		 * from all three parallel lists.
		 */
		int deletePosition = -1;

		public DeleteSongTask(String folderName, int position) {
			this.folderName = folderName;
			this.deletePosition = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog is created only when none exists, so a second task that starts before the
			// first has finished reuses the dialog already showing.
			if (mDialog == null) {
				// Initializing dialog
				mDialog = new TransparentProgressDialog(mActivity);
				mDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isDeleted = false;
			// Replaced on each run, so onPostExecute sees only the songs deleted by this task.
			mDeletedSongList = new ArrayList<SongDetailModel>();
			List<SongDetailModel> songList = new ArrayList<SongDetailModel>();

			if (mFolderMap != null) {
				try {
					// Result is only taken over when the whole deletion finishes
					boolean songDeleted = false;
					List<SongDetailModel> folderSongList = mFolderMap.get(folderName);
					if (folderSongList != null) {
						// Works on a copy, so removals from the shared maps and lists below cannot
						// change the list being looped over.
						songList.addAll(folderSongList);
					}
					if (songList != null) {
						for (int i = 0; i < songList.size(); i++) {
							AudioPlayerUtils.v("Deleted Folder Song List Size : " + songList.size());
							SongDetailModel model = songList.get(i);
							if (model != null) {
								// Single quotes are doubled so the path can sit inside a quoted
								// SQL literal; for example, it's.mp3 becomes it''s.mp3.
								String fileName = model.getSongUrl().replaceAll("'", "''");
								ContentResolver contentResolver = mActivity.getContentResolver();
								// Matches the MediaStore DATA column exactly, so only a row with
								// this file path is deleted.
								String where = MediaStore.Audio.Media.DATA + "='" + fileName + "'";
								int deletedRows = contentResolver.delete(
										MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										where, null);

								// One deleted row is enough for the whole task to report success,
								// even if other songs of the folder could not be removed.
								if (deletedRows > 0) {
									songDeleted = true;
								}
								if (deletedRows > 0) {
									// Each deleted song is recorded for onPostExecute and then
									// removed from the favorite, playlist and recent tables and
									// their in-memory copies; the playlist song map is rebuilt
									// from the database rather than edited.
									mDeletedSongList.add(model);
									AudioPlayerUtils.v("Added Deleted Folder Song List Size : " + mDeletedSongList.size());

									// Removing song from favorite
									if (DBUtils.deleteFavoriteSong(model.getSongId(), mActivity) > 0) {
										AudioPlayerUtils.getFavoriteSongList().remove(model);
									}

									// Removing song from playlist
									if (DBUtils.deleteFromPlaylistSong(model.getSongId(), mActivity) > 0) {
										// Initializing playlist name list
										AudioPlayerUtils.setPlayListSongMap(mActivity);
									}

									// Removing song from recently played song
									if (DBUtils.deleteRecentPlaySong(model.getSongId(), mActivity) > 0) {
										AudioPlayerUtils.getRecentSongList().remove(model);
									}

									// Removing song from album song list
									Map<String, List<SongDetailModel>> albumSongMap = AudioPlayerUtils.getSongByAlbumMap();
									// Only the first album whose list contains the song is edited
									// (break). If that list becomes empty, the album name is
									// recorded and its key is removed after the song loop.
									if (albumSongMap != null) {
										Iterator<String> iterator = albumSongMap.keySet().iterator();
										while (iterator.hasNext()) {
											String key = iterator.next();
											List<SongDetailModel> keySongList = albumSongMap.get(key);
											if (keySongList != null) {
												if (keySongList.contains(model)) {
													keySongList.remove(model);
													if (keySongList.size() == 0) {
														mDeletedAlbumNameList.add(key);
													}
													break;
												}
											}
										}
									}

									// Removing song from artist song list
									Map<String, List<SongDetailModel>> artistSongMap = AudioPlayerUtils.getSongByArtistMap();
									// The artist map is handled the same way as the album map: the
									// song leaves the first list that holds it, and an artist
									// whose list becomes empty is recorded for removal later.
									if (artistSongMap != null) {
										Iterator<String> iterator = artistSongMap.keySet().iterator();
										while (iterator.hasNext()) {
											String key = iterator.next();
											List<SongDetailModel> keySongList = artistSongMap.get(key);
											if (keySongList != null) {
												if (keySongList.contains(model)) {
													keySongList.remove(model);
													if (keySongList.size() == 0) {
														mDeletedArtistNameList.add(key);
													}
													break;
												}
											}
										}
									}

									// Removing song from folder song list
									Map<String, List<SongDetailModel>> folderSongMap = AudioPlayerUtils.getSongByFolderMap();
									// The song leaves the first folder list that contains it; the
									// folder's own key is left here and is removed in
									// onPostExecute.
									if (folderSongMap != null) {
										Iterator<String> iterator = folderSongMap.keySet()
												.iterator();
										while (iterator.hasNext()) {
											String key = iterator.next();
											List<SongDetailModel> keySongList = folderSongMap.get(key);
											if (keySongList != null) {
												if (keySongList.contains(model)) {
													keySongList.remove(model);
													break;
												}
											}
										}
									}

									// Removing song from song list
									List<SongDetailModel> mainSongList = AudioPlayerUtils.getSongList();
									// The song is also removed from the main song list, the last
									// selected list and the current playing list; these lists can
									// shrink, which is why onPostExecute rechecks SONG_NUMBER.
									if (mainSongList != null && mainSongList.contains(model)) {
										mainSongList.remove(model);
									}

									// Removing song from last selected list
									List<SongDetailModel> lastSelectdList = PlayerConstants.LAST_SELECTED_LIST;
									if (lastSelectdList != null && lastSelectdList.size() > 0) {
										if (lastSelectdList.contains(model)) {
											lastSelectdList.remove(model);
										}
									}

									// Removing song from playing list
									List<SongDetailModel> playingList = PlayerConstants.CURRENT_PLAYLIST_LIST;
									if (playingList != null && playingList.size() > 0) {
										if (playingList.contains(model)) {
											playingList.remove(model);
										}
									}
								}
							}
						}
					}
					// Emptied album keys are removed now that the loop is done; containsKey skips
					// names that are no longer present.
					if (mDeletedAlbumNameList != null && mDeletedAlbumNameList.size() > 0) {
						AudioPlayerUtils.v("Deleted Album Name List size : " + mDeletedAlbumNameList.size());
						Map<String, List<SongDetailModel>> albumMap = AudioPlayerUtils.getSongByAlbumMap();
						for (int i = 0; i < mDeletedAlbumNameList.size(); i++) {
							String name = mDeletedAlbumNameList.get(i);
							if (albumMap.containsKey(name)) {
								albumMap.remove(name);
							}
						}
					}

					// The same cleanup for artists whose song lists became empty.
					if (mDeletedArtistNameList != null && mDeletedArtistNameList.size() > 0) {
						AudioPlayerUtils.v("Deleted Artist Name List size : " + mDeletedArtistNameList.size());
						Map<String, List<SongDetailModel>> artistMap = AudioPlayerUtils.getSongByArtistMap();
						for (int i = 0; i < mDeletedArtistNameList.size(); i++) {
							String name = mDeletedArtistNameList.get(i);
							if (artistMap.containsKey(name)) {
								artistMap.remove(name);
							}
						}
					}

					isDeleted = songDeleted;
				} catch (Exception e) {

				}
			}
			// Stays false when the folder map is null, when no MediaStore row was deleted, or when
			// an exception is caught partway through.
			return isDeleted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed and the field set back to null, so the next task creates a
			// fresh progress dialog.
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
			if (result) {
				if (mDeletedSongList != null && mDeletedSongList.size() > 0) {
					AudioPlayerUtils.v("Deleted Song List Size : " + mDeletedSongList.size());
					boolean isDeleted = false;
					for (int i = 0; i < mDeletedSongList.size(); i++) {
						SongDetailModel model = mDeletedSongList.get(i);
						// The song id is cast to int before being compared with PLAYED_SONG_ID; a
						// match means the currently playing song was deleted.
						if ((int) model.getSongId() == PlayerConstants.PLAYED_SONG_ID) {
							isDeleted = true;
						}
					}

					if (isDeleted) {
						// SONG_NUMBER is kept only if the shrunken last-selected list still has
						// more than one entry and the index is still inside it. For example, with
						// 3 songs left, index 1 is kept while index 3 is reset to 0; with one song
						// or none left it is always 0.
						if (PlayerConstants.LAST_SELECTED_LIST.size() > 1) {
							if (PlayerConstants.SONG_NUMBER < PlayerConstants.LAST_SELECTED_LIST.size()) {

							} else {
								PlayerConstants.SONG_NUMBER = 0;
							}
						} else {
							PlayerConstants.SONG_NUMBER = 0;
						}
						// An empty message is sent to SONG_CHANGE_HANDLER to signal the change of
						// song.
						if (PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage() != null) {
							PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
									.obtainMessage());
						}
					}
				}

				// The folder row is removed whenever at least one song was deleted, using the
				// position captured when the task was created.
				if (deletePosition > -1) {
					mFolderMap.remove(folderName);
					mFolderList.remove(deletePosition);
					mAlbumIdList.remove(deletePosition);
					// The path is read before it is removed from the list; index deletePosition is
					// removed from all three lists so they stay aligned.
					String folderPath = mFolderPathList.get(deletePosition);
					mFolderPathList.remove(deletePosition);
					// File.delete on a directory succeeds only if the directory is empty; the
					// result is only logged and does not affect the messages shown.
					File file = new File(folderPath);
					if (file != null) {
						AudioPlayerUtils.v1("Is Folder Delete : " + file.delete());
					}
					notifyDataSetChanged();

					List<SongDetailModel> songList = AudioPlayerUtils.getSongList();
					// With no songs left, the saved last-selected list is cleared and its position
					// stored as -1, the MusicService is stopped and the home screen is refreshed.
					if (songList.size() == 0) {
						PlayerConstants.LAST_SELECTED_LIST.clear();
						AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_LIST, PlayerConstants.LAST_SELECTED_LIST, mActivity);

						AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_POSITION, -1, mActivity);
						Intent intent = new Intent(mActivity, MusicService.class);
						mActivity.stopService(intent);
						HomeActivity.updateUI();

					}

					if (mFolderMap != null) {
						// The page title shows the folder count from the map, which now no longer
						// includes the deleted folder.
						HomeActivity.setPageTitle(mActivity.getResources().getString(R.string.folder, mFolderMap.size()));
					}
				}
				AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.folder_delete_message));
			} else {
				// Shown when nothing was deleted, including when doInBackground caught an
				// exception.
				AudioPlayerUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.folder_not_delete_message));
			}
		}
	}
}
