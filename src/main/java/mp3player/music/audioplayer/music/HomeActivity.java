/*
 * Runs the app's main screen, which holds a fragment container, a player bar (song name, album
 * art, elapsed and total time, seek bar, transport buttons), a banner ad and an interstitial ad.
 * Its widgets sit in static fields, so other classes can call the static methods updateUI,
 * changeButton, changeUI and stopServiceUI to redraw the bar from the shared playback state in
 * PlayerConstants (LAST_SELECTED_LIST, SONG_NUMBER, SONG_PAUSED). The order is onCreate binding
 * the views in initView, then onStart restoring the last saved queue, then onResume loading the
 * song lists, redrawing the bar and installing the progress handler that MusicService-side code
 * posts to. The static methods depend on initView having run first.
 */
package mp3player.music.audioplayer.music;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.madx.updatechecker.lib.UpdateRunnable;
import com.sbstrm.appirater.Appirater;

import java.util.List;

import mp3player.music.audioplayer.music.control.Controls;
import mp3player.music.audioplayer.music.fragment.AlbumSongFragment;
import mp3player.music.audioplayer.music.fragment.AllSongFragment;
import mp3player.music.audioplayer.music.fragment.ArtistSongFragment;
import mp3player.music.audioplayer.music.fragment.FavoriteSongFragment;
import mp3player.music.audioplayer.music.fragment.FolderSongFragment;
import mp3player.music.audioplayer.music.fragment.HomeFragment;
import mp3player.music.audioplayer.music.fragment.PlayListSongFragment;
import mp3player.music.audioplayer.music.fragment.RecentPlaySongFragment;
import mp3player.music.audioplayer.music.fragment.SettingFragment;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.ClearDataService;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.service.SleepService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Static so the static UI methods can reach them without an instance; they stay null until
	 * initView assigns them and then point at the views of the most recently created activity.
	 */
	private static TextView sTitleTV, sPlaySongNameTV, sPlaySongBufferedTV, sPlaySongDurataionTV;
	private static ImageView sPlaySongAlbumIV;
	private static Button sBtnPause, sBtnNext, sBtnPlay, sBtnPrevious;
	private static LinearLayout mMenuLL;
	private static RelativeLayout sMainRL;
	private static SeekBar mSeekBar;

	/**
	 * The application context, not the activity, is kept statically; the static methods use it for
	 * resources, preferences and the service check.
	 */
	private static Context sContext;

	/**
	 * Created in setUpAdvertisement and loaded from onUserInteraction; its listener shows it as
	 * soon as a load finishes.
	 */
	private InterstitialAd mInterstitial = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature must come before setContentView, or the framework throws; it is what
		// makes getActionBar in initView return a bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_home);
		// Rate me dialog process started.
		Appirater.appLaunched(this);

		// Set activity in AudioPlayerUtils class.
		AudioPlayerUtils.setActivity(this);

		// Set before initView because initView reads saved theme values through it.
		sContext = getApplicationContext();
		// Registers the phone, headset and launch receivers.
		startService(new Intent(this, ClearDataService.class));

		initView(savedInstanceState);
	}

	/*
	 * check for update
	 */

	private void initView(Bundle savedInstanceState) {
		UpdateRunnable r = new UpdateRunnable(HomeActivity.this, new Handler());
		r.start();

		setUpAdvertisement();

		// The saved background resource id is applied to the root layout here, and
		// updateBackgroundTheme reapplies it later when the setting changes.
		int lastSelectedBackground = AudioPlayerUtils
				.getLastSelectorBG(sContext);
		sMainRL = (RelativeLayout) findViewById(R.id.main_relativelayout);
		sMainRL.setBackgroundResource(lastSelectedBackground);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.custom_actionbar);

		int lastSelectedActionbarBackground = AudioPlayerUtils
				.getLastSelectorActionbarBG(sContext);
		Drawable drawable = getResources().getDrawable(
				lastSelectedActionbarBackground);
		actionBar.setBackgroundDrawable(drawable);

		RelativeLayout mainRL = (RelativeLayout) findViewById(R.id.custom_main_relativelayout);
		mainRL.setBackgroundColor(getResources().getColor(
				R.color.action_bar_transparant));

		sPlaySongNameTV = (TextView) findViewById(R.id.song_name_textview);
		sPlaySongAlbumIV = (ImageView) findViewById(R.id.song_imageview);
		sPlaySongBufferedTV = (TextView) findViewById(R.id.song_current_duration_textview);
		sPlaySongDurataionTV = (TextView) findViewById(R.id.song_total_duration_textview);

		mSeekBar = (SeekBar) findViewById(R.id.song_seekbar);
		sBtnPause = (Button) findViewById(R.id.pause_button);
		sBtnPlay = (Button) findViewById(R.id.play_button);
		sBtnNext = (Button) findViewById(R.id.next_button);
		sBtnPrevious = (Button) findViewById(R.id.previous_button);

		sBtnPlay.setOnClickListener(this);
		sBtnPause.setOnClickListener(this);
		sBtnNext.setOnClickListener(this);
		sBtnPrevious.setOnClickListener(this);
		sPlaySongAlbumIV.setOnClickListener(this);

		mMenuLL = (LinearLayout) findViewById(R.id.menu_icon_linearlayout);
		mMenuLL.setOnClickListener(this);

		sTitleTV = (TextView) findViewById(R.id.title_textview);
		sTitleTV.setTypeface(null, Typeface.BOLD_ITALIC);
		// setTextSize(float) takes scaled pixels, so tablets get a 25sp title and phones keep the
		// layout size.
		if (AudioPlayerUtils.isTablet(sContext)) {
			sTitleTV.setTextSize(25);
		}

		// If saved instance null then show home fragment.
		if (savedInstanceState == null) {
			// After recreation the FragmentManager restores its own fragments, so adding here only
			// on a fresh start avoids a second HomeFragment; it is kept off the back stack.
			switchFragment(new HomeFragment(), false, KeyUtils.HOME_FRAGMENT_TAG);
		}

		// Only onStopTrackingTouch seeks, so a drag sends one seek when the finger lifts, and
		// setProgress calls from the progress handler never trigger a seek.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				MusicService.seekTo(seekBar.getProgress(), mSeekBar);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Restores the saved queue only when the shared list exists but is empty; a null list is
		// left as it is, and a list already in memory is kept.
		if (PlayerConstants.LAST_SELECTED_LIST != null
				&& PlayerConstants.LAST_SELECTED_LIST.size() == 0) {
			List<SongDetailModel> lastList = AudioPlayerUtils
					.getLastSelectedList(sContext);
			if (lastList != null) {
				PlayerConstants.LAST_SELECTED_LIST = lastList;
				int lastSong = AudioPlayerUtils.getLastSongPosition(sContext);

				// A saved index past the list's end falls back to 0; with size 5 and saved 5 or
				// 7 it gives 0. The song starts paused, so nothing plays until play is pressed.
				PlayerConstants.SONG_NUMBER = lastSong >= PlayerConstants.LAST_SELECTED_LIST
						.size() ? 0 : lastSong;
				PlayerConstants.SONG_PAUSED = true;
			}
		}
	}

	/**
	 * The banner is shown or hidden by its own load result. The interstitial listener calls show
	 * inside onAdLoaded, so each loadAd call made from onUserInteraction leads straight to a
	 * display once the ad arrives; a failed load does nothing.
	 */
	private void setUpAdvertisement() {

		MobileAds
				.initialize(
						this,
						getResources().getString(
								R.string.interstitial_key));
		mInterstitial = new InterstitialAd(getApplicationContext());
		mInterstitial.setAdUnitId(getResources().getString(
				R.string.interstitial_key));

		AdRequest areq = new AdRequest.Builder()
				.addTestDevice("").build();

		final AdView adView = (AdView) findViewById(R.id.ad_view);
		adView.loadAd(areq);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdOpened() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.GONE);
			}
		});

		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
	}

	@Override
	public void onStop() {
		try {
			// The receiver is registered only in onResume, so unregistering an unregistered
			// receiver throws IllegalArgumentException, which the catch absorbs.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioPlayerUtils.v("onDestroy Called");
		// Marks the activity as not visible, the same as activityPaused, before the database is
		// closed and the sleep timer service is stopped.
		MainApplication.activityDestroy();
		DBUtils.closeDB();
		Intent intent = new Intent(this, SleepService.class);
		stopService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MainApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While resumed, each countdown broadcast from SleepService is passed to
		// SettingFragment.updateGUI.
		registerReceiver(broadcastReceiver, new IntentFilter(
				SleepService.COUNTDOWN_BR));
		MainApplication.activityResumed();
		AudioPlayerUtils.v("onResume Called");
		// Each shared list is built once; null means it has not been loaded yet, so returning to
		// the screen does not reload lists already in memory.
		if (AudioPlayerUtils.getSongList() == null) {
			AudioPlayerUtils.setSongList(HomeActivity.this, null);
		}
		if (AudioPlayerUtils.getFavoriteSongList() == null) {
			AudioPlayerUtils.setFavoriteSongList(getApplicationContext());
		}
		if (AudioPlayerUtils.getPlayListNameList() == null) {
			AudioPlayerUtils.setPlayListNameList(getApplicationContext());
		}
		if (AudioPlayerUtils.getPlayListSongMap() == null) {
			AudioPlayerUtils.setPlayListSongMap(getApplicationContext());
		}
		if (AudioPlayerUtils.getRecentSongList() == null) {
			AudioPlayerUtils.setRecentSongList(getApplicationContext());
		}

		try {
			// Both branches redraw the bar, so it is refreshed whenever the service runs or a
			// queue exists.
			if (AudioPlayerUtils.isServiceRunning(
					MusicService.class.getName(), sContext)) {
				updateUI();
			} else if (PlayerConstants.LAST_SELECTED_LIST != null) {
				updateUI();
			}

			// Replaced on every resume and created on the main thread, so it runs there. msg.obj
			// must be an Integer[] of at least three: [0] elapsed time and [1] total time, both
			// passed to getDuration for display, and [2] the seek bar progress.
			PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Integer[] dataArray = (Integer[]) msg.obj;
					sPlaySongBufferedTV.setText(AudioPlayerUtils
							.getDuration(dataArray[0]));
					sPlaySongDurataionTV.setText(AudioPlayerUtils
							.getDuration(dataArray[1]));
					mSeekBar.setProgress(dataArray[2]);
				}
			};
		} catch (Exception e) {
		}
		// Run after updateUI so the play and pause buttons match SONG_PAUSED for the song just
		// shown.
		changeButton();

		AudioPlayerUtils.v("onResume.AudioPlayerUtils.getSongList() : "
				+ AudioPlayerUtils.getSongList().size());
		AudioPlayerUtils
				.v("onResume.AudioPlayerUtils.getFavoriteSongList() : "
						+ AudioPlayerUtils.getFavoriteSongList().size());
		AudioPlayerUtils
				.v("onResume.AudioPlayerUtils.getPlayListNameList() : "
						+ AudioPlayerUtils.getPlayListNameList().size());
		AudioPlayerUtils.v("onResume.AudioPlayerUtils.getPlayListSongMap() : "
				+ AudioPlayerUtils.getPlayListSongMap().size());
		AudioPlayerUtils.v("onResume.AudioPlayerUtils.getRecentSongList() : "
				+ AudioPlayerUtils.getRecentSongList().size());
	}

	/**
	 * Redraws the bar from the shared state. A SONG_NUMBER of -1 is treated as 0. With an empty
	 * library the times are hidden and the default art and empty text are shown. Otherwise the
	 * song is taken from LAST_SELECTED_LIST, or from the full library when that queue is empty,
	 * and its id is stored as the current song. Any exception, such as views not yet bound, is
	 * logged and leaves the bar partly updated.
	 */
	public static void updateUI() {
		try {
			if (PlayerConstants.SONG_NUMBER == -1) {
				PlayerConstants.SONG_NUMBER = 0;
			}
			int songNumber = PlayerConstants.SONG_NUMBER;
			if (AudioPlayerUtils.getSongList().size() > 0) {
				sPlaySongBufferedTV.setVisibility(View.VISIBLE);
				sPlaySongDurataionTV.setVisibility(View.VISIBLE);
				// For example, a queue of 3 with SONG_NUMBER 4 resets both the shared index and
				// the local copy to 0 before get.
				if (PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
					if (PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST
							.size()) {
						PlayerConstants.SONG_NUMBER = 0;
						songNumber = 0;
					}
					SongDetailModel song = PlayerConstants.LAST_SELECTED_LIST
							.get(songNumber);
					sPlaySongNameTV.setText(song.getSongTitle() + " - "
							+ song.getSongArtist());
					mSeekBar.setProgress(0);
					sPlaySongBufferedTV.setText("00:00");
					sPlaySongDurataionTV.setText(song.getSongDuration());
					AudioPlayerUtils.setCurrentPlaySongId(song.getSongId());
					Bitmap bitmap = AudioPlayerUtils.getAlbumart(sContext,
							song.getSongAlbumId());
					// setBackground exists from API 16 (Jelly Bean); older devices need the
					// deprecated setBackgroundDrawable. Both paths fall back to the default art
					// when no album bitmap is found.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						if (bitmap != null) {
							sPlaySongAlbumIV
									.setBackground(new BitmapDrawable(sContext
											.getResources(), bitmap));
						} else {
							sPlaySongAlbumIV.setBackground(sContext
									.getResources().getDrawable(
											R.drawable.default_album_identify));
						}
					} else {
						if (bitmap != null) {
							sPlaySongAlbumIV
									.setBackgroundDrawable(new BitmapDrawable(
											sContext.getResources(), bitmap));
						} else {
							sPlaySongAlbumIV
									.setBackgroundDrawable(sContext
											.getResources()
											.getDrawable(
													R.drawable.default_album_identify));
						}
					}
				} else {
					// Adopts the full library as the queue, so later calls take the first branch
					// with its range check.
					PlayerConstants.LAST_SELECTED_LIST = AudioPlayerUtils
							.getSongList();
					SongDetailModel song = PlayerConstants.LAST_SELECTED_LIST
							.get(songNumber);
					sPlaySongNameTV.setText(song.getSongTitle() + " - "
							+ song.getSongArtist());
					mSeekBar.setProgress(0);
					sPlaySongBufferedTV.setText("00:00");
					sPlaySongDurataionTV.setText(song.getSongDuration());
					AudioPlayerUtils.setCurrentPlaySongId(song.getSongId());
					Bitmap bitmap = AudioPlayerUtils.getAlbumart(sContext,
							song.getSongAlbumId());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						if (bitmap != null) {
							sPlaySongAlbumIV
									.setBackground(new BitmapDrawable(sContext
											.getResources(), bitmap));
						} else {
							sPlaySongAlbumIV.setBackground(sContext
									.getResources().getDrawable(
											R.drawable.default_album_identify));
						}
					} else {
						if (bitmap != null) {
							sPlaySongAlbumIV
									.setBackgroundDrawable(new BitmapDrawable(
											sContext.getResources(), bitmap));
						} else {
							sPlaySongAlbumIV
									.setBackgroundDrawable(sContext
											.getResources()
											.getDrawable(
													R.drawable.default_album_identify));
						}
					}
				}
			} else {
				sPlaySongBufferedTV.setVisibility(View.GONE);
				sPlaySongDurataionTV.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					sPlaySongAlbumIV.setBackground(sContext.getResources()
							.getDrawable(R.drawable.default_album_identify));
				} else {
					sPlaySongAlbumIV
							.setBackgroundDrawable(sContext
									.getResources()
									.getDrawable(R.drawable.default_album_identify));
				}
				sPlaySongNameTV.setText(sContext.getResources().getString(
						R.string.empty_text));
				mSeekBar.setProgress(0);
			}
		} catch (Exception e) {
			AudioPlayerUtils.v("MainActivity.updateUI.Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * Shows exactly one of play or pause according to SONG_PAUSED, then asks every list fragment
	 * to refresh its adapter. The adapter refresh runs even when the buttons are not bound yet.
	 */
	public static void changeButton() {
		if (sBtnPause != null && sBtnPlay != null) {
			if (PlayerConstants.SONG_PAUSED) {
				sBtnPause.setVisibility(View.GONE);
				sBtnPlay.setVisibility(View.VISIBLE);
			} else if (!PlayerConstants.SONG_PAUSED) {
				sBtnPause.setVisibility(View.VISIBLE);
				sBtnPlay.setVisibility(View.GONE);
			}
		}
		AllSongFragment.updateAdapter();
		AlbumSongFragment.updateAdapter();
		FavoriteSongFragment.updateAdapter();
		PlayListSongFragment.updateAdapter();
		ArtistSongFragment.updateAdapter();
		RecentPlaySongFragment.updateAdapter();
		FolderSongFragment.updateAdapter();
	}

	/**
	 * Text and art first, then buttons and lists, so both reflect the same SONG_NUMBER.
	 */
	public static void changeUI() {
		updateUI();
		changeButton();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			SettingFragment.updateGUI(intent);
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		// Checked once per click and shared by the cases below.
		boolean mServiceRunning = AudioPlayerUtils.isServiceRunning(
				MusicService.class.getName(), sContext);
		switch (v.getId()) {
		case R.id.pause_button:
			// Pause does nothing when the service is not running.
			if (mServiceRunning) {
				SharedPreferences mPrefer = PreferenceManager
						.getDefaultSharedPreferences(sContext);
				SharedPreferences.Editor mEdit = mPrefer.edit();
				// clear() wipes every entry in the default preferences, so after commit the file
				// holds only from_user; commit writes synchronously before the control call reads
				// it.
				mEdit.clear();
				mEdit.putBoolean("from_user", true);
				mEdit.commit();
				Controls.pauseControl(sContext);
				MusicService.sPlayerState = MusicService.PLAYER_STATE.PAUSE_BY_USER;
			}
			break;

		case R.id.next_button:
			if (mServiceRunning) {
				Controls.nextControl(sContext);
			} else {
				// startService is asynchronous, so the service has not been created yet when
				// nextControl runs right after.
				intent = new Intent(sContext, MusicService.class);
				sContext.startService(intent);
				Controls.nextControl(sContext);
			}
			break;

		case R.id.previous_button:
			if (mServiceRunning) {
				Controls.previousControl(sContext);
			} else {
				intent = new Intent(sContext, MusicService.class);
				sContext.startService(intent);
				Controls.previousControl(sContext);
			}
			break;

		case R.id.play_button:
			SharedPreferences mPrefer = PreferenceManager
					.getDefaultSharedPreferences(sContext);
			SharedPreferences.Editor mEdit = mPrefer.edit();
			mEdit.clear();
			mEdit.putBoolean("from_user", false);
			mEdit.commit();
			// Resumes through Controls only when the service and its player both exist. Otherwise
			// it starts the service with the current queue and marks playback unpaused; with a
			// null or empty queue the click does nothing.
			MediaPlayer mPlayer = MusicService.getMediaPlayer();
			if (mServiceRunning && mPlayer != null) {
				Controls.playControl(sContext);
			} else {
				if (PlayerConstants.LAST_SELECTED_LIST != null
						&& PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
					intent = new Intent(sContext, MusicService.class);
					sContext.startService(intent);
					PlayerConstants.SONG_PAUSED = false;
					changeButton();
				}
			}
			break;

		case R.id.menu_icon_linearlayout:
			// POP_BACK_STACK_INCLUSIVE pops back to and including the entry named by the tag, and
			// the new HomeFragment is then pushed under that same name, so repeated taps do not
			// stack home entries.
			FragmentManager manager = getSupportFragmentManager();
			if (manager.findFragmentByTag(KeyUtils.HOME_FRAGMENT_TAG) != null) {
				manager.popBackStack(KeyUtils.HOME_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			switchFragment(new HomeFragment(), true, KeyUtils.HOME_FRAGMENT_TAG);
			break;

		case R.id.song_imageview:
			if (mServiceRunning) {
				// The full player opens only while the service runs.
				startActivity(new Intent(this, AudioPlayerActivity.class));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the player bar stopped after the sleep timer has stopped MusicService.
	 */
	public static void stopServiceUI() {
		PlayerConstants.SONG_PAUSED = true;
		changeButton();
		// The views stay null until an activity has run initView, so the reset is skipped then.
		if (mSeekBar != null && sPlaySongBufferedTV != null) {
			mSeekBar.setProgress(0);
			sPlaySongBufferedTV.setText("00:00");
		}
	}

	/**
	 * mMenuLL must already be bound by initView; setHomeScreenIconVisibility below has the same
	 * effect.
	 */
	public static void setMenuIconVisibility(boolean visibility) {
		if (visibility) {
			mMenuLL.setVisibility(View.VISIBLE);
		} else {
			mMenuLL.setVisibility(View.GONE);
		}
	}

	public static void setHomeScreenIconVisibility(boolean visibility) {
		if (visibility) {
			mMenuLL.setVisibility(View.VISIBLE);
		} else {
			mMenuLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs sTitleTV bound by initView; fragments call it to label the current page.
	 */
	public static void setPageTitle(String title) {
		sTitleTV.setText(title);
	}

	/**
	 * Rereads the saved background so a theme change shows without recreating the activity.
	 */
	public static void updateBackgroundTheme() {
		int lastSelectedBackground = AudioPlayerUtils
				.getLastSelectorBG(sContext);
		sMainRL.setBackgroundResource(lastSelectedBackground);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Runs on every touch or key event. With the splash flag set and a count above 1 (say 2)
		// it loads one interstitial and clears the flag; after that a count above 20 (say 21)
		// loads one and calls setPageCount(false). A count of 1 with the flag set, or 15 without
		// it, loads nothing.
		int pageCount = AudioPlayerUtils.getPageCount();
		AudioPlayerUtils.v("Counter : " + pageCount);
		if (pageCount > 1 && AudioPlayerUtils.sFromSplashActivty) {
			AudioPlayerUtils.sFromSplashActivty = false;
			if (mInterstitial != null) {
				mInterstitial
						.loadAd((new AdRequest.Builder()).build());
			}
		} else if (pageCount > 20) {
			if (mInterstitial != null) {
				mInterstitial
						.loadAd((new AdRequest.Builder()).build());
			}
			AudioPlayerUtils.setPageCount(false);
		}
	}

	/**
	 * Replaces whatever is in main_fragment_container and tags the new fragment; the back stack
	 * entry is named by the tag, so it can be popped by that name. commit is asynchronous and throws IllegalStateException once the activity
	 * state is saved.
	 */
	public void switchFragment(Fragment fragment, boolean addToBackStack, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Only enter and exit animations are set, so popping this entry plays none.
		fragmentTransaction.setCustomAnimations(R.anim.from_up, R.anim.from_down);
		fragmentTransaction.replace(R.id.main_fragment_container, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(tag);
		}
		fragmentTransaction.commit();
	}
}
