/*
 * Builds the settings screen, whose five rows open sharing, an about page, a sleep-timer dialog, a
 * theme picker and a backup activity. The theme dialog previews thumbnails in fields and writes
 * the chosen names to shared preferences only when Set is pressed, then asks HomeActivity to
 * redraw the background and recolors the action bar. The sleep dialog highlights the preset that
 * matches the saved choice, copies any tapped preset into its text field, and on OK saves that
 * text and stops or restarts SleepService. The static updateGUI writes a countdown into the label
 * that initControl captures, so it can show anything only after this fragment's view has been
 * created.
 */
package mp3player.music.audioplayer.music.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import mp3player.music.audioplayer.music.DropboxActivity;
import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.service.SleepService;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;
import mp3player.music.audioplayer.music.utils.KeyUtils;

/**
 * One onClick serves all five settings rows, telling them apart by view ID.
 */
public class SettingFragment extends Fragment implements OnClickListener {

	/**
	 * Start as the saved background and action bar, and change when a thumbnail is tapped.
	 */
	private String mCurrentTheme = null;
	/**
	 * Application context set in initControl, used by the sleep dialog for preference reads and
	 * writes and by the action-bar lookup after Set.
	 */
	private Context mContext;
	/**
	 * Action-bar drawable name paired with mCurrentTheme; both come from the same list index, so
	 * background and bar stay matched.
	 */
	private String mActionbarTheme = null;

