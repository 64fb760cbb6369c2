/*
 * Plays one YouTube video full screen in a YouTubePlayerView that fills the screen. start puts the
 * video id into the intent, onCreate initializes the player with the API key string resource, and
 * the success callback loads that id.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;

import net.cyrinia.belezuca.R;

public class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	/**
	 * Callers open the player through this method, so the video id always arrives under the
	 * videoId extra that onInitializationSuccess reads.
	 */
	public static void start(Activity activity, String videoId) {
		Intent intent = new Intent(activity, YouTubePlayerActivity.class);
		intent.putExtra("videoId", videoId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YouTubePlayerView youTubeView = new YouTubePlayerView(this);
		setContentView(youTubeView);
		youTubeView.initialize(getString(R.string.youtube_api_key), this);
	}

	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
		player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		player.setFullscreen(true);
		// A restored player already holds its video and position, so loading the id again would
		// restart playback from the beginning.
		if (!wasRestored) {
			player.loadVideo(getIntent().getStringExtra("videoId"));
		}
	}

	@Override
	public void onInitializationFailure(Provider provider, YouTubeInitializationResult result) {
	}
}
