/*
 * Builds an Ad from the ad server's JSON reply. It reads the top-level code and msg, the required
 * "ad" and "adext" objects, and the optional "video" object, and optional arrays are appended to
 * the Ad's lists in order. Any Throwable, including the JSONException from getJSONObject when "ad"
 * or "adext" is missing, is caught. A code still at 0 then becomes -1 with the exception message,
 * so AdBanner treats the reply as a failure, while a nonzero server code and msg stay as they are.
 * The partly filled Ad is always returned.
 */
package com.tormevex.video;

import com.tormevex.video.utils.SDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdParser extends JsonParser<Ad>{

	
	@Override
	public Object parseInBackgroud(Object obj) {
		 // obj.toString() runs before the try, so a null obj throws out of the method instead of
		 // producing an error Ad.
		 SDKLog.e("AdParser",obj.toString());
		 Ad ad = new Ad();
		 try {
		  JSONObject jsonObj = new JSONObject(String.valueOf(obj));
		  ad.code = getIntegerValue(jsonObj, ParserTags.code);
		  ad.msg = getStringValue(jsonObj, ParserTags.msg);	
		  JSONObject adJSON = jsonObj.getJSONObject(ParserTags.ad);
		  JSONObject adextJSON = jsonObj.getJSONObject(ParserTags.adext);
		  
		  ad.lpg = getStringValue(adJSON, ParserTags.lpg);
		  ad.deep_link = getStringValue(adJSON, ParserTags.deep_link);
		  // When a key is absent, the matching list keeps whatever the Ad constructor put there.
		  if(adJSON.has(ParserTags.imp)){
		  JSONArray jsonArray = adJSON.getJSONArray(ParserTags.imp);
		  for(int i=0;i <jsonArray.length();i++){
			  ad.imp.add(jsonArray.getString(i));
		  }
		  }
		  if(adJSON.has(ParserTags.click)){
		  JSONArray jsonArray = adJSON.getJSONArray(ParserTags.click);
		  for(int i=0;i <jsonArray.length();i++){
			  ad.click.add(jsonArray.getString(i));
		  }
		  }
		  if(adJSON.has(ParserTags.html)){
		  ad.html = getStringValue(adJSON, ParserTags.html);
		  }
		  if(adJSON.has(ParserTags.adtype)){
		  ad.adtype = getIntegerValue(adJSON, ParserTags.adtype);
		  }
		  // Video fields are read only when "video" exists; inside it, the start, impression and
		  // click arrays are each optional.
		  if(jsonObj.has(ParserTags.video)){
		  JSONObject videoJSON = jsonObj.getJSONObject(ParserTags.video);

		  ad.video_url = getStringValue(videoJSON, ParserTags.video_url);
		  ad.video_md5 = getStringValue(videoJSON, ParserTags.video_md5);
		  ad.duration = getIntegerValue(videoJSON, ParserTags.duration);
		  ad.video_html = getStringValue(videoJSON, ParserTags.html);
		  ad.video_hurl = getStringValue(videoJSON, ParserTags.video_hurl);
		  if(videoJSON.has(ParserTags.video_start)){
		  JSONArray jsonArray = videoJSON.getJSONArray(ParserTags.video_start);
		  for(int i=0;i <jsonArray.length();i++){
			  ad.video_start.add(jsonArray.getString(i));
		  }
		  }
		  if(videoJSON.has(ParserTags.video_imp)){
		  JSONArray jsonArray = videoJSON.getJSONArray(ParserTags.video_imp);
		  for(int i=0;i <jsonArray.length();i++){
			  ad.video_imp.add(jsonArray.getString(i));
		  }
		  }
		  if(videoJSON.has(ParserTags.video_click)){
		  JSONArray jsonArray = videoJSON.getJSONArray(ParserTags.video_click);
		  for(int i=0;i <jsonArray.length();i++){
			  ad.video_click.add(jsonArray.getString(i));
		  }
		  }
		  ad.hide_logo= getIntegerValue(videoJSON, ParserTags.hide_logo);
		  ad.is_touch= getIntegerValue(videoJSON, ParserTags.is_touch);
		  ad.notify= getIntegerValue(videoJSON, ParserTags.notify);
		  }
		  
		  // Package, app name and the download, install and activation tracking lists feed
		  // AdWebClient.insertDownloadRecord when an APK link is opened.
		  ad.pkg = getStringValue(adextJSON, ParserTags.pkg);
		  ad.app_name = getStringValue(adextJSON, ParserTags.app_name);
		  if(adextJSON.has(ParserTags.down_succ)){
		  JSONArray jsonArray = adextJSON.getJSONArray(ParserTags.down_succ);
		  for(int i=0;i <jsonArray.length();i++){
			  ad.down_succ.add(jsonArray.getString(i));
		  }
		  }
		  if(adextJSON.has(ParserTags.install_succ)){
		  JSONArray jsonArray = adextJSON.getJSONArray(ParserTags.install_succ);
		  for(int i=0;i <jsonArray.length();i++){
			  ad.install_succ.add(jsonArray.getString(i));
		  }
		  }
		  if(adextJSON.has(ParserTags.active)){
		  JSONArray jsonArray = adextJSON.getJSONArray(ParserTags.active);
		  for(int i=0;i <jsonArray.length();i++){
			  ad.active.add(jsonArray.getString(i));
		  }
		  }
		  
			
		  
		  
	} catch (Throwable e) {
		// Keeps a server-reported failure code rather than covering it with the parse error.
		if (ad.code == 0) {
			ad.code = -1;
			ad.msg = e.getMessage();
		}
	}
		return ad;
	}
 
}
