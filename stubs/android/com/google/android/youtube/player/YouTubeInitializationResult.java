// Stand-in for the YouTube player library's start-up result (a player is not rebuilt); see README.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, INTERNAL_ERROR
}
