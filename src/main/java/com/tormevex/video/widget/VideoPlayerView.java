package com.tormevex.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基于VideoView的视频广告播放器
 */
public class VideoPlayerView extends FrameLayout implements Player {

	private static final int PROGRESS_INTERVAL = 1000;

	private final VideoView videoView;
	private final CopyOnWriteArrayList<VideoPlayerListener> callbacks = new CopyOnWriteArrayList<VideoPlayerListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (videoView.isPlaying()) {
				for (VideoPlayerListener callback : callbacks) {
					callback.onVideoProgress(VideoPlayerView.this, videoView.getCurrentPosition(),
							videoView.getDuration());
				}
			}
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public VideoPlayerView(Context context) {
		super(context);
		videoView = new VideoView(context);
		addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				for (VideoPlayerListener callback : callbacks) {
					callback.onVideoPlay(VideoPlayerView.this);
				}
				handler.removeCallbacks(progressRunnable);
				handler.post(progressRunnable);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progressRunnable);
				for (VideoPlayerListener callback : callbacks) {
					callback.onVideoComplete(VideoPlayerView.this);
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(progressRunnable);
				for (VideoPlayerListener callback : callbacks) {
					callback.onVideoError(VideoPlayerView.this);
				}
				return true;
			}
		});
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (VideoPlayerListener callback : callbacks) {
					callback.onVideoClick(VideoPlayerView.this);
				}
			}
		});
	}

	@Override
	public VideoView getVideoView() {
		return videoView;
	}

	@Override
	public void addCallback(VideoPlayerListener callback) {
		callbacks.addIfAbsent(callback);
	}

	@Override
	public void removeCallback(VideoPlayerListener callback) {
		callbacks.remove(callback);
	}

	@Override
	public void playAd(String url) {
		videoView.setVideoPath(url);
	}

	@Override
	public void stopAd() {
		handler.removeCallbacks(progressRunnable);
		videoView.stopPlayback();
	}

	public void pause() {
		videoView.pause();
		for (VideoPlayerListener callback : callbacks) {
			callback.onVideoPause(this);
		}
	}

	public void resume() {
		videoView.start();
		for (VideoPlayerListener callback : callbacks) {
			callback.onVideoResume(this);
		}
	}
}
