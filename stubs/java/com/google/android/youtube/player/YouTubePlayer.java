// Stand-in for the YouTube Android Player API (plain stand-in): the player handed to
// OnInitializedListener.onInitializationSuccess.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

    void addFullscreenControlFlag(int controlFlag);

    void setFullscreen(boolean fullscreen);

    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
