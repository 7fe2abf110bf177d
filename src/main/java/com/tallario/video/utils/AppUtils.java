/*
 * Static entry points that build Intents and start the app's screens, plus helpers for the install
 * channel, a file's MD5, installing an APK, the privacy dialog and launching a WeChat mini
 * program. The class keeps no state of its own. The launchers read shared state only from
 * MainActivity.initBean, NanDuApplication.application and Constants.userId. Each starter packs its
 * arguments as Intent extras under string keys that the target activity reads, so renaming a key
 * here means changing the target as well. Starters that take or fix a request code use
 * startActivityForResult, so their results arrive in the calling activity's onActivityResult.
 */
package com.tallario.video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallario.video.BuildConfig;
import com.tallario.video.R;
import com.tallario.video.activity.AuthorZoneActivity;
import com.tallario.video.activity.ChannelActivity;
import com.tallario.video.activity.ChgNickNameActivity;
import com.tallario.video.activity.FansFollowActivity;
import com.tallario.video.activity.GalleryActivity;
import com.tallario.video.activity.IncomeActivity;
import com.tallario.video.activity.IncomeListActivity;
import com.tallario.video.activity.LoginActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.MyMessageActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.PhotoLargeActivity;
import com.tallario.video.activity.SettingActivity;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.activity.WebActivity;
import com.tallario.video.bean.HomeBean;
import com.tallario.video.bean.InfoInitBean;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.constant.Constants;
import com.tallario.video.paike.activity.PaiKeSelectorActivity;
import com.tallario.video.paike.activity.RegisterPaiKeActivity;
import com.tallario.video.search.activity.SearchActivity;
import com.tallario.video.webview.callback.OnGetWebClassCallback;
import com.tallario.video.webview.constant.WebviewPageParam;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Opens the app's screens, plus a few app-wide helpers.
 */
public class AppUtils {
    /**
     * Log tag shared by every LogCat call in this class.
     */
    private static final String TAG = "AppUtils";
    /** Request code PaiKeSelectorActivity handles for its gallery preview. */
    private static final int REQUEST_PREVIEW = 0x0F6;

