/*
 * Shows a button that puts a YouTube player fragment into a container in this layout and, once the
 * player has initialised, loads one fixed video. Initialisation failures are ignored, so nothing
 * visible happens in that case.
 */
package mp3player.music.audioplayer.music.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubePlayerView;

import mp3player.music.audioplayer.music.R;

public class YoutubeFragment extends Fragment {
	
	Button btn;
	YouTubePlayerView youtubePlayerView;
    YouTubePlayer.OnInitializedListener onInitializedListener;
	
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_youtube, container, false);
        
        btn = (Button)rootView.findViewById(R.id.play_button);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A fresh player fragment each tap, managed by the child fragment manager so that
				// its lifetime follows this fragment.
				YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();              
				// Shown in the container below the button; a later tap replaces it with a new one.
				getChildFragmentManager().beginTransaction()
						.replace(R.id.youtube_player_container, youTubePlayerFragment).commit();
			    // Initialisation completes asynchronously; the listener is called back either with
			    // a ready player or with the failure result.
			    youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
			                @Override
			                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
			                    // loadVideo loads the given video id and starts playing it once it
			                    // has buffered.
			                    player.loadVideo("3LiubyYpEUk");
			                }
			                @Override
			                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {}
			            });

			}
		});

		return rootView;
	 }
	 }
