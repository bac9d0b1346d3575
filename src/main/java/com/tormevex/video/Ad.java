/*
 * Holds one ad's data as package-private fields with no behaviour of its own; the numeric type and
 * display codes take the values given in the comments beside them, and other classes in the
 * package read and fill the fields directly.
 */
package com.tormevex.video;

import java.util.ArrayList;

public class Ad {
	//1:av 2:app 3:html 4:list
	int adtype;
	String msg;
	int code;
	String app_name;
	String video_hurl;
	/**
	 * 0:不显示
	 * 1:右上角显示
	 * 2:左上角显示
	 * 3:右下角显示
	 */
	int hide_logo;
	/**
	 * html页面展示的广告投放的html
	 */
	String html;
	
	/**
	 * 仅当广告类型为视频广告时 此字段为空
	 */
	String lpg;
	String pkg;
	
	/**
	 * Starts as an empty list rather than null, so code can add to it or loop over it without a
	 * null check; every list field below starts the same way.
	 */
	ArrayList<String> imp = new ArrayList<String>();
	ArrayList<String> click = new ArrayList<String>();
	
	/**
	 * 当广告类型为视频广告时 下面的字段才生效
	 */
	String video_url;
	String video_md5;
	String video_html;

	ArrayList<String> video_start = new ArrayList<String>();
	ArrayList<String> video_imp = new ArrayList<String>();
	ArrayList<String> video_click = new ArrayList<String>();
	
	ArrayList<String> down_succ = new ArrayList<String>();
	ArrayList<String> install_succ = new ArrayList<String>();
	ArrayList<String> active = new ArrayList<String>();
	/**
	 * 是否走deep link测试
	 */
	int is_touch;
	String deep_link;
	
	/**
	 * 广告展示时间
	 */
	int duration;
	/**
	 * 关闭按钮展示时间
	 */
	int notify;

}
