/*
 * Callbacks for playback state, taps, volume and progress; each one receives the Player that
 * raised it, so one listener can serve several players.
 */
package com.tormevex.video.widget;

public interface VideoPlayerListener {
    void onVideoPlay(Player player);
    void onVideoPause(Player player);
    void onVideoResume(Player player);
    void onVideoComplete(Player player);
    void onVideoError(Player player);
    void onVideoClick(Player player);
    void onVideoVolumeChanged(Player player, int currentVolume);
    void onVideoProgress(Player player, int currentDuration, int totalDuration);
}
