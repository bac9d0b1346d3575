package com.tormevex.video.animation;

import android.view.animation.Animation;

/**
 * 广告切换时的进入与退出动画
 */
public abstract class SwitchAnime {

	public abstract Animation getSwitchInAnime(int adSize);

	public abstract Animation getSwitchOutAnime(int adSize);
}
