// Stand-in for the YouTube player library's view (a player is not rebuilt); see README.
// It plays nothing: it starts at once and shows the ids of the videos it was told to play.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView playing;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playing = new TextView(context);
        playing.setTextColor(Color.WHITE);
        addView(playing);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored and success is always posted, whereas the YouTube library
        // can report onInitializationFailure instead.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        /**
         * The style is ignored here, while the YouTube library's player changes its controls to
         * match it.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void loadVideo(String videoId) {
            loadVideos(Collections.singletonList(videoId));
        }

        @Override
        public void loadVideos(List<String> videoIds) {
            playing.setText("Playing: " + String.join(", ", videoIds));
            if (listener != null && !videoIds.isEmpty()) {
                listener.onLoading();
                listener.onLoaded(videoIds.get(0));
                listener.onVideoStarted();
            }
        }

        @Override
        public void release() {
            playing.setText("");
        }
    }
}
