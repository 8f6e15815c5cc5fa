// Stand-in for the YouTube player library's activity (a player is not rebuilt); see README.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
