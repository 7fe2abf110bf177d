package com.tallario.video.webview.utils;

import com.tallario.video.utils.LogCat;

import java.net.URI;
import java.util.Locale;

public class MyWebveiwUtil {
  /**
   本地 file 协议一律信任,其他地址按域名后缀判断.
  */
 public static boolean isOeeeUrl(String url){
	 if(url!=null){
		 if(url.startsWith("file://")){
			 return true;
		 }
	 }
	 boolean isOeeee;
	 try{
		 String host = new URI(url).getHost();
		 if (host == null) {
			 return false;
		 }
		 host = host.toLowerCase(Locale.ROOT);
		 // "Vod.NewsVideo.example" matches, but "othernewsvideo.example" does not, because the
		 // suffix check needs the leading dot.
		 isOeeee = host.equals("newsvideo.example") || host.endsWith(".newsvideo.example");
	 }catch (Exception e){
		 return false;
	 }
	 LogCat.i( "MyWebveiwUtil",url+"isOeeeUrl="+isOeeee);

	 return isOeeee;
 }
}