	/**
	 * Static so the static updateGUI can reach it without an instance; each onCreateView replaces
	 * it with the newest view's label.
	 */
	private static TextView mSleepTimeTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_setting, container, false);

		// Runs before the view is returned, so the listeners and mSleepTimeTV are in place when
		// the screen appears.
		initControl(v);

		return v;
	}

	private void initControl(View v) {

		// The application context rather than the activity, so later preference calls do not
		// depend on this activity instance.
		mContext = getActivity().getApplicationContext();

		HomeActivity.setMenuIconVisibility(true);

		AudioPlayerUtils.setPageCount(true);

		SharedPreferences sp = getActivity().getSharedPreferences(
				AudioPlayerUtils.PREFS_NAME, Context.MODE_PRIVATE);

		// The defaults are used when nothing has been saved yet, and they equal the first entries
		// of the name lists in createThemeDialog.
		mCurrentTheme = sp.getString(AudioPlayerUtils.LAST_SELECTED_BG, "skin_1");
		mActionbarTheme = sp.getString(AudioPlayerUtils.LAST_SELECTED_ACTIONBAR_BG, "action_bar_skin1");

		HomeActivity.setPageTitle(getActivity().getResources().getString(
				R.string.setting));

		LinearLayout share_linear_layout = (LinearLayout) v
				.findViewById(R.id.share_linearlayout);
		LinearLayout theme_linear_layout = (LinearLayout) v
				.findViewById(R.id.theme_linearlayout);
		LinearLayout about_linear_layout = (LinearLayout) v
				.findViewById(R.id.about_linearlayout);
		LinearLayout sleep_linear_layout = (LinearLayout) v
				.findViewById(R.id.sleep_linearlayout);
		LinearLayout backup_linear_layout = (LinearLayout) v
				.findViewById(R.id.backup_linearlayout);

		// All rows share this fragment as their listener, which is why onClick switches on the ID.
		share_linear_layout.setOnClickListener(this);
		theme_linear_layout.setOnClickListener(this);
		about_linear_layout.setOnClickListener(this);
		sleep_linear_layout.setOnClickListener(this);
		backup_linear_layout.setOnClickListener(this);

		mSleepTimeTV = (TextView) v.findViewById(R.id.sleep_textview);

	}

	@Override
	public void onClick(View v) {

		// Unknown IDs fall to default and do nothing.
		switch (v.getId()) {
		case R.id.share_linearlayout:
			shareApplication();
			break;

		case R.id.about_linearlayout:

			// A new AboutFragment is created on every tap and handed to HomeActivity under the
			// about tag.
			AboutFragment fragment = new AboutFragment();
			((HomeActivity) getActivity()).switchFragment(fragment, true,
					KeyUtils.ABOUT_FRAGMENT_TAG);
			break;
		case R.id.sleep_linearlayout:

			createSleepTimerDialog();

			break;

		case R.id.theme_linearlayout:

			createThemeDialog();

			break;
		case R.id.backup_linearlayout:
			// Explicit intent for the backup screen; no extras are passed.
			Intent intent = new Intent(getActivity(), DropboxActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Reads "countdown" in milliseconds and "message" from the intent; message "1" shows the off
	 * label, anything else shows minutes and leftover seconds. Example: 125000 ms gives toMinutes
	 * 2 and toSeconds 125 minus 120, so "02 : 05". Minutes are not capped at 59, so 5400000 ms
	 * shows "90 : 00".
	 */
	public static void updateGUI(Intent intent) {

		// An intent with no extras leaves the label unchanged.
		if (intent.getExtras() != null) {

			// A missing countdown reads as 0 and would display "00 : 00".
			long millisUntilFinished = intent.getLongExtra("countdown", 0);

			String message = intent.getStringExtra("message");

			if (message.equals("1")) {
				mSleepTimeTV.setText("Sleep\nOff");
			} else {

				String text = String
						.format("%02d : %02d",
								TimeUnit.MILLISECONDS
										.toMinutes(millisUntilFinished),
								TimeUnit.MILLISECONDS
										.toSeconds(millisUntilFinished)
										- TimeUnit.MINUTES
												.toSeconds(TimeUnit.MILLISECONDS
														.toMinutes(millisUntilFinished)));
				mSleepTimeTV.setText("Sleep\n" + text);

			}
		}
	}

	/**
	 * Shares a plain-text store link built from this app's package name, with the app name as
	 * subject, through ACTION_SEND.
	 */
	private void shareApplication() {
		String appPackageName = getActivity().getPackageName();
		String msg = "https://play.google.com/store/apps/details?id="
				+ appPackageName + "&hl=en";
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);

	}

	private void createThemeDialog() {

		// The three arrays are parallel: index i gives the thumbnail drawable, the saved
		// background name and the saved action-bar name, so they must keep the same length and
		// order.
		final int THEME_LIST[] = { R.drawable.skin_1, R.drawable.skin_2,
				R.drawable.skin_3, R.drawable.skin_4, R.drawable.skin_5 };

		final String THEME_NAME_LIST[] = { "skin_1", "skin_2", "skin_3",
				"skin_4", "skin_5" };

		final String ACTIONBAR_THEME_NAME_LIST[] = { "action_bar_skin1",
				"action_bar_skin2", "action_bar_skin3", "action_bar_skin4",
				"action_bar_skin5" };

		// Each opening starts from the saved choice, so a cancelled preview is not saved by Set.
		SharedPreferences sp = getActivity().getSharedPreferences(
				AudioPlayerUtils.PREFS_NAME, Context.MODE_PRIVATE);
		mCurrentTheme = sp.getString(AudioPlayerUtils.LAST_SELECTED_BG, "skin_1");
		mActionbarTheme = sp.getString(AudioPlayerUtils.LAST_SELECTED_ACTIONBAR_BG, "action_bar_skin1");

		// The dialog is stretched to the full window and painted with the currently saved
		// background.
		final Dialog theme_dialog = new Dialog(getActivity());
		theme_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		theme_dialog.setContentView(R.layout.custom_change_theme_dialog);
		theme_dialog.getWindow()
				.setLayout(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		theme_dialog.getWindow().setBackgroundDrawableResource(
				AudioPlayerUtils.getLastSelectorBG(getActivity()));

		final ImageView diplayImage = (ImageView) theme_dialog
				.findViewById(R.id.displayImage);

		LinearLayout myGallery = (LinearLayout) theme_dialog
				.findViewById(R.id.mygallery);

		// Builds one 130 by 130 pixel, center-cropped thumbnail per theme and appends it to the
		// gallery row.
		for (int i = 0; i < THEME_LIST.length; i++) {

			ImageView imageView = new ImageView(getActivity());
			imageView
					.setLayoutParams(new android.view.ViewGroup.LayoutParams(
							130, 130));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(THEME_LIST[i]);

			// The view ID holds the array index, so the shared click handler can find the matching
			// entries in all three arrays.
			imageView.setId(i);
			imageView.setTag(THEME_NAME_LIST[i]);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap only changes the preview and the two fields; nothing is stored until
					// Set.
					diplayImage.setBackgroundResource(THEME_LIST[v.getId()]);
					mCurrentTheme = THEME_NAME_LIST[v.getId()];
					mActionbarTheme = ACTIONBAR_THEME_NAME_LIST[v.getId()];
				}

			});

			myGallery.addView(imageView);

		}

		Button cancel_btn = (Button) theme_dialog
				.findViewById(R.id.cancel_theme_button);

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without writing preferences, so the saved theme is
				// unchanged.
				theme_dialog.cancel();
			}
		});

		Button set_theme_btn = (Button) theme_dialog
				.findViewById(R.id.set_theme_button);

		set_theme_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both names are saved together from the same tapped index, or the reloaded saved
				// values if no thumbnail was tapped.
				AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_BG,
						mCurrentTheme, getActivity());
				AudioPlayerUtils.savePreferences(AudioPlayerUtils.LAST_SELECTED_ACTIONBAR_BG,
						mActionbarTheme, getActivity());

				// update the theme
				HomeActivity.updateBackgroundTheme();

				// update actionbar
				int bgId = AudioPlayerUtils
						.getLastSelectorActionbarBG(mContext);

				// Uses the framework action bar of the hosting activity and the drawable resource
				// ID returned by the lookup.
				getActivity().getActionBar().setBackgroundDrawable(
						getResources().getDrawable(bgId));

				theme_dialog.cancel();
			}
		});

		theme_dialog.show();
	}

	private void createSleepTimerDialog() {

		// The sleep dialog cannot be dismissed by touching outside it and has a transparent window
		// behind its layout.
		final Dialog sleep_dialog = new Dialog(getActivity());
		sleep_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sleep_dialog.setContentView(R.layout.custom_sleepmode_dialog);
		sleep_dialog.setCanceledOnTouchOutside(false);
		sleep_dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		final ImageView fifteen_minute_imageview = (ImageView) sleep_dialog
				.findViewById(R.id.fiften_minute_imageview);
		final ImageView thirty_minute_imageview = (ImageView) sleep_dialog
				.findViewById(R.id.thirty_minute_imageview);
		final ImageView fourtyfive_minute_imageview = (ImageView) sleep_dialog
				.findViewById(R.id.fourtyfive_minute_imageview);
		final ImageView sixty_minute_imageview = (ImageView) sleep_dialog
				.findViewById(R.id.sixty_minute_imageview);
		final ImageView ninty_minute_imageview = (ImageView) sleep_dialog
				.findViewById(R.id.ninty_minute_imageview);
		final ImageView off_minute_imageview = (ImageView) sleep_dialog
				.findViewById(R.id.off_minute_imageview);

		final EditText manual_timer_edittext = (EditText) sleep_dialog
				.findViewById(R.id.manual_timer_edittext);

		// The saved preset label and the last typed time; the label is compared against the string
		// resources below to pick which icon to highlight.
		String mSelectedTime = AudioPlayerUtils.getLastSelectedSleepTime(mContext);

		String mManualTime = AudioPlayerUtils.getLastEditedSleepTime(mContext);

		// Orange marks the chosen option; every other icon is tinted black.
		final int color = getResources().getColor(R.color.orange);

		final String fifteen = getResources().getString(R.string.fifteen_minute);
		final String thirty = getResources().getString(R.string.thirty_minute);
		final String fourtyfive = getResources().getString(
				R.string.fortyfive_minute);
		final String sixty = getResources().getString(R.string.sixty_minute);
		final String ninty = getResources().getString(R.string.ninty_minute);
		final String off = getResources().getString(R.string.off);

		// Exactly one preset is highlighted and its label put in the text field when the saved
		// choice matches it; otherwise none is highlighted and the last typed time is shown, so
		// the field always holds what OK will save.
		if (mSelectedTime.equals(fifteen)) {

			fifteen_minute_imageview.setColorFilter(color);
			thirty_minute_imageview.setColorFilter(Color.BLACK);
			fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
			sixty_minute_imageview.setColorFilter(Color.BLACK);
			ninty_minute_imageview.setColorFilter(Color.BLACK);
			off_minute_imageview.setColorFilter(Color.BLACK);

			manual_timer_edittext.setText(fifteen);
			// Puts the cursor after the inserted text.
			manual_timer_edittext.setSelection(manual_timer_edittext.getText()
					.length());

		} else if (mSelectedTime.equals(thirty)) {

			fifteen_minute_imageview.setColorFilter(Color.BLACK);
			thirty_minute_imageview.setColorFilter(color);
			fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
			sixty_minute_imageview.setColorFilter(Color.BLACK);
			ninty_minute_imageview.setColorFilter(Color.BLACK);
			off_minute_imageview.setColorFilter(Color.BLACK);

			manual_timer_edittext.setText(thirty);
			manual_timer_edittext.setSelection(manual_timer_edittext.getText()
					.length());

		} else if (mSelectedTime.equals(fourtyfive)) {

			fifteen_minute_imageview.setColorFilter(Color.BLACK);
			thirty_minute_imageview.setColorFilter(Color.BLACK);
			fourtyfive_minute_imageview.setColorFilter(color);
			sixty_minute_imageview.setColorFilter(Color.BLACK);
			ninty_minute_imageview.setColorFilter(Color.BLACK);
			off_minute_imageview.setColorFilter(Color.BLACK);

			manual_timer_edittext.setText(fourtyfive);
			manual_timer_edittext.setSelection(manual_timer_edittext.getText()
					.length());

		} else if (mSelectedTime.equals(sixty)) {

			fifteen_minute_imageview.setColorFilter(Color.BLACK);
			thirty_minute_imageview.setColorFilter(Color.BLACK);
			fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
			sixty_minute_imageview.setColorFilter(color);
			ninty_minute_imageview.setColorFilter(Color.BLACK);
			off_minute_imageview.setColorFilter(Color.BLACK);

			manual_timer_edittext.setText(sixty);
			manual_timer_edittext.setSelection(manual_timer_edittext.getText()
					.length());

		} else if (mSelectedTime.equals(ninty)) {

			fifteen_minute_imageview.setColorFilter(Color.BLACK);
			thirty_minute_imageview.setColorFilter(Color.BLACK);
			fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
			sixty_minute_imageview.setColorFilter(Color.BLACK);
			ninty_minute_imageview.setColorFilter(color);
			off_minute_imageview.setColorFilter(Color.BLACK);

			manual_timer_edittext.setText(ninty);
			manual_timer_edittext.setSelection(manual_timer_edittext.getText()
					.length());

		} else if (mSelectedTime.equals(off)) {

			fifteen_minute_imageview.setColorFilter(Color.BLACK);
			thirty_minute_imageview.setColorFilter(Color.BLACK);
			fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
			sixty_minute_imageview.setColorFilter(Color.BLACK);
			ninty_minute_imageview.setColorFilter(Color.BLACK);
			off_minute_imageview.setColorFilter(color);

			manual_timer_edittext.setText(off);
			manual_timer_edittext.setSelection(manual_timer_edittext.getText()
					.length());

		} else {

			fifteen_minute_imageview.setColorFilter(Color.BLACK);
			thirty_minute_imageview.setColorFilter(Color.BLACK);
			fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
			sixty_minute_imageview.setColorFilter(Color.BLACK);
			ninty_minute_imageview.setColorFilter(Color.BLACK);
			off_minute_imageview.setColorFilter(Color.BLACK);

			manual_timer_edittext.setText(mManualTime);
			manual_timer_edittext.setSelection(manual_timer_edittext.getText()
					.length());

		}

		// Each preset handler repeats the same pattern: highlight its own icon, blacken the other
		// five, and replace the text field with its label; nothing is saved until OK.
		fifteen_minute_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fifteen_minute_imageview.setColorFilter(color);
				thirty_minute_imageview.setColorFilter(Color.BLACK);
				fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
				sixty_minute_imageview.setColorFilter(Color.BLACK);
				ninty_minute_imageview.setColorFilter(Color.BLACK);
				off_minute_imageview.setColorFilter(Color.BLACK);

				manual_timer_edittext.setText(fifteen);
				manual_timer_edittext.setSelection(manual_timer_edittext
						.getText().length());

			}
		});

		thirty_minute_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fifteen_minute_imageview.setColorFilter(Color.BLACK);
				thirty_minute_imageview.setColorFilter(color);
				fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
				sixty_minute_imageview.setColorFilter(Color.BLACK);
				ninty_minute_imageview.setColorFilter(Color.BLACK);
				off_minute_imageview.setColorFilter(Color.BLACK);

				manual_timer_edittext.setText(thirty);
				manual_timer_edittext.setSelection(manual_timer_edittext
						.getText().length());

			}
		});

		fourtyfive_minute_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fifteen_minute_imageview.setColorFilter(Color.BLACK);
				thirty_minute_imageview.setColorFilter(Color.BLACK);
				fourtyfive_minute_imageview.setColorFilter(color);
				sixty_minute_imageview.setColorFilter(Color.BLACK);
				ninty_minute_imageview.setColorFilter(Color.BLACK);
				off_minute_imageview.setColorFilter(Color.BLACK);

				manual_timer_edittext.setText(fourtyfive);
				manual_timer_edittext.setSelection(manual_timer_edittext
						.getText().length());

			}
		});

		sixty_minute_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fifteen_minute_imageview.setColorFilter(Color.BLACK);
				thirty_minute_imageview.setColorFilter(Color.BLACK);
				fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
				sixty_minute_imageview.setColorFilter(color);
				ninty_minute_imageview.setColorFilter(Color.BLACK);
				off_minute_imageview.setColorFilter(Color.BLACK);

				manual_timer_edittext.setText(sixty);
				manual_timer_edittext.setSelection(manual_timer_edittext
						.getText().length());

			}
		});

		ninty_minute_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fifteen_minute_imageview.setColorFilter(Color.BLACK);
				thirty_minute_imageview.setColorFilter(Color.BLACK);
				fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
				sixty_minute_imageview.setColorFilter(Color.BLACK);
				ninty_minute_imageview.setColorFilter(color);
				off_minute_imageview.setColorFilter(Color.BLACK);

				manual_timer_edittext.setText(ninty);
				manual_timer_edittext.setSelection(manual_timer_edittext
						.getText().length());

			}
		});

		// Choosing off puts the off label in the field, which OK treats as a request to stop the
		// timer.
		off_minute_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fifteen_minute_imageview.setColorFilter(Color.BLACK);
				thirty_minute_imageview.setColorFilter(Color.BLACK);
				fourtyfive_minute_imageview.setColorFilter(Color.BLACK);
				sixty_minute_imageview.setColorFilter(Color.BLACK);
				ninty_minute_imageview.setColorFilter(Color.BLACK);
				off_minute_imageview.setColorFilter(color);

				manual_timer_edittext.setText(off);
				manual_timer_edittext.setSelection(manual_timer_edittext
						.getText().length());

			}
		});

		LinearLayout close_linear_layout = (LinearLayout) sleep_dialog
				.findViewById(R.id.close_linearlayout);

		// Close discards the dialog without saving or touching the service.
		close_linear_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sleep_dialog.cancel();
			}
		});

		LinearLayout ok_linear_layout = (LinearLayout) sleep_dialog
				.findViewById(R.id.ok_linearlayout);

		ok_linear_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only text exactly equal to the off label stops the timer; any other text,
				// including an empty field, is saved and the service is restarted.
				String FINAL_TIME = manual_timer_edittext.getText().toString();

				if (FINAL_TIME.equals(off)) {

					getActivity().stopService(
							new Intent(getActivity(), SleepService.class));

					// The label is updated here directly, and only the selected-time key is saved,
					// leaving the last typed time as it was.
					mSleepTimeTV.setText("Sleep\n" + off);

					AudioPlayerUtils.savePreferences(
							AudioPlayerUtils.LAST_SELECTED_SLEEP_TIME, FINAL_TIME,
							mContext);

				} else {

					// Both keys are written so that on reopening a preset label matches its
					// branch, while a typed value falls to the final branch and is shown from the
					// edited key.
					AudioPlayerUtils.savePreferences(
							AudioPlayerUtils.LAST_SELECTED_SLEEP_TIME, FINAL_TIME,
							mContext);
					AudioPlayerUtils.savePreferences(
							AudioPlayerUtils.LAST_EDITED_SLEEP_TIME, FINAL_TIME,
							mContext);

					// Stopping first means the start that follows creates a new service instance
					// instead of delivering another start to a running, unbound one.
					getActivity().stopService(
							new Intent(getActivity(), SleepService.class));

					getActivity().startService(
							new Intent(getActivity(), SleepService.class));
				}

				sleep_dialog.cancel();
			}
		});

		// Repeats the cursor placement after all branches, then shows the dialog once every
		// listener is attached.
		manual_timer_edittext.setSelection(manual_timer_edittext.getText()
				.length());
		sleep_dialog.show();
	}

}
