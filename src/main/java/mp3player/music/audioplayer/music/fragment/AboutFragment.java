/*
 * Inflates the about layout and sets the home screen's menu icon, page count and title as the
 * settings screen does. It then fills in the app name and a version line formatted from the
 * about_version string.
 */
package mp3player.music.audioplayer.music.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mp3player.music.audioplayer.music.HomeActivity;
import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.utils.AudioPlayerUtils;

/**
 * Shows the app's name and its version name from the package manager.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_about, container, false);

		// The same screen set-up as the settings screen.
		HomeActivity.setMenuIconVisibility(true);
		AudioPlayerUtils.setPageCount(true);
		HomeActivity.setPageTitle(getResources().getString(R.string.about));

		// The version name is read from this package's own PackageInfo; flag 0 asks for no extra
		// data.
		String version;
		try {
			version = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version is empty so about_version still formats and
			// the screen still shows.
			version = "";
		}
		((TextView) v.findViewById(R.id.about_app_name_textview)).setText(R.string.app_name);
		((TextView) v.findViewById(R.id.about_version_textview)).setText(getResources()
				.getString(R.string.about_version, version));
		return v;
	}
}
