/*
 * Provides a device identifier, a system feature check and a device registration request.
 * getDeviceID caches the ID in a static field, preferring the Android ID and falling back to a
 * random ND-prefixed ID kept in shared preferences; an ND ID is not treated as final, so each
 * later call with a context tries the Android ID again. registerDevices gathers push settings and
 * device details and posts them, ignoring the response.
 */
package com.tallario.video.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.constant.Constants;

import cz.msebera.android.httpclient.Header;

import java.util.UUID;

public class DeviceUtils {
	/**
	 * 手机设备唯一标识
	 */
	private static String deviceid;
	private static String DEVICE_ID = "DEVICE_ID";

	/**
	 * 取得唯一标识
	 */
	public static String getDeviceID(Context context) {
		// 如果已经获得了,或已经不是新版生成的，直接复用
		if (deviceid != null && (!deviceid.startsWith("ND"))) {
			return deviceid;
		}
		// Without a context nothing can be looked up, so the cached ID, or an empty string, is
		// returned.
		if (context == null) {
			if (deviceid == null)
				return "";
			return deviceid;
		}
		// 尝试获取手机的唯一id
		String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
		// Android IDs shorter than 9 characters are rejected and fall through to the stored or
		// generated ID.
		if (androidId != null && androidId.length() >= 9) {
			deviceid = androidId;
		} else {
			// 获取不到手机的唯一id，尝试获取我们自己生成的id
			if (deviceid == null) {
				// Only reached when nothing is cached yet; a cached ND ID is kept as it is while
				// the Android ID stays unusable.
				androidId = SharedPreferencesUtils.getString(context, DEVICE_ID);
				// 连自己生成的id也获取不到，我们只能生成一个自己用的id了
				if (androidId == null) {
					// Generated once and saved, so the same fallback ID survives app restarts.
					androidId = newRandomUUID();
					SharedPreferencesUtils.saveString(context, DEVICE_ID, androidId);
				}
				deviceid = androidId;
			}
		}
		if (deviceid == null)
			return "";
		return deviceid;
	}

	private static String newRandomUUID() {
		// The result is ND plus the 32 hex digits of the UUID, 34 characters in all.
		String uuidRaw = UUID.randomUUID().toString();
		// 生成的uuid带有 "-"
		String uuidNoDash = uuidRaw.replaceAll("-", "");
		// 生成新版本的id，使用"ND"前缀的唯一id
		return "ND" + uuidNoDash;
	}

	/**
	 * 判断设备是否有某个功能,比如 监听器等
	 *
	 * @param feature  需要判断的功能
	 * @param context  上下文
	 * @return boolean 是否有某个功能
	 */
	public static boolean hasDevice(Context context, String feature) {
		//FEATURE_SENSOR_ACCELEROMETER  加速器,
		//FEATURE_SENSOR_LIGHT 光亮传感器
		//FEATURE_SENSOR_PROXIMITY 进近传感器
		//FEATURE_SENSOR_COMPASS
		return context.getPackageManager().hasSystemFeature(feature);
	}

	public static void registerDevices(Context context){
		RequestParams params = new RequestParams();
		String token = SharedPreferencesUtils.getString(context.getApplicationContext(), "sp_key_user_token");

		int alow_push=0,allow_sys_push;
        // Both push flags are sent as 1 or 0.
        alow_push = ((NanDuApplication)context.getApplicationContext()).getArticlePushStatus()?1:0;
		allow_sys_push = NotificationsUtils.isNotificationEnabled(context)?1:0;

		params.put("token", token);
        params.put("build", Constants.logged ? "debug" : "release");//构建分支
        params.put("platform", "android");
		params.put("deviceModel", Build.MODEL); // 返回设备型号
		params.put("deviceBrand", Build.MANUFACTURER); // 返回设备品牌
		params.put("version", Constants.versionName); // 客户端版本号
		params.put("osVersion", Build.VERSION.RELEASE); // 返回系统的版本字符串
        params.put("pushChannel", Constants.PUSHSRC);//推送渠道
        params.put("allowPush", alow_push);//APP内部是否允许接收推送
        params.put("allowSysPush",allow_sys_push);//系统内接收推送，是否打开
        // The device id sent here comes from Constants, not from getDeviceID.
        params.put("deviceid", Constants.ANDROID_ID);//安卓ID
        params.put("pushId", Constants.PUSHID);//推送ID
		LogCat.i("DeviceUtils","=======registerDevices=====");

		// Both callbacks are empty, so a failed registration is neither retried nor reported.
		NanduClient.post("https://api.example/app.php?m=Init&a=deviceRegister", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}
}
