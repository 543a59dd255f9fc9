package mp3player.music.audioplayer.music.youtube;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mp3player.music.audioplayer.music.service.ServiceTaskInterface;

/**
 * Runs one YouTube Data API v3 video search off the UI thread and reports it to the
 * ServerResponseListener: prepareRequest(requestCode) before, completedRequest(requestCode, list)
 * after. The list is empty, never null, when the search fails. The system property
 * "youtube.root.url" (ending with "/") points the client at another server than the default.
 */
public class ServiceTask extends AsyncTask<String, Void, List<SearchResult>> implements ServiceTaskInterface {

	private static final String TAG = "ServiceTask";
	private final int mRequestCode;
	private ServerResponseListener mServerResponseListener = null;

	public ServiceTask(int requestCode) {
		mRequestCode = requestCode;
	}

	public void setmServerResponseListener(ServerResponseListener listener) {
		mServerResponseListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mServerResponseListener != null) {
			mServerResponseListener.prepareRequest(mRequestCode);
		}
	}

	@Override
	protected List<SearchResult> doInBackground(String... query) {
		try {
			YouTube.Builder builder = new YouTube.Builder(transport, jsonFactory, null)
					.setApplicationName(AppConstants.APP_NAME);
			String rootUrl = System.getProperty("youtube.root.url");
			if (rootUrl != null && rootUrl.length() > 0) {
				builder.setRootUrl(rootUrl);
			}
			List<SearchResult> items = builder.build().search().list(Arrays.asList("id", "snippet"))
					.setKey(AppConstants.KEY)
					.setQ(query.length > 0 ? query[0] : "")
					.setType(Arrays.asList("video"))
					.setMaxResults(AppConstants.NUMBER_OF_VIDEOS_RETURNED)
					.execute().getItems();
			return items != null ? items : new ArrayList<SearchResult>();
		} catch (IOException e) {
			Log.e(TAG, "Search failed", e);
			return new ArrayList<SearchResult>();
		}
	}

	@Override
	protected void onPostExecute(List<SearchResult> result) {
		if (mServerResponseListener != null) {
			mServerResponseListener.completedRequest(mRequestCode, result);
		}
	}
}
