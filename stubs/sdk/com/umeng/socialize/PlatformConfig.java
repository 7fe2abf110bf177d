// Stand-in for UMeng share's PlatformConfig (com.umeng.socialize.PlatformConfig), not served here:
// the app id of each platform; a platform without one cannot be shared to.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> APP_IDS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        APP_IDS.put(SHARE_MEDIA.WEIXIN, appId);
        APP_IDS.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        APP_IDS.put(SHARE_MEDIA.SINA, appKey);
    }

    public static void setQQZone(String appId, String appKey) {
        APP_IDS.put(SHARE_MEDIA.QQ, appId);
        APP_IDS.put(SHARE_MEDIA.QZONE, appId);
    }

    /** The id set for the platform, or null. */
    public static String getAppId(SHARE_MEDIA platform) {
        return APP_IDS.get(platform);
    }
}
