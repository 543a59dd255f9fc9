/*
 * Checks the home screen's rate row: with a network it starts a view intent for the store's
 * details page, and without one it starts nothing and shows the internet alert. The offline case
 * sets the connectivity and Wi-Fi shadows so that mobile is down and Wi-Fi is reported connected
 * while its supplicant state is still authenticating.
 */
package mp3player.music.audioplayer.music;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home → rate opens the store page when online and explains itself when offline. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentRateTest {

	@Test
	public void rateOpensTheStorePageWhenOnline() {
		HomeActivity home = TestLibrary.startHome().get();
		home.findViewById(R.id.rate_app_linearlayout).performClick();

		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The store URI is built from the package name with an English language parameter.
		assertEquals("market://details?id=" + home.getPackageName() + "&hl=en", rate.getDataString());
	}

	@Test
	public void rateNeedsMobileDataOrAWifiThatFinishedConnecting() {
		HomeActivity home = TestLibrary.startHome().get();
		// Mobile is down and Wi-Fi is connected at the connectivity level, but the Wi-Fi link
		// below is still authenticating.
		network(ConnectivityManager.TYPE_MOBILE, false);
		network(ConnectivityManager.TYPE_WIFI, true);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSupplicantState(SupplicantState.AUTHENTICATING);
		shadowOf((WifiManager) home.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		home.findViewById(R.id.rate_app_linearlayout).performClick();
		// Nothing is started; the alert explains that the internet is needed.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.internet_message), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.alert_message_textview)).getText().toString());

		// With the same WifiInfo's supplicant state at COMPLETED, the click starts the view
		// intent.
		shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
		home.findViewById(R.id.rate_app_linearlayout).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
	}

	/**
	 * Registers a network of the given type with both its detailed and plain state set to
	 * connected or disconnected, so either kind of check sees the same answer.
	 */
	private static void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) TestLibrary.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
