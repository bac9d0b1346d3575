package com.tormevex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.tormevex.video.utils.MD5;
import com.tormevex.video.widget.VideoPlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import adserver.TestHost;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    private static final String VIDEO_URL = "http://api.sample.example/video/ad.mp4";
    private final List<String> events = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        TormeVexVideo.getInstance().setVideoAdListener(new VideoAdListener() {
            public void onVideoAdReady() { events.add("ready"); }
            public void onVideoAdPlayFailed(String msg) { events.add("playFailed " + msg); }
            public void onVideoAdPlayComplete() { events.add("complete"); }
            public void onVideoAdPlayProgress(int time, int duration) { events.add("progress"); }
            public void onVideoAdClose() { events.add("close"); }
            public void onVideoAdFailed(String msg) { events.add("failed " + msg); }
        });
    }

    /** Loads the served video ad, starts playing it, and plays the media framework's prepared call. */
    private ActivityController<VideoAdActivity> loadAndPlay() throws Exception {
        TormeVexVideo.getInstance().loadVideoAd(host, "demo");
        TestHost.waitUntil(() -> events.contains("ready"));
        assertTrue(TormeVexVideo.getInstance().isVideoAdReady());
        TormeVexVideo.getInstance().playVideoAd(host);
        Intent play = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VideoAdActivity.class, play).setup();
    }

    private static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void videoLoadsPlaysTheCachedFileToItsEndAndCloses() throws Exception {
        ActivityController<VideoAdActivity> controller = loadAndPlay();
        ViewGroup content = content(controller.get());
        VideoView videoView = ((VideoPlayerView) content.getChildAt(1)).getVideoView();
        ShadowVideoView player = shadowOf(videoView);
        assertEquals(DownloadService.DL_PATH + MD5.getMD5(VIDEO_URL), player.getVideoPath());

        player.getOnPreparedListener().onPrepared(null);
        TestHost.awaitHit("http://tracker.example/track/video/start");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.contains("progress"));

        player.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
        TestHost.awaitHit("http://tracker.example/track/video/imp");
        ((ImageButton) content.getChildAt(2)).performClick();
        controller.destroy();
        events.removeIf(event -> event.equals("progress"));
        assertEquals(List.of("ready", "complete", "close"), events);
    }

    @Test
    public void unknownMagicKeyFailsWithTheServersMessage() throws Exception {
        TormeVexVideo.getInstance().loadVideoAd(host, "unknown");
        TestHost.waitUntil(() -> !events.isEmpty());
        assertEquals(List.of("failed no ad of type 1 for unknown"), events);
    }

    @Test
    public void playerErrorReportsPlayFailedAndCloses() throws Exception {
        ActivityController<VideoAdActivity> controller = loadAndPlay();
        VideoView videoView = ((VideoPlayerView) content(controller.get()).getChildAt(1)).getVideoView();
        shadowOf(videoView).getOnErrorListener().onError(null, 1, 0);
        assertTrue(controller.get().isFinishing());
        assertEquals("playFailed Video player error", events.get(1));
    }
}
