/*
 * Helpers for an X5 WebView screen: they route special URLs to system apps, launch WeChat mini
 * programs, wrap HTML fragments and set X5 video parameters. handlerUrl returns true when it has
 * dealt with a URL itself, so the caller should not load it in the WebView, and false otherwise.
 * The URL form of app2wx pulls the mini-program id, path and type out of query-like parameters. It
 * then sends the same launch request as the explicit form.
 */
package com.tallario.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;

public class WebViewUtils {

    /**
     * Blank URLs count as handled, so nothing is loaded. The mailto: and tel: prefix checks are
     * case-sensitive, while the .apk suffix test lower-cases the URL first, so x.APK and x.apk
     * both go to the viewer intent.
     */
    public static boolean handlerUrl(Activity activity, String url) {
        if (StringUtil.isBlank(url)) {
            return true;
        }
        if (url.startsWith("mailto:")) {
            startEmailActivity(activity, url);
            return true;
        }else if (url.startsWith("tel:")) {
            startTelActivity(activity, url);
            return true;
        }else if (url.toLowerCase().endsWith(".apk")) {
            downloadAPK(activity, url);
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when WeChat is not installed and 1 once the request is sent. A null path leaves
     * the request's default path in place.
     */
    public static int app2wx(Context context, String param_id, String param_path, int param_type) {
        LogCat.i("WebViewUtils", "app2wx id=" + param_id + " path=" + param_path + " type=" + param_type);
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            return 0;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = param_id;
        if (param_path != null) {
            req.path = param_path;
        }
        req.miniprogramType = param_type;
        api.sendReq(req);
        return 1;
    }

    /**
     * Returns -1 when no id can be found or any step throws, 0 when WeChat is missing, and 1 on
     * send. Each value runs from after its marker up to the next &. For
     * ...?app2wxid=abc&app2wxtype=2 the id is abc, the path stays null and the type is 2.
     */
    public static int app2wx(Context context, String url) {
        int len1 = "app2wxid=".length();
        int len2 = "app2wxpath=".length();
        int len3 = "app2wxtype=".length();

        int index1 = url.indexOf("app2wxid=");
        int index2 = url.indexOf("app2wxpath=");
        int index3 = url.indexOf("app2wxtype=");

        try{
            String param_id = null;
            String param_path = null;
            int param_type = 0;

            // indexOf gives -1 for a missing marker, and a marker at position 0 is also treated as
            // absent by these checks. Without an id, a URL containing app2wxnd falls back to a
            // fixed mini program and path.
            if (index1 < 1) {
                if (url.contains("app2wxnd")) {
                    param_id = "YOUR_MINI_PROGRAM_ID";
                    param_path = "pages/index/index?from=appContact";
                } else {
                    return -1;
                }
            } else {
                param_id = url.substring(index1+len1).split("&")[0];
            }
            if (index2 > 0) {
                String param = url.substring(index2+len2).split("&")[0];
                // The path is URL-decoded, so %3F becomes ?. A malformed escape throws, and the
                // method then returns -1.
                param_path = URLDecoder.decode(param, "UTF-8");
            }
            if (index3 > 0) {
                String param = url.substring(index3+len3).split("&")[0];
                if (param != null) {//小程序类型
                    try {
                        // A non-numeric type falls back to 0 instead of stopping the launch.
                        param_type = Integer.parseInt(param);
                    } catch (NumberFormatException e) {
                        param_type = 0;
                    }
                }
            }
            LogCat.i("WebViewUtils", "app2wx id=" + param_id + " path=" + param_path + " type=" + param_type);
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            if (!api.isWXAppInstalled()) {
                return 0;
            }
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = param_id;
            if (param_path != null) {
                req.path = param_path;
            }
            req.miniprogramType = param_type;
            api.sendReq(req);
            return 1;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * ACTION_SENDTO with the mailto: URI opens an email app. Any failure, such as no app to handle
     * it, is silently ignored.
     */
    public static void startEmailActivity(Activity activity, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            activity.startActivity(intent);
        }catch (Exception e) {
        }
    }
    public static void startTelActivity(Activity activity, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(intent);
        }catch (Exception e) {
        }
    }
    /**
     * Unlike the mail and phone helpers, this has no try/catch, so an ActivityNotFoundException
     * from startActivity reaches handlerUrl's caller.
     */
    public static void downloadAPK(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);//执行动作
    }

    /**
     * Wraps a body fragment in a minimal page whose style caps images at the page width, with auto
     * width and height keeping their aspect ratio. bodyHTML is inserted as is.
     */
    public static String getHtmlData(String bodyHTML) {
        String head = "<html>" +
                "<head>" +
                "<style>img{max-width: 100%; width:auto; height: auto;}</style>" +
                "</head>" +
                "<body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }

    /**
     * When getX5WebViewExtension() is null, nothing is set. Otherwise the supportLiteWnd flag is
     * passed as false through setVideoParams.
     */
    public static void setH5FullScreen(WebView mWebView) {
        if (mWebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("supportLiteWnd", false);
            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }
}
