/*
 * Holds the JSON key names shared by request building and response parsing, grouped into app,
 * device, ad and response keys. InterstitialAd uses ad, app, device, magic_key and ad_type as the
 * top-level and ad-object keys of its request.
 */
package com.tormevex.video;

public class ParserTags {

		//app字段
		public static String pkg				= "package";
		/**
		 * The Java field name pkg maps to the key "package", so the field names do not always
		 * match the keys on the wire.
		 */
		public static String app_vc				= "app_vc";
		public static String app_vn				= "app_vn";
		public static String app_name			= "app_name";
		
		//device字段
		public static String idfa				= "idfa";
		public static String imei				= "imei";
		public static String imei2				= "imei2";
		public static String imsi				= "imsi";
		public static String simsn				= "simsn";
		public static String mac				= "mac";
		public static String model				= "model";
		public static String brand				= "brand";
		public static String net_op				= "net_op";
		public static String net_type			= "net_type";
		public static String device_sn			= "device_sn";
		public static String android_id			= "android_id";
		
		public static String ua					= "ua";
		public static String bssid				= "bssid";
		public static String ssid				= "ssid";
		public static String idfv				= "idfv";
		public static String os					= "os";
		public static String os_vc				= "os_vc";
		public static String os_vn				= "os_vn";
		public static String device_width		= "device_width";
		public static String device_height		= "device_height";
		public static String dpi				= "dpi";
		
		//ad字段
		public static String ad_type			= "ad_type";
		public static String magic_key			= "magic_key";
		/**
		 * Holds the literal key "default".
		 */
		public static String defaultString			= "default";

		/**
		 * These are the top-level objects of the ad request JSON built in loadInterstitialAd.
		 */
		public static String ad					= "ad";
		public static String device				= "device";
		public static String app				= "app";
		
		/**
		 * Status code and message keys of a response.
		 */
		public static String code				= "code";
		public static String msg				= "msg";
		/**
		 * Shares its name with the Ad field that adClick uses as the click target for all three
		 * click actions.
		 */
		public static String lpg				= "lpg";   //落地页url
		public static String deep_link			= "deep_link";  //DeepLink url
		public static String adtype				= "adtype";
		
		/**
		 * Share names with the Ad URL lists that showTrack and adClick send as impression and
		 * click tracking.
		 */
		public static String imp				= "imp";
		public static String click				= "click";
		public static String video				= "video";
		
		public static String video_url			= "video_url";
		public static String video_md5			= "video_md5";
		public static String duration			= "duration";
		public static String html				= "html";
		public static String video_hurl			= "video_hurl";
		public static String video_start		= "video_start";
		public static String video_imp			= "video_imp";
		public static String video_click		= "video_click";
		
		public static String hide_logo			= "hide_logo";
		
		public static String is_touch			= "is_touch";//是否有手势
		public static String notify				= "notify";
		public static String adext				= "adext";
		/**
		 * Share names with the Ad lists that insertDownloadRecord joins into a download Record.
		 */
		public static String down_succ			= "down_succ";
		public static String install_succ		= "install_succ";
		public static String active				= "active";
		public static String apkPath			= "apkPath";
}
