// Stand-in for UMeng share's Config (com.umeng.socialize.Config), not served here: switches the app
// clears before its own WeChat/QQ/Weibo sign-in. The stand-in has no sign-in, so nothing reads them.
package com.umeng.socialize;

public class Config {
    public static boolean isUmengQQ = true;
    public static boolean isUmengSina = true;
    public static boolean isUmengWx = true;
}
