package com.tormevex.video;

public class Constants {

	public static final long DISMISS_DELAY = 5000;
	public static final long DISMISS_DELAY_SPLASH = 4000;
	public static final int MSG_DISMISS = 1;

	public final static String OS_Android = "1";

	public static final long GAP = 8 * 1000;

	public static final String URL_ABOUT_BLANK = "about:blank";
	
	public static final String VIDEO_SERVER = "https://api.sample.example/Api/AdTrack/index";

	public static final int Anime_Duration = 1000;

	public static final String MSG_DOWNLOADED = "已下载完成,点击请安装!";
	public static final String MSG_DOWNLOADING = "正在下载中...请稍候!";
	public final static String MSG_INSTLLED = "已安装成功,进去玩耍吧!";
	public final static String MSG_DOWNLOAD_TIPS = "已下载";

	public static final int MSG_SUCCESS = 0;

	protected static final int MSG_REQ_AD = 256;
	protected static final int MSG_LOAD_FINISH = 257;
	protected static final int MSG_LOAD_ERROR = 258;
	protected final static int MSG_ALREADY_INSTALL = 259;
	protected static final int MSG_TRACK_AD = 260;
	protected static final int MSG_SHOW_AD = 261;
}
