/*
 * Contract for a video view that plays ad URLs and reports playback through added callbacks.
 */
package com.tormevex.video.widget;

import android.widget.VideoView;

public interface Player {
    VideoView getVideoView();
    void addCallback(VideoPlayerListener callback);
    void removeCallback(VideoPlayerListener callback);
    void playAd(String url);
    void stopAd();
}
