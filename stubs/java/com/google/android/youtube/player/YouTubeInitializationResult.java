// Stand-in for the YouTube Android Player API (plain stand-in): why a player could
// not be initialized. The stand-in player always initializes, so no value is ever handed out.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
