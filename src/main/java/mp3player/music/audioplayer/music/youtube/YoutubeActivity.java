/*
 * Screen where the user searches YouTube, picks a result and watches it in a draggable player
 * panel. The button starts a ServiceTask with the search text, and the task reports back through
 * the ServerResponseListener methods. completedRequest puts the returned list into a YtAdapter
 * that is created once and refilled on later searches. Choosing an item runs the adapter callback,
 * which reads the chosen video from ShareManager, shows the panel, plays the video and fills the
 * text views. After a video starts, the next back press minimizes the panel instead of leaving the
 * screen.
 */
package mp3player.music.audioplayer.music.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.util.HashMap;
import java.util.List;

import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.utils.AdapterCallback;
import mp3player.music.audioplayer.music.utils.YoutubeLayout;

public class YoutubeActivity extends Activity implements
        YouTubePlayer.OnInitializedListener, View.OnClickListener,
        ServerResponseListener {
    Button btn;
    String title, desc, pdate, ctitle, id;
    /**
     * Stays null until onInitializationSuccess, so a selection made before that only updates the
     * texts.
     */
    private YouTubePlayer mYoutubePlayer;
    private ListView mYtVideoLsv = null;
    private YtAdapter mYtAdapter = null;
    private ServiceTask mYtServiceTask = null;
    EditText searchText;
    ShareManager shareManager;

    TextView titletxt, desctxt, pdatetxt, ctitletxt;
    YoutubeLayout youtubeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        btn = (Button) findViewById(R.id.play_button);
        mYtVideoLsv = (ListView) findViewById(R.id.yt_video_lsv);
        searchText = (EditText) findViewById(R.id.searchtext);
        btn.setOnClickListener(this);

        shareManager = new ShareManager(getApplicationContext());

        ctitletxt = (TextView) findViewById(R.id.ctitle);
        titletxt = (TextView) findViewById(R.id.title);
        desctxt = (TextView) findViewById(R.id.desc1);
        pdatetxt = (TextView) findViewById(R.id.pdate);
        youtubeLayout = (YoutubeLayout) findViewById(R.id.dragLayout);
        // The player panel stays hidden until a result is chosen.
        youtubeLayout.setVisibility(View.GONE);

        YouTubePlayerFragment youtubePlayerFragment = (YouTubePlayerFragment) getFragmentManager()
                .findFragmentById(R.id.header);
        // Initialization runs asynchronously and reports to onInitializationSuccess or
        // onInitializationFailure on this activity.
        youtubePlayerFragment.initialize(AppConstants.KEY, this);

    }

    @Override
    public void prepareRequest(Object... obj) {
        // obj[0] must be an Integer request code, and a null or 0 code throws. SEARCH_VIDEO, which
        // is 2, needs no preparation, and other codes do nothing.
        Integer code = (Integer) obj[0];
        if (code == null || code == 0) {
            throw new NullPointerException(
                    "Request Code's value is Invalid.");
        }

        switch (code) {

            case SEARCH_VIDEO:
                break;
        }
    }

    @Override
    public void completedRequest(Object... args) {
        // For SEARCH_VIDEO, args[1] must be the List of results that is handed to the adapter.
        Integer code = (Integer) args[0];
        if (code == null || code == 0) {
            throw new NullPointerException(
                    "Request Code's value is Invalid.");
        }

        switch (code) {

            case SEARCH_VIDEO:

                // The adapter is built and attached to the list view only for the first result
                // set. Later searches swap its list and call notifyDataSetChanged.
                if (mYtAdapter == null) {
                    mYtAdapter = new YtAdapter(this,
                            new AdapterCallback() {

                                @Override
                                public void onMethodCallback() {
                                    youtubeLayout.setVisibility(View.VISIBLE);
                                    youtubeLayout.maximize();

                                    // The selection is read from ShareManager rather than passed
                                    // to the callback.
                                    HashMap<String, String> videoDetails = shareManager.getVideoDetails();

                                    id = videoDetails.get(ShareManager.KEY_ID);
                                    ctitle = videoDetails.get(ShareManager.KEY_NAME);
                                    title = videoDetails.get(ShareManager.KEY_TITLE);
                                    desc = videoDetails.get(ShareManager.KEY_DESC);
                                    // The stored details hold no publish date, so the date view
                                    // shows a single space.
                                    pdate = " ";

                                    Log.e("onclick", id);

                                    // Without a ready player the video is not loaded, but the text
                                    // views below are still filled.
                                    if (mYoutubePlayer != null) {
                                        mYoutubePlayer
                                                .setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                                        mYoutubePlayer.loadVideo(id);
                                        mYoutubePlayer.play();
                                        // Sets the flag that makes the next back press minimize
                                        // the panel.
                                        doubleBackToExitPressedOnce = true;
                                    }

                                    ctitletxt.setText(ctitle);
                                    pdatetxt.setText(pdate);
                                    titletxt.setText(title);
                                    desctxt.setText(desc);


                                }
                            }
                    );
                    mYtAdapter.setmVideoList((List) args[1]);
                    mYtVideoLsv.setAdapter(mYtAdapter);


                } else {
                    mYtAdapter.setmVideoList((List) args[1]);
                    mYtAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    @Override
    public void goBackground(Object... obj) {
    }


    /**
     * Each click starts a new ServiceTask with the trimmed text, even when that text is empty.
     */
    public void onClick(View view) {

        String search_text = searchText.getText().toString().trim();
        mYtServiceTask = new ServiceTask(SEARCH_VIDEO);
        mYtServiceTask.setmServerResponseListener(this);
        mYtServiceTask.execute(search_text);
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer youTubePlayer, boolean wasRestored) {

        // Only a freshly created player is configured; a restored one keeps its state. Either is
        // kept for later selections. id is a video's, and null until a result is chosen.
        if (!wasRestored) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            if (id != null) {
                youTubePlayer.cueVideo(id);
            }
        }
        mYoutubePlayer = youTubePlayer;

    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult youTubeInitializationResult) {

        // Errors the user can fix show the YouTube dialog with request code 1. Any other error is
        // shown as a long toast that includes the result.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String
                    .format("There was an error initializing the YouTubePlayer (%1$s)",
                            youTubeInitializationResult.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * True only from the time a chosen video starts playing until the next back press.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // With no video started since the last back press, back keeps its default behaviour.
        if (!doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = false;
        // The flag is cleared first, so a second back press falls through to the default
        // behaviour.
        youtubeLayout.minimize();

        // The Handler uses the main thread's looper and clears the flag again 2000 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