    /** The channel from the manifest's UMENG_CHANNEL meta-data, else the build flavor. */
    public static String getChannelName(Context context) {
        // Any failure to read the package's meta-data is logged and falls through to the flavor
        // instead of propagating to the caller.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf is needed because Android stores numeric meta-data as a number, not a
            // String. For example, a channel written as 1001 comes back as the Integer 1001 and is
            // returned as "1001".
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            LogCat.e(TAG, "getChannelName:" + e.getMessage());
        }
        return BuildConfig.FLAVOR;
    }

    /** Lower-case hex MD5 of the file's content, or null when it cannot be read. */
    public static String getFileMD5(File file) {
        // Declared outside the try so the finally block can close the stream whether hashing
        // succeeds or throws.
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reading in fixed 64 KiB chunks keeps memory use constant for any file size. Only the
            // first n bytes of each read go into the digest, because the last read usually fills
            // the buffer only partly.
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            // The 16-byte MD5 digest becomes a 32-character hex string.
            return StringUtil.toHex(md.digest());
        } catch (Exception e) {
            // A missing file, a read error or an unavailable algorithm all end here with null, so
            // callers must null-check before comparing hashes.
            LogCat.e(TAG, "getFileMD5:" + e.getMessage());
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Thin wrapper: the path and its null behaviour are whatever IOUtil.getPath returns.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        return IOUtil.getPath(context, uri);
    }

    /** Web pages opened from pages and links run in the JS-bridge web view. */
    public static void getWebviewActivity(Activity activity, String url, String outUrl, String docid,
                                          OnGetWebClassCallback callback) {
        // The url, outUrl and docid arguments are only logged. The callback always receives
        // NdWebviewActivity, and nothing happens when callback is null.
        LogCat.i(TAG, "getWebviewActivity url:" + url + " outUrl:" + outUrl + " docid:" + docid);
        if (callback != null) {
            callback.onResponse(NdWebviewActivity.class);
        }
    }

    /**
     * Installs a downloaded APK: uri from DownloadManager, or else fileName, a full path or a
     * name in the public Download folder.
     */
    public static void installApkNew(Context context, Uri uri, String fileName) {
        try {
            Uri apk = uri;
            // A content Uri, such as one handed out by DownloadManager, is used as it is. Only a
            // missing uri or a file Uri is resolved to a File and wrapped again.
            if (apk == null || "file".equals(apk.getScheme())) {
                // Resolution order is the file Uri's path, then fileName when it starts with '/',
                // else fileName under the external Download directory. For example, "app.apk"
                // becomes <external storage>/Download/app.apk.
                File file = apk != null ? new File(apk.getPath())
                        : fileName != null && fileName.startsWith("/") ? new File(fileName)
                        : new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
                apk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                        : Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apk, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer, and
            // GRANT_READ_URI_PERMISSION gives the installer read access to the content Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as a file outside the provider's paths or no activity able to
            // install, are only logged. The caller gets no signal that installation did not start.
            LogCat.e(TAG, "installApkNew:" + e.getMessage());
        }
    }

    /**
     * The privacy notice from Init/index (MainActivity.initBean): shown until the user agrees to
     * its current version (privacy.lasttime). Agreeing enables tracking when it is switched on;
     * declining closes the app.
     */
    public static void popupPrivate(final MainActivity activity) {
        final InfoInitBean bean = MainActivity.initBean;
        // Without init data or a privacy section there is nothing to show, so no dialog appears.
        if (activity == null || activity.isFinishing() || bean == null || bean.privacy == null) {
            return;
        }
        // lasttime works as the notice's version. It is captured here so that the agree handler
        // stores exactly the version that was shown.
        final long version = bean.privacy.lasttime;
        boolean agreed = SharedPreferencesUtils.getBoolean(activity, "sp_key_private_protocol", false);
        // Both conditions must hold to skip the dialog. For example, a stored lasttime of 100
        // against a current 120 shows the dialog again even though the agreed flag is true.
        if (agreed && SharedPreferencesUtils.getLong(activity, "sp_key_private_lasttime") >= version) {
            return;
        }
        // Not cancelable, so neither the back key nor an outside touch can dismiss the dialog; the
        // user has to agree or decline.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(bean.privacy.title)
                .setMessage(Html.fromHtml(StringUtil.formatStringNotNull(bean.privacy.info)))
                .setCancelable(false)
                .setPositiveButton(R.string.utils_private_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag and the agreed version are saved before initTrace runs, so
                        // tracking starts only after agreement has been recorded.
                        SharedPreferencesUtils.saveBoolean(activity, "sp_key_private_protocol", true);
                        SharedPreferencesUtils.saveLong(activity, "sp_key_private_lasttime", version);
                        activity.getNanduApplication().initTrace();
                    }
                })
                .setNegativeButton(R.string.utils_private_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining clears the flag and finishes MainActivity, so the notice comes
                        // up again on the next launch.
                        SharedPreferencesUtils.saveBoolean(activity, "sp_key_private_protocol", false);
                        activity.finish();
                    }
                })
                .create();
        // The dialog's message view exists only after show(), so link handling can be attached
        // only here. Without LinkMovementMethod, links in the HTML text would not respond to taps.
        dialog.show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void startAuthorZoneActivity(Activity activity, String uid, String userName) {
        // userName is only logged; the author page receives just the uid.
        LogCat.i(TAG, "startAuthorZoneActivity uid:" + uid + " name:" + userName);
        Intent intent = new Intent(activity, AuthorZoneActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    public static void startChannelActivity(Activity activity, String api, String name) {
        Intent intent = new Intent(activity, ChannelActivity.class);
        intent.putExtra("api", api);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    /**
     * The nickname screen's result comes back to the caller under requestCode.
     */
    public static void startChgNameActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChgNickNameActivity.class), requestCode);
    }

    /** type 10 fans, 11 following; title is a string resource id. */
    public static void startFansFollowActivity(Activity activity, int type, String url, String uid, int title) {
        Intent intent = new Intent(activity, FansFollowActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("uid", uid);
        // title is sent as an int resource id, so the target must resolve it to text itself rather
        // than read a String extra.
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void startIncomeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, IncomeActivity.class));
    }

    public static void startIncomeListActivity(Activity activity) {
        Intent intent = new Intent(activity, IncomeListActivity.class);
        // Always opens the signed-in user's list, taken from the shared Constants.userId, since
        // the caller passes no uid.
        intent.putExtra("uid", Constants.userId);
        activity.startActivity(intent);
    }

    /** Opens LoginActivity for a result; fromBottom slides it up from the bottom. */
    public static void startLogin(Activity activity, int requestCode, boolean fromBottom) {
        // A null activity makes this a no-op instead of throwing.
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
        if (fromBottom) {
            // Must come right after starting the activity, so this enter animation replaces the
            // default one for that transition.
            activity.overridePendingTransition(R.anim.activity_translate_bottom_in, R.anim.anim_no);
        }
    }

    /** Leaving a page that was opened on its own (push, link): the main screen comes up. */
    public static void startMainActivityOrNot(Activity activity) {
        // isTaskRoot is true when this activity is the only one in its task, for example one
        // opened from a notification. MainActivity is then started, so leaving the page does not
        // leave the app.
        if (activity.isTaskRoot()) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }

    /** type 101 system messages, 102 likes, 103 comments. */
    public static void startMyMessageActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, MyMessageActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void startOptionActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SettingActivity.class), requestCode);
    }

    /** Image viewer over urls, starting at index. */
    public static void startPhotoActivity(Activity activity, String[] urls, int index) {
        Intent intent = new Intent(activity, PhotoLargeActivity.class);
        intent.putExtra("src", "news");
        intent.putExtra("list", urls);
        // idx is expected to lie within urls; nothing here checks it.
        intent.putExtra("idx", index);
        activity.startActivity(intent);
    }

    /** Full-screen preview of a picked item in the selector's gallery. */
    public static void startPreviewActivity(Activity activity, String path, ArrayList<String> selected,
                                            int position, int id) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("path", path);
        // position travels as a String, not an int, so GalleryActivity must read it with
        // getStringExtra.
        intent.putExtra("position", String.valueOf(position));
        intent.putExtra("ID", id);
        if (selected != null) {
            intent.putStringArrayListExtra("selector_initial_selected_list", selected);
        }
        // The result always arrives with the fixed REQUEST_PREVIEW code, never one chosen by the
        // caller.
        activity.startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * Opens what a push names: "link" the web page, "detail" the player, "user" the author page
     * (uid, or docid when there is none). Other types stay on the main screen.
     */
    public static void startPushActivity(Context context, String type, String docid, String url, String uid,
                                         String title, boolean nc) {
        LogCat.i(TAG, "startPushActivity type:" + type + " docid:" + docid + " url:" + url + " uid:" + uid);
        Intent intent = null;
        // A link push needs a url or a docid. For example, type "link" with both blank matches no
        // branch and starts nothing.
        if ("link".equals(type) && (!StringUtil.isBlank(url) || !StringUtil.isBlank(docid))) {
            intent = new Intent(context, NdWebviewActivity.class);
            intent.putExtra("docid", docid);
            intent.putExtra("url", url);
            intent.putExtra("tit", title);
        } else if ("detail".equals(type) && !StringUtil.isBlank(docid)) {
            intent = new Intent(context, VideoPlayActivity.class);
            intent.putExtra("docid", docid);
        } else if ("user".equals(type) && !(StringUtil.isBlank(uid) && StringUtil.isBlank(docid))) {
            intent = new Intent(context, AuthorZoneActivity.class);
            intent.putExtra("uid", StringUtil.isBlank(uid) ? docid : uid);
        }
        // Unknown types and pushes without the needed ids start nothing.
        if (intent == null) {
            return;
        }
        // type and nc are added to whichever intent was chosen, whatever its target.
        intent.putExtra("type", type);
        intent.putExtra("nc", nc);
        // Push handling may pass an application or service context, and starting an activity from
        // such a context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startRegisterPaiKe(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, RegisterPaiKeActivity.class), requestCode);
    }

    /** Search screen; src picks the tab, the home navigation data brings the default keywords. */
    public static void startSearchActivity(Activity activity, String src) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("src", src);
        // The home data is attached only when both the application object and its current HomeBean
        // exist; otherwise SearchActivity gets no "data" extra.
        if (NanDuApplication.application != null && NanDuApplication.application.getHomeBeanNow() != null) {
            intent.putExtra("data", NanDuApplication.application.getHomeBeanNow());
        }
        activity.startActivity(intent);
    }

    /**
     * Player for a feed item. parentBean (the item's list) lets the player page through its
     * siblings, api loads more of them; clickLoc is reported with the item's flag.
     */
    public static void startVideoActivity(Activity activity, HomeItem item, View view, HomeBean parentBean,
                                          String api, String clickLoc) {
        // A null activity or item makes this a no-op.
        if (activity == null || item == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("docid", item.docid);
        intent.putExtra("HomeItem", item);
        // parentBean is added only when present, so the player has to treat that extra as
        // optional.
        if (parentBean != null) {
            intent.putExtra("parentBean", parentBean);
        }
        intent.putExtra("morDataUrl", api);
        intent.putExtra("clickLoc", clickLoc);
        intent.putExtra("clickFlag", item.flag);
        Bundle options = null;
        // A view that has not been laid out has width 0 and no area to scale up from, so the
        // activity then starts without a transition.
        if (view != null && view.getWidth() > 0) {
            options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                    view.getWidth(), view.getHeight()).toBundle();
        }
        // ActivityCompat applies the options bundle where the platform supports it and otherwise
        // starts the activity plainly.
        ActivityCompat.startActivity(activity, intent, options);
    }

    /** Player for a video id (the player loads its details). */
    public static void startVideoActivity(Activity activity, String docid, String clickLoc) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("docid", docid);
        intent.putExtra("clickLoc", clickLoc);
        activity.startActivity(intent);
    }

    /**
     * Picking or recording a video to upload (the picker itself needs a login). A recording comes
     * back as a result with request code 28, which PaiKeActivity hands to PaiKeFragment.
     */
    public static void startVideoRecordActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PaiKeSelectorActivity.class), 28);
    }

    /**
     * A plain web page (system web view). share = false hides the share menu, as for the
     * agreements and settings pages.
     */
    public static void startWebActivity(Activity activity, String docid, String url, String picUrl,
                                        String title, boolean share) {
        // A null activity or a blank url makes this a no-op.
        if (activity == null || StringUtil.isBlank(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("picurl", picUrl);
        intent.putExtra("tit", title);
        intent.putExtra("menushare", share ? 1 : 0);
        intent.putExtra(Constants.EXTRA_KEY_COPYRIGHT, !share);
        activity.startActivity(intent);
    }

    /** A feed link with its share data, in the JS-bridge web view. */
    public static void startWebActivity(Activity activity, String docid, String url, String picUrl, String title,
                                        boolean share, String shareTitle, String shareSummary, String shareImg,
                                        String shareUrl, int shareCardState) {
        if (activity == null || StringUtil.isBlank(url)) {
            return;
        }
        Intent intent = new Intent(activity, NdWebviewActivity.class);
        // Keys come from WebviewPageParam so they match what NdWebviewActivity reads. docid is not
        // checked and may be null.
        intent.putExtra(WebviewPageParam.PARAM_DOCID, docid);
        intent.putExtra(WebviewPageParam.PARAM_URL, url);
        intent.putExtra(WebviewPageParam.PARAM_TITLE, title);
        intent.putExtra(WebviewPageParam.PARAM_ONLY_SHOW_BASE_FNC_MENU, share);
        intent.putExtra(WebviewPageParam.PARAM_SHARE_TITLE, shareTitle);
        intent.putExtra(WebviewPageParam.PARAM_SHARE_DESC, shareSummary);
        intent.putExtra(WebviewPageParam.PARAM_SHARE_ICON, shareImg);
        intent.putExtra(WebviewPageParam.PARAM_SHARE_URL, shareUrl);
        intent.putExtra(WebviewPageParam.PARAM_SHARE_CARD_SATE, shareCardState);
        activity.startActivity(intent);
    }

    /** Opens a WeChat mini program: userName is its id, path the page in it. */
    public static void startWeiXin(Activity activity, String userName, String path) {
        // With checkSignature false the SDK skips verifying the WeChat client's signature. For
        // sendReq to be accepted, the app id has to be the one registered with WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        // Without the client installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // Always opens the release build of the mini program, never a test or preview build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
