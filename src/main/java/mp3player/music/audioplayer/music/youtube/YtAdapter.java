/*
 * Binds a list of YouTube search results to rows of custom_youtube_row, which are reused through a
 * ViewHolder kept in each row's tag. The owner supplies the list with setmVideoList, and while it
 * is null no rows are shown.
 */
package mp3player.music.audioplayer.music.youtube;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.utils.AdapterCallback;

/**
 * One row per search result: thumbnail, title and channel. A row tap stores the video in
 * ShareManager and then signals the owner through the AdapterCallback, which reads it back.
 */
public class YtAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private AdapterCallback mAdapterCallback;
	private List<SearchResult> mVideoList = null;

	public YtAdapter(Context context, AdapterCallback callback) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAdapterCallback = callback;
	}

	public void setmVideoList(List<SearchResult> videoList) {
		mVideoList = videoList;
	}

	@Override
	public int getCount() {
		// With a null list the count is 0, so the adapter can be attached to a list view before
		// the first search returns.
		return mVideoList == null ? 0 : mVideoList.size();
	}

	@Override
	public SearchResult getItem(int position) {
		// Only valid once a list is set; the list view asks only for positions below getCount.
		return mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A null convertView means a new row: it is inflated and its three views are looked up
		// once and cached in the tag; a recycled row reuses them.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_youtube_row, parent, false);
			vHolder.mThumbnailIV = (ImageView) convertView.findViewById(R.id.yt_thumbnail_imageview);
			vHolder.mTitleTV = (TextView) convertView.findViewById(R.id.yt_title_textview);
			vHolder.mChannelTV = (TextView) convertView.findViewById(R.id.yt_channel_textview);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		final SearchResult video = mVideoList.get(position);
		final SearchResultSnippet snippet = video.getSnippet();
		vHolder.mTitleTV.setText(snippet.getTitle());
		vHolder.mChannelTV.setText(snippet.getChannelTitle());
		// The thumbnail is loaded only when the snippet has a default thumbnail with it.
		if (snippet.getThumbnails() != null && snippet.getThumbnails().getDefault() != null) {
			ImageLoader.getInstance().displayImage(snippet.getThumbnails().getDefault().getUrl(), vHolder.mThumbnailIV);
		}
		// The listener is set on every bind, so a recycled row always taps the video it shows now;
		// video and snippet are final so the listener can capture them.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareManager(mContext).saveVideoDetails(video.getId().getVideoId(),
						snippet.getChannelTitle(), snippet.getTitle(), snippet.getDescription());
				mAdapterCallback.onMethodCallback();
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView mThumbnailIV;
		TextView mTitleTV;
		TextView mChannelTV;
	}
}
