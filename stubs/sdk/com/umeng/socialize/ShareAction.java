// Stand-in for UMeng share's ShareAction (com.umeng.socialize.ShareAction), not served here: hands
// the text, link or picture to the platform's app with ACTION_SEND and waits (in UMShareAPI) for its
// answer; a platform with no app id or no app installed fails at once.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;

public class ShareAction {
    static final int REQUEST_CODE = 0x5348;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private BaseMediaObject media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public void share() {
        if (platform == null) {
            return;
        }
        if (callback != null) {
            callback.onStart(platform);
        }
        if (PlatformConfig.getAppId(platform) == null) {
            fail("没有配置" + platform + "的appid");
            return;
        }
        // Real UMeng hands the share to the platform's own SDK, while this stub only builds a
        // system ACTION_SEND intent aimed at the platform app's package and waits for that app's
        // activity result.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.packageName).setType("text/plain");
        String link = null;
        if (media instanceof UMImage && ((UMImage) media).asBitmap() != null) {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), ((UMImage) media).asBitmap(), media.getTitle(), text);
            if (uri != null) {
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            }
        } else if (media instanceof UMusic && ((UMusic) media).getmTargetUrl() != null) {
            link = ((UMusic) media).getmTargetUrl();
        } else if (media instanceof UMVideo && ((UMVideo) media).getH5Url() != null) {
            link = ((UMVideo) media).getH5Url();
        } else if (media != null) {
            link = media.toUrl();
        }
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (link != null) {
            body.append(body.length() > 0 ? " " : "").append(link);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (media != null && media.getTitle() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            fail("没有安装应用");
            return;
        }
        UMShareAPI.get(activity).await(platform, callback);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void fail(String message) {
        if (callback != null) {
            callback.onError(platform, new Throwable(message));
        }
    }
}
