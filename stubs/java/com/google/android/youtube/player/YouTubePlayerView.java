// Stand-in for the YouTube Android Player API (plain stand-in; the YouTube service
// and its video renderer can't run here): an empty view whose initialize answers on the main
// thread with a player that records what it is told (flags, fullscreen, video id) and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final RecordingPlayer player = new RecordingPlayer();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private static final class RecordingPlayer implements YouTubePlayer {
        private int controlFlags;
        private boolean fullscreen;
        private String videoId;

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
            controlFlags |= controlFlag;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }
    }
}
