/*
 * Turns the public fields of an object into HTTP request parameters by reflection, either as a
 * query string or as a name-to-value map. Both builders skip fields whose value is null or cannot
 * be read. Every value goes through getRequestParamValue, which flattens lists and URL-encodes the
 * text with the given charset.
 */
package com.tallario.video.paike.upload.utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class OkStringUtils
{

	/**
	 * Null gives an empty string, and a List is joined with commas after dropping null elements.
	 * For example, [1, null, "a b"] becomes "1,a b", which encodes under UTF-8 to "1%2Ca+b". If
	 * the charset is not supported, the joined text is returned unencoded.
	 */
	public static String getRequestParamValue(Object str,String charset){
		if (str==null){
			return "";
		}
		String result="";

		//集合，特别处理
		if(str instanceof List){
			StringBuffer sb = new StringBuffer();
			List<?> list = (List<?>) str;
			if(list != null){
				for(Object obj : list){
					if(obj != null){
						sb.append(obj.toString());
						sb.append(',');
					}
				}
			}

			if(sb.length()>0){
				//删除最后一个字符
				sb.deleteCharAt(sb.length()-1);
			}
			result = sb.toString();

		} else {
			//普通类型数据
			result = str.toString();
		}
		try {
			return URLEncoder.encode(result,charset);
		} catch (UnsupportedEncodingException e) {
			// 编码不支持时返回未编码的值
		}
		return result;
	}
	
	public static String getRequestParam(Object protoEnt,String charset)
	{
		StringBuilder query = new StringBuilder();
		Field[] fds = null;
		Object obj = null;
		if (protoEnt == null)
		{
			return query.toString();
		}
		
		// getFields returns only public fields, inherited ones included, and their order is not
		// guaranteed, so the order of parameters may vary.
		fds = protoEnt.getClass().getFields();
		for (int i = 0; (i < fds.length) && (fds.length > 0); i++)
		{
			fds[i].setAccessible(true);
			String strName = fds[i].getName();
			try {
				obj = fds[i].get(protoEnt);
			} catch (Exception e) {
				continue;
			}
			if (obj == null) {
				continue;
			}
			
			if (query.length() > 0) {
				query.append("&"+strName+"="+getRequestParamValue(obj,charset));
			}
			else {
				query.append(strName+"="+getRequestParamValue(obj,charset));
			}
		}
		
		return query.toString();
	}
	
	public static HashMap postRequestParam(Object protoEnt,String charset)
    {
		HashMap params = new HashMap();
		Field[] fds = null;
		Object obj = null;
		if (protoEnt == null)
		{
			return params;
		}

		fds = protoEnt.getClass().getFields();
		for (int i = 0; (i < fds.length) && (fds.length > 0); i++)
		{
			fds[i].setAccessible(true);
			String strName = fds[i].getName();

			try {
				obj = fds[i].get(protoEnt);
			} catch (Exception e) {
				continue;
			}
			if (obj == null) {
				continue;
			}

			params.put(strName, getRequestParamValue(obj,charset));
		}

		return params;
    }

}
