/*
 * Runs the now-playing screen, which shows the current song of the shared list
 * PlayerConstants.LAST_SELECTED_LIST at index PlayerConstants.SONG_NUMBER and sends button presses
 * to Controls and MusicService. Views are kept in static fields so that the static changeUI,
 * updateUI and changeButton can refresh the screen from outside the activity. Playback progress
 * comes in through the Handler that initView stores in PlayerConstants.PROGRESSBAR_HANDLER. The
 * equalizer dialog attaches equalizer, bass boost and reverb effects to the MusicService player
 * and saves the knob and spinner choices through AudioPlayerUtils preferences. Other dialogs add
 * the current song to favorites, to an existing playlist, or to a newly created playlist through
 * DBUtils.
 */
package mp3player.music.audioplayer.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.music.RoundKnobButton.RoundKnobButtonListener;
import mp3player.music.audioplayer.music.control.Controls;
import mp3player.music.audioplayer.music.model.PlayListNameModel;
import mp3player.music.audioplayer.music.model.SongDetailModel;
import mp3player.music.audioplayer.music.service.MusicService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.DBUtils;
import mp3player.music.audioplayer.music.utils.PlayerConstants;

public class AudioPlayerActivity extends Activity implements OnClickListener {
	/**
	 * Application context, kept static because the static UI methods and the database helpers need
	 * a context without holding an activity instance.
	 */
	private static Context sContext;
	/**
	 * Static view references point at the views of the most recently created instance; initView
	 * overwrites them each time the activity is created.
	 */
	private static Button sAddFavoriteBtn;
	private Button mBackBtn, mNextBtn, mEqualizerBtn, mShuffleBtn,
			mAddPlaylistBtn;
	private static Button sPauseBtn, sPlayBtn;
	private Typeface mTypeface = AudioPlayerUtils.getTextTypeFaceFont();
	private static TextView sSongNameTV, sSongAlbumTV, sPlaySongBufferedTV,
			sPlaySongDurataionTV;
	private static RelativeLayout sSongPlayerRL;
	/**
	 * Each dialog field holds the dialog most recently built; a new click replaces it without
	 * dismissing the old one.
	 */
	private Dialog mEqualizerDialog, mPlayListDialog;
	/**
	 * The effects the equalizer dialog last created. They keep acting after the dialog closes and
	 * are released when the dialog creates new ones or the activity is destroyed.
	 */
	private Equalizer mEqualizer;
	private BassBoost mBassBoost;
	private PresetReverb mPresetReverb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_player);
		// The application context is stored before initView, because initView and the UI helpers
		// read sContext.
		sContext = getApplicationContext();
		initView();
	}

	/**
	 * Initialize XML views.
	 * */
	private void initView() {
		AudioPlayerUtils.setPageCount(true);
		// Player Layout
		RelativeLayout mPlayerRL = (RelativeLayout) findViewById(R.id.audio_player_relativelayout);
		mPlayerRL.setBackgroundResource(AudioPlayerUtils
				.getLastSelectorBG(sContext));
		// Back
		mBackBtn = (Button) findViewById(R.id.player_back_button);
		// Pause
		sPauseBtn = (Button) findViewById(R.id.player_pause_button);
		// Next
		mNextBtn = (Button) findViewById(R.id.player_next_button);
		// Play
		sPlayBtn = (Button) findViewById(R.id.player_play_button);
		// Equalizer
		mEqualizerBtn = (Button) findViewById(R.id.equalizer_button);
		// check emulator
		if (!AudioPlayerActivity.isEmulatorByImei(getApplicationContext())) {
			// The equalizer button is hidden only when isEmulatorByImei reports true.
			mEqualizerBtn.setVisibility(View.VISIBLE);

		} else {
			mEqualizerBtn.setVisibility(View.GONE);
		}
		// Add To Favorite 
		sAddFavoriteBtn = (Button) findViewById(R.id.favorite_button);
		// Add To PlayList
		mAddPlaylistBtn = (Button) findViewById(R.id.add_playlist_button);
		// Shuffle
		mShuffleBtn = (Button) findViewById(R.id.shuffle_button);
		// The shuffle icon mirrors the global shuffle flag, which outlives this activity.
		if (PlayerConstants.SONG_SHUFFLE) {
			mShuffleBtn.setBackgroundResource(R.drawable.shuffle_on);
		} else {
			mShuffleBtn.setBackgroundResource(R.drawable.shuffle_off);
		}
		//set On Click Listeners.
		mBackBtn.setOnClickListener(this);
		sPauseBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		sPlayBtn.setOnClickListener(this);
		mEqualizerBtn.setOnClickListener(this);
		sAddFavoriteBtn.setOnClickListener(this);
		mAddPlaylistBtn.setOnClickListener(this);
		mShuffleBtn.setOnClickListener(this);
		// Only the filled favorite icon is set here; if the song is not a favorite, the button
		// keeps its layout background until updateUI runs.
		if (PlayerConstants.LAST_SELECTED_LIST != null
				&& PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
			// An index of -1 is moved to the first song, so the get below reads index 0 instead of
			// throwing.
			if (PlayerConstants.SONG_NUMBER == -1) {
				PlayerConstants.SONG_NUMBER = 0;
			}
			// get Song detail
			SongDetailModel songDetailModel = PlayerConstants.LAST_SELECTED_LIST
					.get(PlayerConstants.SONG_NUMBER);
			if (songDetailModel != null) {
				List<SongDetailModel> mSongDetailList = AudioPlayerUtils
						.getFavoriteSongList();
				if (mSongDetailList != null && mSongDetailList.size() > 0) {
					if (mSongDetailList.contains(songDetailModel)) {
						sAddFavoriteBtn
								.setBackgroundResource(R.drawable.favorite_white_fill);
					}
				}
			}
		}
		// Title TextView
		sSongNameTV = (TextView) findViewById(R.id.player_song_name_textview);
		sSongNameTV.setTypeface(mTypeface);
		// Player Layout
		sSongPlayerRL = (RelativeLayout) findViewById(R.id.song_image_relativelayout);
		// Album TextView
		sSongAlbumTV = (TextView) findViewById(R.id.player_artist_textview);
		sSongAlbumTV.setTypeface(mTypeface);
		sSongNameTV.setSelected(true);
		sSongAlbumTV.setSelected(true);
		// Get SeekBar from Layout
		final SeekBar songPB = (SeekBar) findViewById(R.id.player_song_progressbar);
		// Buffered TextView
		sPlaySongBufferedTV = (TextView) findViewById(R.id.player_song_current_duration_textview);
		sPlaySongBufferedTV.setTypeface(mTypeface);
		// Duration TextView
		sPlaySongDurataionTV = (TextView) findViewById(R.id.player_song_total_duration_textview);
		sPlaySongDurataionTV.setTypeface(mTypeface);

		// Each message carries an Integer array: index 0 is shown as the elapsed time, index 1 as
		// the total time, and index 2 becomes the seek bar position. Storing the handler globally
		// lets the service post progress to whichever instance created it last.
		PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer[] dataArray = (Integer[]) msg.obj;
				sPlaySongBufferedTV.setText(AudioPlayerUtils
						.getDuration(dataArray[0]));
				sPlaySongDurataionTV.setText(AudioPlayerUtils
						.getDuration(dataArray[1]));
				songPB.setProgress(dataArray[2]);
			};
		};

		// Seeking happens only when the user lifts a finger, so dragging does not seek on every
		// progress change.
		songPB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar songSB) {
				MusicService.seekTo(songSB.getProgress(), songPB);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

	}

	/**
	 * Refreshes the song details first and then the play/pause buttons, for callers that change
	 * the song from outside the activity.
	 */
	public static void changeUI() {
		updateUI();
		changeButton();

	}

	/**
	 * Return true if it is ran on emulator or false if it is running on actual
	 * android device. A device without telephony has no device id and counts as actual.
	 * */
	private static boolean isEmulatorByImei(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A device id that is non-null and equals the fixed string counts as an emulator; any
		// other id gives false.
		String deviceId = tm.getDeviceId();
		if (deviceId != null
				&& deviceId.equals("000000000000000"))
			return true;
		else
			return false;

	}
	@Override
	protected void onResume() {
		super.onResume();
		AudioPlayerUtils.v("onResume Called");
		// Song details are redrawn only when MusicService is reported running; the play/pause
		// buttons are updated in either case.
		boolean mBackgroundMode = AudioPlayerUtils
				.isServiceRunning(MusicService.class.getName(), sContext);
		if (mBackgroundMode) {
			updateUI();
		}
		changeButton();
	}
	/**
	 * Show the play or the pause button depending on the paused state.
	 * */
	
	public static void changeButton() {
		// In the paused branch the buttons are used without a null check, so this expects initView
		// to have run at least once.
		if (PlayerConstants.SONG_PAUSED) {
			sPauseBtn.setVisibility(View.GONE);
			sPlayBtn.setVisibility(View.VISIBLE);
		} else {
			if (sPauseBtn != null && sPlayBtn != null) {
				sPauseBtn.setVisibility(View.VISIBLE);
				sPlayBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows title, "artist - album", album art and the favorite state of the current song. It
	 * resets the shared index first: -1 becomes 0, and an index past the end wraps to 0 (with 3
	 * songs, index 3 becomes 0). A null list or other failure is caught below and only logged.
	 */
	private static void updateUI() {
		try {
			if (PlayerConstants.SONG_NUMBER == -1) {
				PlayerConstants.SONG_NUMBER = 0;
			}
			// check song number is past the end of the last selected list
			if (PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST
					.size()) {
				PlayerConstants.SONG_NUMBER = 0;
			}
			SongDetailModel songDetailModel = PlayerConstants.LAST_SELECTED_LIST
					.get(PlayerConstants.SONG_NUMBER);
			// A null entry leaves every view unchanged.
			if (songDetailModel != null) {
				// get song title
				String songTitle = songDetailModel.getSongTitle();
				// get Song Artist
				String songArtist = songDetailModel.getSongArtist();
				// get Song Album
				String songAlbum = songDetailModel.getSongAlbum();
				//SET Title in Textview
				sSongNameTV.setText(songTitle);

				//SET Album and Artist name in Textview.
				sSongAlbumTV.setText(songArtist + " - " + songAlbum);

				// get Album Id
				int mAlbumId = songDetailModel.getSongAlbumId();
				// The album art is looked up by album id; when there is none, the same background
				// resource as the player layout is used.
				Bitmap mBitmapAlbumArt = AudioPlayerUtils
						.getAudioPlayerAlbumart(sContext, mAlbumId);
				// setBackground exists only from API 16, so older versions use
				// setBackgroundDrawable with the same drawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (mBitmapAlbumArt != null) {
						sSongPlayerRL.setBackground(new BitmapDrawable(
								sContext.getResources(), mBitmapAlbumArt));
					} else {
						sSongPlayerRL
								.setBackgroundResource(AudioPlayerUtils
										.getLastSelectorBG(sContext));
					}
				} else {
					if (mBitmapAlbumArt != null) {
						sSongPlayerRL.setBackgroundDrawable(new BitmapDrawable(
								sContext.getResources(), mBitmapAlbumArt));
					} else {
						sSongPlayerRL
								.setBackgroundResource(AudioPlayerUtils
										.getLastSelectorBG(sContext));
					}
				}
				// Unlike initView, this sets the plain icon too, so moving to a non-favorite song
				// clears the filled icon. The match depends on SongDetailModel equality in
				// contains.
				List<SongDetailModel> mSongDetailList = AudioPlayerUtils
						.getFavoriteSongList();
				if (mSongDetailList != null && mSongDetailList.size() > 0) {
					if (mSongDetailList.contains(songDetailModel)) {
						sAddFavoriteBtn
								.setBackgroundResource(R.drawable.favorite_white_fill);
					} else {
						sAddFavoriteBtn
								.setBackgroundResource(R.drawable.favorite_white);
					}
				} else {
					sAddFavoriteBtn
							.setBackgroundResource(R.drawable.favorite_white);
				}
			}
		} catch (Exception e) {
			// Exceptions are swallowed so that a bad index or list never crashes a caller that
			// refreshes the UI from outside.
			AudioPlayerUtils
					.v("AudioPlayerActivity.updateUI.Exception : "
							+ e.getMessage());
		}
	}
	@Override
	public void onClick(View view) {
		// Each control receives the application context, not the activity.
		switch (view.getId()) {
		case R.id.player_back_button:
			Controls.previousControl(sContext);
			break;
		case R.id.player_pause_button:
			// The player state is set to PAUSE_BY_USER before pausing, so MusicService can tell a
			// pause by the user from other pauses.
			MusicService.sPlayerState = MusicService.PLAYER_STATE.PAUSE_BY_USER;
			Controls.pauseControl(sContext);
			break;
		case R.id.player_next_button:
			Controls.nextControl(sContext);
			break;
		case R.id.player_play_button:
			Controls.playControl(sContext);
			break;
		case R.id.equalizer_button:
			// Each press builds a new dialog and new audio effects; createNewEqualizerDialog
			// releases the previous effects first.
			createNewEqualizerDialog();
			break;

		case R.id.favorite_button:
			// This repeats the -1 to 0 correction but has no upper bound check, unlike updateUI.
			if (PlayerConstants.LAST_SELECTED_LIST != null
					&& PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
				if (PlayerConstants.SONG_NUMBER == -1) {
					PlayerConstants.SONG_NUMBER = 0;
				}
				SongDetailModel songDetailModel = PlayerConstants.LAST_SELECTED_LIST
						.get(PlayerConstants.SONG_NUMBER);
				if (songDetailModel != null) {
					// A positive result means a row was inserted; any other result is reported as
					// the song already being a favorite.
					if (DBUtils.insertFavoriteSong(songDetailModel.getSongId(),
							sContext) > 0) {
						Toast.makeText(
								AudioPlayerActivity.this,
								getResources().getString(
										R.string.add_favorite_successfully),
								Toast.LENGTH_LONG).show();
						// The filled icon is set only on a successful insert; the button never
						// removes a favorite.
						sAddFavoriteBtn
								.setBackgroundResource(R.drawable.favorite_white_fill);
					} else {
						Toast.makeText(AudioPlayerActivity.this,
								getResources().getString(R.string.song_exists_favorite),
								Toast.LENGTH_LONG).show();
					}

				}
			}
			break;
		case R.id.add_playlist_button:
			generateAddToPlayListDialog();
			break;
		case R.id.shuffle_button:
			// Toggling only flips the global flag and the icon; the shuffle order itself is chosen
			// wherever that flag is read.
			if (PlayerConstants.SONG_SHUFFLE) {
				PlayerConstants.SONG_SHUFFLE = false;
				Toast.makeText(
						AudioPlayerActivity.this,
						getResources().getString(
								R.string.shuffle_off),
						Toast.LENGTH_LONG).show();
				mShuffleBtn
						.setBackgroundResource(R.drawable.shuffle_off);
			} else {
				PlayerConstants.SONG_SHUFFLE = true;
				Toast.makeText(
						AudioPlayerActivity.this,
						getResources().getString(
								R.string.shuffle_on),
						Toast.LENGTH_LONG).show();
				mShuffleBtn.setBackgroundResource(R.drawable.shuffle_on);
			}
			break;
		default:
			break;
		}
	}

	private void createNewEqualizerDialog() {
		// The dialog cannot be cancelled by touch or by the back key; the close layout at the
		// bottom is its only way out.
		mEqualizerDialog = new Dialog(this);
		mEqualizerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mEqualizerDialog.setContentView(R.layout.custom_new_equalizer_dialog);
		mEqualizerDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		mEqualizerDialog.setCanceledOnTouchOutside(false);
		mEqualizerDialog.setCancelable(false);
		mEqualizerDialog.show();

		TextView mEqualizerTitleTV = (TextView) mEqualizerDialog
				.findViewById(R.id.title_textview);
		mEqualizerTitleTV.setTypeface(mTypeface, Typeface.BOLD);

		TextView mCloseTV = (TextView) mEqualizerDialog
				.findViewById(R.id.close_textview);
		mCloseTV.setTypeface(mTypeface, Typeface.BOLD);
		// On devices that AudioPlayerUtils does not report as tablets, the title and close text
		// are fixed at 18.
		if (!AudioPlayerUtils.isTablet(sContext)) {
			mEqualizerTitleTV.setTextSize(18.0f);
			mCloseTV.setTextSize(18.0f);
		}
		// Previous effects are released before new ones are created, so repeated opens do not pile
		// up effects on the same session.
		releaseEffects();
		// create the Equalizer Object here
		final Equalizer equalizer = new Equalizer(0, MusicService
				.getMediaPlayer().getAudioSessionId());
		// The equalizer uses priority 0 on the player's audio session, so it only shapes that
		// player's output.
		mEqualizer = equalizer;
		// The equalizer is enabled at once; presets and band levels below act on it immediately.
		equalizer.setEnabled(true);

		// Get no of Preset available in Android
		short presetNumber = equalizer.getNumberOfPresets();

		AudioPlayerUtils.v1("Total Preset : "
				+ presetNumber);

		// Bass boost restored from the last saved value
		final BassBoost bassBoost = new BassBoost(0, MusicService
				.getMediaPlayer().getAudioSessionId());
		// Kept in a field so releaseEffects can free it later; the bass boost is never explicitly
		// enabled here.
		mBassBoost = bassBoost;
		// Bass boost starts from the saved knob percentage, which the knob below also shows,
		// scaled to the strength's 0..1000 range.
		bassBoost.setStrength((short) (AudioPlayerUtils
				.getLastBassBoostValue(getApplicationContext()) * 10));

		// Reverb restored from the last saved preset
		final PresetReverb pReverb = new PresetReverb(1, 0);
		// The reverb is created on session 0, the output mix, with priority 1. As an auxiliary
		// effect it does nothing until the player attaches it and sets a send level.
		mPresetReverb = pReverb;
		// The effect is attached before its preset and enabled state are set; a send level of 1.0
		// then routes the full signal into the reverb.
		MusicService.getMediaPlayer().attachAuxEffect(pReverb.getId());
		pReverb.setPreset((short) AudioPlayerUtils
				.getLastEqualizerReverb(getApplicationContext()));
		pReverb.setEnabled(true);
		MusicService.getMediaPlayer().setAuxEffectSendLevel(1.0f);

		// The shared Singleton is initialised with this activity before Scale is used to size the
		// knobs.
		Singleton n = Singleton.getInstance();
		n.InitGUIFrame(this);

		LinearLayout rl = (LinearLayout) mEqualizerDialog
				.findViewById(R.id.volume_button_linearlayout);
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// One layout params object is shared by both knobs: centred horizontally and aligned to
		// the bottom.
		RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(width, height);
		//set the position
		buttonLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		/* Value text */
		TextView label1 = new TextView(this);
		// Label text size and padding below depend only on whether the device counts as a tablet.
		label1.setText("Bass");

		if (AudioPlayerUtils.isTablet(getApplicationContext())) {
			label1.setTextSize(20);
			label1.setPadding(0, 50, 20, 0);
		} else {
			label1.setTextSize(15);
			label1.setPadding(0, 30, 10, 0);
		}
		rl.addView(label1);
		final RoundKnobButton b1;
		// The knob width and height both come from Scale(150).
		b1 = new RoundKnobButton(this, R.drawable.stator, R.drawable.rotoron,
				R.drawable.rotoroff, n.Scale(150), n.Scale(150));
		rl.addView(b1, buttonLP);
		AudioPlayerUtils.v1("Last Bass Boost : "
				+ AudioPlayerUtils.getLastBassBoostValue(getApplicationContext()));
		// The knob starts at the saved percentage, the same value the bass boost strength was set
		// from above.
		b1.setRotorPercentage(AudioPlayerUtils
				.getLastBassBoostValue(getApplicationContext()));
		// The state-change callback only shows a toast with the new state; onRotate drives the
		// effect.
		b1.SetListener(new RoundKnobButtonListener() {
			public void onStateChange(boolean newState) {
				Toast.makeText(AudioPlayerActivity.this,
						"New state:" + newState, Toast.LENGTH_SHORT).show();
			}

			public void onRotate(int percentage) {

				// bassBoost is a final local assigned above, so this return is never taken here.
				if (bassBoost == null)
					return;

				// The knob percentage is applied as a strength of 0..1000 and saved under
				// "bass_boost" for the next time the dialog opens.
				bassBoost.setStrength((short) (percentage * 10));
				AudioPlayerUtils.savePreferences(AudioPlayerUtils.BASS_BOOST,
						percentage, getApplicationContext());
			}
		});
		TextView label2 = new TextView(this);
		label2.setText("Volume");

		if (AudioPlayerUtils.isTablet(getApplicationContext())) {
			label2.setTextSize(20);
			label2.setPadding(50, 50, 20, 0);
		} else {
			label2.setTextSize(15);
			label2.setPadding(30, 30, 10, 0);
		}

		rl.addView(label2);

		final RoundKnobButton b2;
		b2 = new RoundKnobButton(this, R.drawable.stator, R.drawable.rotoron,
				R.drawable.rotoroff, n.Scale(150), n.Scale(150));
		rl.addView(b2, buttonLP);
		final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The volume knob assumes 15 volume steps and a knob range of 0..100.
		int MaxVolumn = 15;
		int HardamountRotate = 100;
		int CurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		AudioPlayerUtils.v1("Volume : " + CurrentVolume);
		// A step of 15 or less is scaled by 6.66 (9 gives round(59.94) = 60, 15 gives 100) and
		// capped at 100. A step above 15 is passed to the knob unscaled.
		if (CurrentVolume <= MaxVolumn) {
			// scale the volume step to a knob percentage
			CurrentVolume = (int) Math.round(CurrentVolume * 6.66);

			if (CurrentVolume > HardamountRotate) {
				CurrentVolume = HardamountRotate;
			}
		}
		AudioPlayerUtils.v1("Volume In Percentage : "
				+ CurrentVolume);
		// The knob is placed at the scaled current volume before its listener is attached.
		b2.setRotorPercentage(CurrentVolume);
		b2.SetListener(new RoundKnobButtonListener() {
			public void onStateChange(boolean newState) {
			}

			public void onRotate(int percentage) {
				AudioPlayerUtils.v1("Rotate Percentage : "
						+ percentage);
				// This divides by 6.66, the inverse of the opening scale: knob 60 gives
				// round(9.009) = 9, and knob 100 gives round(15.015) = 15.
				int MaxVolumn = 15;
				// scale the knob percentage back to a volume step
				percentage = (int) Math.round(percentage / 6.66);
				// The result is capped at step 15, whatever the stream's real maximum is.
				if (percentage > MaxVolumn) {
					percentage = MaxVolumn;
				}
				AudioPlayerUtils.v1("Volume In Number : "
						+ percentage);
				// Flag 0 changes the music volume without showing the system volume UI.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, percentage,
						0);
			}
		});
		/*** General Seek Bar Initilization ***/
		final SeekBar[] seekBarFinal = new SeekBar[5];
		// Both arrays hold five entries, so the band loops below expect the equalizer to report no
		// more than five bands.
		TextView[] frequantTVFinal = new TextView[5];

		Spinner presetSpinner = (Spinner) mEqualizerDialog
				.findViewById(R.id.preset_spinner);
		final Spinner reverbSpinner = (Spinner) mEqualizerDialog
				.findViewById(R.id.reverb_spinner);

		String[] reverb_array = getResources().getStringArray(
				R.array.reverb_array);
		ArrayAdapter<String> adapterReverb = new ArrayAdapter<String>(this,
				R.layout.spinner_item, reverb_array);
		reverbSpinner.setAdapter(adapterReverb);
		// The saved reverb index is used both as the spinner position and, in the listener, as the
		// PresetReverb preset number, so the entries in reverb_array must follow the preset order.
		reverbSpinner.setSelection(AudioPlayerUtils
				.getLastEqualizerReverb(getApplicationContext()));

		reverbSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View selectedView, int position, long rowId) {
						// save Value
						AudioPlayerUtils.savePreferences(AudioPlayerUtils.EQUALIZER_REVERB,
								position, getApplicationContext());
						// The choice is saved before the null check; equalizer is final and
						// non-null here, so the preset is always applied.
						if (equalizer == null)
							return;
						pReverb.setPreset((short) position);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		// The array length equals the preset count, so a device with no presets gets no adapter
		// and no preset listener.
		final String strings[] = new String[presetNumber];

		if (presetNumber > 0) {
			for (short i = 0; i < presetNumber; i++) {
				strings[i] = equalizer.getPresetName(i);

				AudioPlayerUtils
						.v1("Preset[" + i + "] = " + strings[i]);
			}
		}
		if (strings.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, strings);
			presetSpinner.setAdapter(adapter);

			// The saved preset index is restored; the spinner then reports the selection through
			// onItemSelected, which reapplies the preset.
			presetSpinner.setSelection(AudioPlayerUtils.getLastEqualizerGenrestValue(getApplicationContext()));

			presetSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View selectedView, int position, long rowId) {
					// save Value
					AudioPlayerUtils.savePreferences(AudioPlayerUtils.EQUALIZER_GENRES,
							position, getApplicationContext());
					// The position is saved first, then used as the preset index when it is within
					// the equalizer's preset count.
					short preset = (short) position;
					if (equalizer == null)
						return;
					short presetCount = equalizer.getNumberOfPresets();

					// A valid preset is applied, and each band's level is read back so the sliders
					// show the preset's values.
					if(preset < presetCount){
						
						equalizer.usePreset(preset);
						if (equalizer == null)
							return;
						for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
							// Band levels are shifted by 1500 into the 0..3000 slider range, so
							// -1500 shows as 0 and 0 shows as 1500.
							int progress = equalizer.getBandLevel(i) + 1500;
							seekBarFinal[i]
									.setProgress( progress );
						}
					}else{
						// When the position is beyond the preset count, every slider is set to one
						// saved band value plus 1500, and the listeners apply that level to each
						// band.
						for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
							int progress = AudioPlayerUtils.getLastEqualizerBandValue(getApplicationContext()) + 1500;
							seekBarFinal[i]
									.setProgress( progress );
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});
		}

		// Band sliders and labels are mapped by index, from the lowest band (index 0) to the
		// highest (index 4).
		seekBarFinal[0] = (SeekBar) mEqualizerDialog
				.findViewById(R.id.seek_bar_60hz);
		seekBarFinal[1] = (SeekBar) mEqualizerDialog
				.findViewById(R.id.seek_bar_230hz);
		seekBarFinal[2] = (SeekBar) mEqualizerDialog
				.findViewById(R.id.seek_bar_910hz);
		seekBarFinal[3] = (SeekBar) mEqualizerDialog
				.findViewById(R.id.seek_bar_4khz);
		seekBarFinal[4] = (SeekBar) mEqualizerDialog
				.findViewById(R.id.seek_bar_14khz);

		frequantTVFinal[0] = (TextView) mEqualizerDialog
				.findViewById(R.id.frequancy_60hz_textview);
		frequantTVFinal[1] = (TextView) mEqualizerDialog
				.findViewById(R.id.frequancy_230hz_textview);
		frequantTVFinal[2] = (TextView) mEqualizerDialog
				.findViewById(R.id.frequancy_910hz_textview);
		frequantTVFinal[3] = (TextView) mEqualizerDialog
				.findViewById(R.id.frequancy_4khz_textview);
		frequantTVFinal[4] = (TextView) mEqualizerDialog
				.findViewById(R.id.frequancy_14khz_textview);

		// For each band, the label, the slider range and the starting level come from the
		// equalizer itself, not from saved preferences.
		for (short i = 0; i < equalizer.getNumberOfBands(); i++) {

			// The centre frequency is reported in milliHertz, so dividing by 1000 gives Hz (60000
			// becomes "60 Hz").
			frequantTVFinal[i].setText((equalizer.getCenterFreq(i) / 1000)
					+ " Hz");
			final short bandNum = i;

			// A maximum of 3000 with an offset of 1500 covers band levels from -1500 to +1500
			// millibels.
			seekBarFinal[i].setMax(3000);
			int progress = equalizer.getBandLevel(i) + 1500;
			seekBarFinal[i].setProgress(progress);
			seekBarFinal[i].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					// The slider position is converted back to a level by removing the offset: a
					// progress of 2100 sets +600 millibels on this band. Programmatic changes from
					// the preset listener go through here too.
					short level = (short) (progress - 1500);
					if (equalizer == null)
						return;
					equalizer.setBandLevel(bandNum, level);
				}
			});
		}

		LinearLayout mCloseLL = (LinearLayout) mEqualizerDialog
				.findViewById(R.id.close_linearlayout);
		// Closing only dismisses the dialog; the effects stay attached until releaseEffects runs.
		mCloseLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				mEqualizerDialog.dismiss();
			}
		});
		mEqualizerDialog.show();
	}
	@Override
	public void onDestroy() {
		AudioPlayerUtils.v("onDestroy Called");
		super.onDestroy();
		// An open equalizer dialog is dismissed here so it does not outlive its window.
		if (mEqualizerDialog != null && mEqualizerDialog.isShowing())
			mEqualizerDialog.dismiss();
		// Effects are freed last, after the dialog that uses them is gone.
		releaseEffects();
	}

	/**
	 * Releases the effects the equalizer dialog created, if any.
	 */
	private void releaseEffects() {
		// Each effect is released on its own and then cleared, so a second call does nothing.
		if (mEqualizer != null)
			mEqualizer.release();
		if (mBassBoost != null)
			mBassBoost.release();
		if (mPresetReverb != null)
			mPresetReverb.release();
		mEqualizer = null;
		mBassBoost = null;
		mPresetReverb = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// onBackPressed runs on every pause, which by default finishes the activity; onDestroy
		// then releases the effects.
		onBackPressed();
		if (mEqualizerDialog != null && mEqualizerDialog.isShowing())
			mEqualizerDialog.dismiss();
		AudioPlayerUtils.v("onPause Called");
	}

	/**
	 * Add to playlist dialog
	 */

	private void generateAddToPlayListDialog() {
		// The first row is always the "create playlist" entry, followed by one row per stored
		// playlist.
		mPlayListDialog = new Dialog(this);
		mPlayListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPlayListDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		mPlayListDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		mPlayListDialog.setCanceledOnTouchOutside(false);
		mPlayListDialog.show();

		LinearLayout mCloseLL = (LinearLayout) mPlayListDialog
				.findViewById(R.id.close_linearlayout);
		mCloseLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				mPlayListDialog.dismiss();
			}
		});
		String mCreatePlayListName = getResources().getString(
				R.string.create_playlist);
		LinearLayout addPlayListLL = (LinearLayout) mPlayListDialog
				.findViewById(R.id.add_playlist_linearlayout);
		// The id -1 marks the create row; addedPlayListRow uses it to show the icon and to open
		// the naming dialog instead of adding the song.
		addedPlayListRow(mCreatePlayListName, -1, addPlayListLL);
		// get all playlist names
		List<PlayListNameModel> mPlayListNameList = AudioPlayerUtils
				.getPlayListNameList();
		// Null entries in the cached playlist list are skipped.
		if (mPlayListNameList != null && mPlayListNameList.size() > 0) {

			for (int i = 0; i < mPlayListNameList.size(); i++) {
				PlayListNameModel mPlayListNameModel = mPlayListNameList
						.get(i);
				if (mPlayListNameModel != null) {
					addedPlayListRow(
							mPlayListNameModel.getPlaylistName(),
							mPlayListNameModel.getPlaylistId(), addPlayListLL);
				}
			}
		}

	}
	private void addedPlayListRow(String title, long playlistId,
			final LinearLayout addedPlayListLL) {
		final LinearLayout itemLayout = (LinearLayout) View.inflate(this,
				R.layout.custom_created_playlist_dialog_row, null);
		TextView mPlayListNameTV = (TextView) itemLayout
				.findViewById(R.id.playlist_name_textview);
		mPlayListNameTV.setText(title);
		mPlayListNameTV.setTextSize(20.0f);
		// The playlist id is stored as the tag, autoboxed to Long, which the click handler casts
		// back.
		mPlayListNameTV.setTag(playlistId);
		ImageView mIconIV = (ImageView) itemLayout
				.findViewById(R.id.icon_imageview);
		// Only the create row shows its icon.
		if (playlistId == -1) {
			mIconIV.setVisibility(View.VISIBLE);
		} else {
			mIconIV.setVisibility(View.GONE);
		}
		itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				TextView mPlayListTV = (TextView) itemLayout
						.findViewById(R.id.playlist_name_textview);
				// Reading the id from the tag keeps each row's click bound to its own playlist.
				long mPlayListId = (Long) mPlayListTV.getTag();
				if (mPlayListId == -1) {
					createPlayListFolderDialog(addedPlayListLL);
				} else {

					// The shared index is clamped the same way as in updateUI before the song is
					// read.
					if (PlayerConstants.SONG_NUMBER == -1) {
						PlayerConstants.SONG_NUMBER = 0;
					}
					// check song number is past the end of the last selected list
					if (PlayerConstants.SONG_NUMBER >= PlayerConstants.LAST_SELECTED_LIST
							.size()) {
						PlayerConstants.SONG_NUMBER = 0;
					}
					if (PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
						SongDetailModel mSongDetailModel = PlayerConstants.LAST_SELECTED_LIST
								.get(PlayerConstants.SONG_NUMBER);
						if (mSongDetailModel != null) {
							// The id is passed as a string. A result of 0 is reported as the song
							// already being in the playlist; any other result counts as added.
							long id = DBUtils.insertPlayListSong(
									mSongDetailModel.getSongId(),
									mPlayListId + "", sContext);
							// Both outcomes dismiss the playlist dialog and then show the message
							// dialog.
							if (id == 0) {
								mPlayListDialog.dismiss();
								showAlertDialog(AudioPlayerActivity.this
										.getResources().getString(
												R.string.song_exists_message));
							} else {

								mPlayListDialog.dismiss();
								showAlertDialog(AudioPlayerActivity.this
										.getResources().getString(
												R.string.song_added_message));

							}
						}
					}
				}
			}
		});
		addedPlayListLL.addView(itemLayout);
	}

	/**
	 * Builds the naming dialog; Save creates the playlist and adds the current song to it in one
	 * step.
	 */
	private void createPlayListFolderDialog(LinearLayout addedPlayListLL) {
		final Dialog createPlaylistDialog;
		createPlaylistDialog = new Dialog(this);
		createPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		createPlaylistDialog
				.setContentView(R.layout.custom_create_playlist_folder_dialog);
		createPlaylistDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		createPlaylistDialog.setCanceledOnTouchOutside(false);
		createPlaylistDialog.show();
		final EditText mPlayListFolderET = (EditText) createPlaylistDialog
				.findViewById(R.id.folder_name_edittext);
		Button mSaveBTN = (Button) createPlaylistDialog
				.findViewById(R.id.save_button);
		Button mCancelBTN = (Button) createPlaylistDialog
				.findViewById(R.id.cancel_button);
		mCancelBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				createPlaylistDialog.dismiss();
			}
		});
		mSaveBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				String mPlayListName = mPlayListFolderET.getText().toString();
				// A positive result is the new playlist id; anything else is reported as an
				// existing playlist name.
				int folderId = DBUtils.insertPlayListName(mPlayListName, sContext);
				if (folderId > 0) {
					List<PlayListNameModel> mPlayListNameList = AudioPlayerUtils
							.getPlayListNameList();
					// The cached list may be null when no playlist exists yet, so a new list is
					// created before the new entry is appended.
					if (mPlayListNameList == null) {
						mPlayListNameList = new ArrayList<PlayListNameModel>();
					}
					// The cache is updated with the new id and name so later dialogs list the
					// playlist without reloading it.
					mPlayListNameList.add(new PlayListNameModel(folderId,
							mPlayListName));
					AudioPlayerUtils
							.updatePlayListNameList(mPlayListNameList);
					// Only the -1 case is corrected here; there is no check for an index past the
					// end.
					if (PlayerConstants.SONG_NUMBER == -1) {
						PlayerConstants.SONG_NUMBER = 0;
					}
					if (PlayerConstants.LAST_SELECTED_LIST.size() > 0) {
						SongDetailModel mSongDetailModel = PlayerConstants.LAST_SELECTED_LIST
								.get(PlayerConstants.SONG_NUMBER);
						if (mSongDetailModel != null) {
							long id = DBUtils.insertPlayListSong(
									mSongDetailModel.getSongId(), folderId + "",
									sContext);
							// The dialogs are closed and the message shown only when the song row
							// is inserted; otherwise both dialogs stay open.
							if (id > 0) {
								createPlaylistDialog.dismiss();
								mPlayListDialog.dismiss();
								showAlertDialog(AudioPlayerActivity.this
										.getResources().getString(
												R.string.song_added_message));
							}
						}
					}

				} else {
					// On a failed name insert, only the naming dialog is closed before the message
					// appears over the playlist dialog.
					createPlaylistDialog.dismiss();
					showAlertDialog(AudioPlayerActivity.this
							.getResources().getString(
									R.string.playlist_exists_message));
				}
			}
		});
		createPlaylistDialog.show();
	}
	private void showAlertDialog(String message) {
		// One OK button dialog shows every result message; outside touches do not close it.
		final Dialog mAlertDialog = new Dialog(this);
		mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAlertDialog.setContentView(R.layout.custom_alert_dialog);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		TextView mAlertMessageTV = (TextView) mAlertDialog
				.findViewById(R.id.alert_message_textview);
		Button mOkBTN = (Button) mAlertDialog.findViewById(R.id.ok_button);

		mAlertMessageTV.setText(message);
		mOkBTN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();

	}

}
