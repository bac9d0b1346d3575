package com.tormevex.video.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tormevex.video.AdSize;
import com.tormevex.video.Constants;

import java.util.Random;

public class SwitchAnimeFactory {

	public static final int TYPE_FADE = 1;
	public static final int TYPE_SLIDE_LEFT = 2;
	public static final int TYPE_SLIDE_UP = 3;

	private static final Random random = new Random();

	public static int randomAnimeType() {
		return random.nextInt(3) + 1;
	}

	/**
	 * 其余的类型按 type % 3 落到上面三种之一
	 */
	public static SwitchAnime getSwitchAnimation(int type) {
		switch (type % 3) {
		case TYPE_FADE:
			return new SwitchAnime() {
				@Override
				public Animation getSwitchInAnime(int adSize) {
					return withDuration(new AlphaAnimation(0f, 1f));
				}

				@Override
				public Animation getSwitchOutAnime(int adSize) {
					return withDuration(new AlphaAnimation(1f, 0f));
				}
			};
		case TYPE_SLIDE_LEFT:
			return new SwitchAnime() {
				@Override
				public Animation getSwitchInAnime(int adSize) {
					return withDuration(new TranslateAnimation(AdSize.getAdWidth(adSize), 0, 0, 0));
				}

				@Override
				public Animation getSwitchOutAnime(int adSize) {
					return withDuration(new TranslateAnimation(0, -AdSize.getAdWidth(adSize), 0, 0));
				}
			};
		default:
			return new SwitchAnime() {
				@Override
				public Animation getSwitchInAnime(int adSize) {
					return withDuration(new TranslateAnimation(0, 0, AdSize.getAdHeight(adSize), 0));
				}

				@Override
				public Animation getSwitchOutAnime(int adSize) {
					return withDuration(new TranslateAnimation(0, 0, 0, -AdSize.getAdHeight(adSize)));
				}
			};
		}
	}

	private static Animation withDuration(Animation animation) {
		animation.setDuration(Constants.Anime_Duration);
		return animation;
	}
}
