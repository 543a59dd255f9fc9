/*
 * Builds the home menu: tappable rows for each section of the player, with song counts filled in
 * from AudioPlayerUtils. initControl makes this fragment the click listener of every row and sets
 * the font on the labels that carry no count. onResume runs on each return to the screen and
 * rewrites the six count labels from the current lists and maps, so counts loaded or changed while
 * away appear. onClick maps each row id either to a new fragment handed to
 * HomeActivity.switchFragment with its tag, or to the rate and video actions.
 */
package mp3player.music.audioplayer.music.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;
import mp3player.music.audioplayer.music.youtube.YoutubeActivity;

public class HomeFragment extends Fragment implements View.OnClickListener {

	// Declare the variable
	private TextView mAllSongTV, mFavoriteSongTV, mArtistSongTV, mAlbumSongTV,
			mRecentSongTV,mFolderTV;

	/**
	 * The layout is inflated without attaching to the container, because the fragment manager
	 * attaches the returned view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_home_layout,
				container, false);
		initControl(fragmentView);
		return fragmentView;
	}

	// Init the UI Components function
	private void initControl(View fragmentView) {
		// Passes false to both icon setters, where the list screens pass true to the menu icon
		// setter.
		HomeActivity.setMenuIconVisibility(false);
		HomeActivity.setHomeScreenIconVisibility(false);
		AudioPlayerUtils.setPageCount(true);
		HomeActivity.setPageTitle(getActivity().getResources().getString(
				R.string.home));
		LinearLayout allSongLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.all_song_linearlayout);
		// Every row shares this fragment's onClick, which tells them apart by view id.
		allSongLinearLayout.setOnClickListener(this);
		LinearLayout playlistLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.playlist_linearlayout);
		playlistLinearLayout.setOnClickListener(this);

		LinearLayout favoriteSongLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.favorite_linearlayout);
		favoriteSongLinearLayout.setOnClickListener(this);

		LinearLayout artistSongLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.artist_linearlayout);
		artistSongLinearLayout.setOnClickListener(this);

		LinearLayout albumSongLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.album_linearlayout);
		albumSongLinearLayout.setOnClickListener(this);

		LinearLayout recentPlaySongLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.recent_play_linearlayout);
		recentPlaySongLinearLayout.setOnClickListener(this);

		LinearLayout settingLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.setting_linearlayout);
		settingLinearLayout.setOnClickListener(this);

		LinearLayout rateAppLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.rate_app_linearlayout);
		rateAppLinearLayout.setOnClickListener(this);

		LinearLayout folderSongLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.folder_linearlayout);
		folderSongLinearLayout.setOnClickListener(this);

		LinearLayout scanSongLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.scan_music_linearlayout);
		scanSongLinearLayout.setOnClickListener(this);
		
		LinearLayout youtubeSongLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.youtube_music_linearlayout);
		youtubeSongLinearLayout.setOnClickListener(this);

		// TextView init
		mAllSongTV = (TextView) fragmentView.findViewById(R.id.all_song_textview);
		mFavoriteSongTV = (TextView) fragmentView.findViewById(R.id.favorite_song_textview);
		mArtistSongTV = (TextView) fragmentView.findViewById(R.id.artist_song_textview);
		mAlbumSongTV = (TextView) fragmentView.findViewById(R.id.album_song_textview);
		mRecentSongTV = (TextView) fragmentView.findViewById(R.id.recent_play_song_textview);
		TextView playlistSongTV = (TextView) fragmentView.findViewById(R.id.playlist_song_textview);
		mFolderTV = (TextView) fragmentView.findViewById(R.id.folder_textview);
		TextView settingTV = (TextView) fragmentView.findViewById(R.id.setting_textview);
		TextView rateTV = (TextView) fragmentView.findViewById(R.id.rate_textview);
		TextView scanTV = (TextView) fragmentView.findViewById(R.id.scan_textview);
		
		//Set Font
		Typeface typeface = AudioPlayerUtils.getTextTypeFaceFont();
		// These four labels show fixed text, so they get the bold font once here; the count labels
		// get it in onResume.
		playlistSongTV.setTypeface(typeface, Typeface.BOLD);
		settingTV.setTypeface(typeface, Typeface.BOLD);
		rateTV.setTypeface(typeface, Typeface.BOLD);
		scanTV.setTypeface(typeface, Typeface.BOLD);
		
	}

	@Override
	public void onResume() {
		// Logs before calling through to the superclass.
		AudioPlayerUtils.v("HomeFragment onResume Called");
		super.onResume();
		
		Typeface typeface = AudioPlayerUtils.getTextTypeFaceFont();
		
		// Each count is written only when its source is non-null, so a label whose data has not
		// loaded keeps its layout text and default font; 120 songs give the all-song string
		// formatted with 120.
		if (AudioPlayerUtils.getSongList() != null) {
			int songSize = AudioPlayerUtils.getSongList().size();
			String allSongStr = getResources().getString(R.string.all_song, songSize);
			mAllSongTV.setText(allSongStr);
			mAllSongTV.setTypeface(typeface, Typeface.BOLD);
		}

		if (AudioPlayerUtils.getFavoriteSongList() != null) {
			int favoriteSongSize = AudioPlayerUtils.getFavoriteSongList()
					.size();
			String favoriteSongStr = getResources().getString(
					R.string.favorite, favoriteSongSize);
			mFavoriteSongTV.setText(favoriteSongStr);
			mFavoriteSongTV.setTypeface(typeface, Typeface.BOLD);
		}

		// Artist, album and folder counts are map sizes, so they count distinct keys, not songs.
		if (AudioPlayerUtils.getSongByArtistMap() != null) {
			int artistSongSize = AudioPlayerUtils.getSongByArtistMap().size();
			String artistSongStr = getResources().getString(R.string.artist,
					artistSongSize);
			mArtistSongTV.setText(artistSongStr);
			mArtistSongTV.setTypeface(typeface, Typeface.BOLD);
		}

		if (AudioPlayerUtils.getSongByAlbumMap() != null) {
			int albumSongSize = AudioPlayerUtils.getSongByAlbumMap().size();
			String albumSongStr = getResources().getString(R.string.album,
					albumSongSize);
			mAlbumSongTV.setText(albumSongStr);
			mAlbumSongTV.setTypeface(typeface, Typeface.BOLD);
		}

		// Recent plays are counted from a list, like all songs and favorites.
		if (AudioPlayerUtils.getRecentSongList() != null) {
			int recentPlaySongSize = AudioPlayerUtils.getRecentSongList()
					.size();
			String recentPlaySongStr = getResources().getString(
					R.string.recent_play, recentPlaySongSize);
			mRecentSongTV.setText(recentPlaySongStr);
			mRecentSongTV.setTypeface(typeface, Typeface.BOLD);
		}

		if (AudioPlayerUtils.getSongByFolderMap() != null) {
			int folderSize = AudioPlayerUtils.getSongByFolderMap().size();
			String folderSongStr = getResources()
					.getString(R.string.folder, folderSize);
			mFolderTV.setText(folderSongStr);
			mFolderTV.setTypeface(typeface, Typeface.BOLD);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.all_song_linearlayout:

			// Each navigation case makes a fresh fragment and passes true with the section's tag,
			// so tapping a row twice builds two instances.
			Fragment allSongFragment = new AllSongFragment();
			((HomeActivity) getActivity()).switchFragment(allSongFragment,
					true, KeyUtils.ALL_SONG_FRAGMENT_TAG);
			break;

		case R.id.folder_linearlayout:
			Fragment folderFragment = new FolderFragment();
			((HomeActivity) getActivity()).switchFragment(
					folderFragment, true, KeyUtils.FOLDER_FRAGMENT_TAG);
			break;
			
		case R.id.scan_music_linearlayout:
			Fragment scanSongFragment = new SongScanFragment();
			((HomeActivity) getActivity()).switchFragment(
					scanSongFragment, true, KeyUtils.SCAN_FRAGMENT_TAG);
			break;

		case R.id.playlist_linearlayout:

			Fragment playlistFragment = new PlayListFragment();
			((HomeActivity) getActivity()).switchFragment(playlistFragment,
					true, KeyUtils.PLAYLIST_FRAGMENT_TAG);

			break;

		case R.id.setting_linearlayout:

			Fragment settingFragment = new SettingFragment();
			((HomeActivity) getActivity()).switchFragment(settingFragment,
					true, KeyUtils.SETTING_FRAGMENT_TAG);

			break;

		case R.id.rate_app_linearlayout:

			// Without a connection an alert shows the internet message and nothing is opened.
			if (AudioPlayerUtils.isConnectedToInternet(getActivity()
					.getApplicationContext())) {
				Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
				String appPackageName = getActivity().getPackageName();
				try {
					// Tries the store app's URI first; if no activity handles it,
					// ActivityNotFoundException leads to the same intent being sent to the web
					// store page for this package.
					rateAppIntent.setData(Uri.parse("market://details?id="
							+ appPackageName + "&hl=en"));
					startActivity(rateAppIntent);
				} catch (ActivityNotFoundException anfe) {
					rateAppIntent.setData(Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName + "&hl=en"));
					startActivity(rateAppIntent);
				}
			} else {
				AudioPlayerUtils.showAlertDialog(getActivity(), getResources()
						.getString(R.string.internet_message));
			}
			break;

		case R.id.album_linearlayout:
			Fragment albumFragment = new AlbumFragment();
			((HomeActivity) getActivity()).switchFragment(albumFragment, true,
					KeyUtils.ALBUM_FRAGMENT_TAG);
			break;

		case R.id.favorite_linearlayout:

			Fragment favoriteSongFragment = new FavoriteSongFragment();
			((HomeActivity) getActivity()).switchFragment(
					favoriteSongFragment, true, KeyUtils.FAVORITE_SONG_FRAGMENT_TAG);
			break;

		case R.id.artist_linearlayout:

			Fragment artistFragment = new ArtistFragment();
			((HomeActivity) getActivity()).switchFragment(artistFragment,
					true, KeyUtils.ARTIST_FRAGMENT_TAG);

			break;

		case R.id.recent_play_linearlayout:

			Fragment recentPlayFragment = new RecentPlaySongFragment();
			((HomeActivity) getActivity()).switchFragment(recentPlayFragment,
					true, KeyUtils.RECENT_PLAY_SONG_FRAGMENT_TAG);

			break;

		case R.id.youtube_music_linearlayout:

			// The video section opens its own activity rather than a fragment, so it bypasses
			// switchFragment.
			Intent youtubeIntent = new Intent(getActivity(),
					YoutubeActivity.class);
			getActivity().startActivity(youtubeIntent);
			break;
			
		// Any other id falls through with no action.
		default:
			break;

		}
	}
}
