/*
 * Builds and shows a full-screen share panel over an Activity, then sends the chosen content to
 * QQ, QZone, Weibo, WeChat, the system share sheet or the clipboard. Callers first store content
 * through the setters (setInfo or setNormalInfo, plus image, type, push and mini-program data) and
 * then call share(), which inflates the panel, shows or hides rows based on those fields and
 * routes the buttons to one click listener. That listener reads the same shared fields. QQ, QZone
 * and Weibo go through the Umeng ShareAction in shareShow, while WeChat goes through shareWeiXin,
 * which loads a thumbnail with Glide and sends a request through the WeChat SDK. For WeChat chat
 * on video or author pages, getShareDesc first fetches share text from the server, and every share
 * channel except the system sheet reports the share through addShareCount.
 */
package com.tallario.video.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.activity.AuthorZoneActivity;
import com.tallario.video.activity.BaseActivity;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.bean.ShareBean;
import com.tallario.video.cardshare.CardShareActivity;
import com.tallario.video.constant.Constants;
import com.tallario.video.constant.ThemeConstant;
import com.tallario.video.interFace.CustomShareListener;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.widget.GrayWhiteSkinFrameLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import cz.msebera.android.httpclient.Header;

public class UMUtils {

    /**
     * Image used when the type is IMG: shareShow prefers it over imgUrl, and the WeChat path
     * prefers it over the downloaded picture; share() also hides the download row when this is set
     * and currentUrl is blank.
     */
    private Bitmap bitmap;
    private String imgUrl;
    /**
     * Per-platform share texts, chosen by the click listener: info_qq for QQ, info_wechat for
     * WeChat chat and moments, info_weibo for Weibo; shareContent serves QZone and the system
     * share sheet.
     */
    private String info_qq;
    private String info_wechat;
    private String info_weibo;
    private String shareContent;
    private String currentUrl;
    private String title;
    private String shareMiniProgramId;//小程序的原始ID
    private String shareMiniProgramPath;//小程序的分享路径
    private Activity activity;
    private String docid;
    private String uid;
    private String type;
    /**
     * Audio or video address; shareShow only builds music or video media when this is non-blank,
     * otherwise it falls back to a web link.
     */
    private String mediaUrl;
    /**
     * Thumbnail address chosen in share(): the caller's mediaUrl when usable, else a fixed logo
     * address; it is reset to null at the start of every share() call.
     */
    private String sharePicUrl;
    private String topicId;
    /**
     * Push state for the topic row; 1 makes the row offer to close push, any other value offers to
     * open it.
     */
    private int isPush;

    private View shareView;
    /**
     * When false, startShareCodeActivity does nothing even if the card-share row is visible.
     */
    private boolean isNeedShareCodeByServer = false;

    public static final String SHARE_PIC_TYPE = "IMG";
    public static final String SHARE_DOC_TYPE = "DOC";
    public static final String SHARE_VIDEO_TYPE = "VIDEO";
    public static final String SHARE_MUSIC_TYPE = "MUSIC";
    public static final String SHARE_MINIPROGRAM_TYPE = "MINIPROGRAM";
    private IWXAPI api;

    /**
     * Target thumbnail width for WeChat, a quarter of the screen width, computed once when the
     * class is first loaded; a 1080-pixel-wide screen gives 270.
     */
    private static int THUMB_SIZE = Constants.screenWidth / 4;

    private String TAG = UMUtils.class.getSimpleName();
    /**
     * Controls only the visibility of the card-share row in share(); set through isShowCode().
     */
    private boolean isShowCode = false;
    /**
     * Rebuilt on each share() call and dismissed by the click listener after every handled action
     * except font size, which dismisses it before opening its own popup.
     */
    private PopupWindow popupWindow = null;
    private ImageView mIvPush;
    private TextView mTvPush;

    //实例化Activity
    public UMUtils(Activity activity) {
        // The WeChat API object is created once per instance and reused by every shareWeiXin call.
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID", true);
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    /*
     * 接受分享需要的参数
     */
    public void setInfo(String shareContentQQ, String shareContentWeixin, String shareContentWeibo,
                        String summaryContent, String title, String url, String mediaUrl) {

        this.currentUrl = url;
        this.title = title;
        this.mediaUrl = mediaUrl;
        this.info_qq = shareContentQQ;
        this.info_wechat = shareContentWeixin;
        this.info_weibo = shareContentWeibo;
        this.shareContent = summaryContent;
    }


    public void setNormalInfo(String shareContent, String title, String currentUrl, String mediaUrl) {
        // Empty or null text becomes "", so with text "Hello" and url "u" the summary is "Hello
        // u", and with no text it is " u"; the same text serves QQ and WeChat, while Weibo gets
        // the bracketed title, the url and a default summary string.
        String info_qq = shareContent;
        if (info_qq == null || info_qq.length() < 1) {
            info_qq = "";
        }
        this.title = title;
        this.currentUrl = currentUrl;
        this.mediaUrl = mediaUrl;
        this.info_qq = info_qq;
        this.info_wechat = info_qq;
        this.shareContent = info_qq + " " + currentUrl;
        this.info_weibo = "【" + title + "】 " + currentUrl + activity.getString(R.string.nv_default_share_summary);
    }

    /**
     * 设置话题推送参数
     *
     * @param topicId 话题ID
     * @param isPush  推送状态，1 表示已开启推送
     */
    public void setPushInfo(String topicId, int isPush) {
        this.topicId = topicId;
        this.isPush = isPush;
    }


    public void setImgBitmap(Bitmap b) {
        this.bitmap = b;
    }

    public void setImageUrl(String url) {
        this.imgUrl = url;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }


    public void isShowCode(boolean isShow, boolean isNeedShareCodeByServer) {
        isShowCode = isShow;
        this.isNeedShareCodeByServer = isNeedShareCodeByServer;
    }

    public void setMiniProgramData(String shareMiniProgramId, String shareMiniProgramPath) {
        // A blank id leaves both the type and the stored mini-program data unchanged; otherwise
        // the type switches to MINIPROGRAM so shareWeiXin builds a mini-program message. share()
        // overwrites the type with its own argument, so this must run after share() to take
        // effect, as getShareDesc does.
        if (!StringUtil.isBlank(shareMiniProgramId)) {
            type = SHARE_MINIPROGRAM_TYPE;
            this.shareMiniProgramId = shareMiniProgramId;
            this.shareMiniProgramPath = shareMiniProgramPath;
        }
    }

    public void setType(String type) {
        this.type = type;
    }


    /*
     * 显示分享面板
     */
    public void share(View view, String mediaUrl, String uid, String docid, boolean isShare) {
        // Shorthand for a document share with the font-size row hidden and the refresh row shown.
        share(view, mediaUrl, uid, docid, isShare, false, true, SHARE_DOC_TYPE);
    }

    public void share(View view, String mediaUrl, String uid, String docid, boolean isShare, boolean showFontSize,
                      boolean isShowFresh, String type) {
        this.sharePicUrl = null;
        // When sharing, a missing title or url means the panel is never shown; setInfo or
        // setNormalInfo must be called before share().
        if (isShare && (this.title == null || this.currentUrl == null)) {
            return;
        }
        this.type = type;
        this.docid = docid;
        this.uid = uid;

        // The literal text "null", an empty string or only spaces count as no image, so the fixed
        // logo address is used instead.
        if (mediaUrl != null && !mediaUrl.equals("null") && !mediaUrl.trim().equals("")) {
            this.sharePicUrl = mediaUrl;
        } else {
            this.sharePicUrl = "https://img.video-share.example/static/logo_01.png";
        }
        LogCat.i(TAG, "title:" + this.title + "shareContent:" + this.shareContent + " sharePicUrl=" + sharePicUrl);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shareView = inflater.inflate(R.layout.popup_layout_share, null);
        // In gray-white skin mode the inflated layout is wrapped, and shareView then refers to the
        // wrapper, so later findViewById calls search through it.
        if (ThemeConstant.isGrayWhiteSkin) {
            GrayWhiteSkinFrameLayout frameLayout = new GrayWhiteSkinFrameLayout(activity, null);
            frameLayout.addView(shareView);
            shareView = frameLayout;// 灰白模式 替换view
        }
        // Both dimensions are MATCH_PARENT, so the popup covers the whole screen; the dim
        // background then fills the area above the panel, and the touch listener below decides
        // when to dismiss.
        popupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		/*实例化一个 PopupWindow类，将这个布局文件加载进去
		*/
        popupWindow.setClippingEnabled(false);

        //设置可获取焦点
        popupWindow.setFocusable(true);

        //PopupWindow进入出去动画
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        //设置半透明背景
        popupWindow.setBackgroundDrawable(background);

        //设置点击弹窗外隐藏自己
        popupWindow.setOutsideTouchable(true);

        //设置全屏沉浸式
        fullScreenImmersive(shareView);
        //这个是PopupWindow的根布局控件layout
        shareView.setOnTouchListener(new View.OnTouchListener() {

            // Returning true consumes every touch on the root view; only a finger lifted above the
            // top edge of the content panel dismisses the popup, so touches on the panel itself
            // never close it here.
            public boolean onTouch(View v, MotionEvent event) {
                //top表示下方分享面板的 top(顶端)位置 ,touchY表示手指touch屏幕的 位置，
                // 点击位置在分享面板上方时取消分享
                int top = shareView.findViewById(R.id.ll_layout_content_setting).getTop();
                int touchY = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (touchY < top) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        // For a non-share panel, the third-party row, its divider and copy-link are hidden,
        // leaving only page actions such as font size and refresh.
        if (!isShare) {
            shareView.findViewById(R.id.rl_layout_content_setting_third_party).setVisibility(View.GONE);
            shareView.findViewById(R.id.v_layout_cotent_setting_divider).setVisibility(View.GONE);
            shareView.findViewById(R.id.ll_layout_cotent_setting_copylink).setVisibility(View.GONE);
        }
        if (showFontSize) {
            shareView.findViewById(R.id.ll_layout_cotent_setting_fontsize).setVisibility(View.VISIBLE);
        } else {
            shareView.findViewById(R.id.ll_layout_cotent_setting_fontsize).setVisibility(View.GONE);
        }

        if (isShowFresh) {
            shareView.findViewById(R.id.ll_layout_cotent_setting_refresh).setVisibility(View.VISIBLE);
        } else {
            shareView.findViewById(R.id.ll_layout_cotent_setting_refresh).setVisibility(View.GONE);
        }

        // A bitmap with no page url means only the image can be shared, so the download row and
        // its divider are hidden.
        if (bitmap != null && StringUtil.isBlank(this.currentUrl)) {
            shareView.findViewById(R.id.hsv_layout_cotent_setting_down).setVisibility(View.GONE);
            shareView.findViewById(R.id.v_layout_cotent_setting_divider).setVisibility(View.GONE);
        }

        if (isShowCode) {
            shareView.findViewById(R.id.ll_layout_cotent_setting_code_share).setVisibility(View.VISIBLE);
        } else {
            shareView.findViewById(R.id.ll_layout_cotent_setting_code_share).setVisibility(View.GONE);
        }

        // The push row appears only when setPushInfo supplied a non-blank topic id; its icon and
        // text show the opposite of the current state.
        if (StringUtil.isBlank(topicId)) {
            shareView.findViewById(R.id.ll_layout_cotent_setting_push_switch).setVisibility(View.GONE);
        } else {
            shareView.findViewById(R.id.ll_layout_cotent_setting_push_switch).setVisibility(View.VISIBLE);
            mIvPush = (ImageView) shareView.findViewById(R.id.iv_layout_cotent_setting_push_switch);
            mTvPush = (TextView) shareView.findViewById(R.id.tv_layout_cotent_setting_push_switch);
            if (isPush == 1) {
                //未关闭推送，显示关闭推送
                mIvPush.setImageResource(R.drawable.icon100_closets);
                mTvPush.setText(R.string.close_push);
            } else {
                //关闭推送，显示未开启推送
                mIvPush.setImageResource(R.drawable.icon100_opents);
                mTvPush.setText(R.string.open_push);
            }
        }

        //空白处取消分享面板
        shareView.findViewById(R.id.tv_layout_cotent_setting_cancel).setOnClickListener(click);
        shareView.findViewById(R.id.tv_layout_content_setting_sharemore).setOnClickListener(click);

        shareView.findViewById(R.id.ll_layout_cotent_setting_wechat).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_moments).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_qq).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_weibo).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_qqzone).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_fontsize).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_more).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_like).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_copylink).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_refresh).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_focus).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_blacklist).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_nickname).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_push_switch).setOnClickListener(click);
        shareView.findViewById(R.id.ll_layout_cotent_setting_code_share).setOnClickListener(click);

        //显示PopupWindow
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /*
     * 按钮点击监听
     */
    private View.OnClickListener click = new View.OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            // Each share action passes the matching stored fields to the share method, reports the
            // channel name to addShareCount, then dismisses the popup; rows without a case here
            // only receive the listener and do nothing.
            int id = v.getId();
            switch (id) {
                case R.id.tv_layout_cotent_setting_cancel:
                    popupWindow.dismiss();
                    break;
                case R.id.ll_layout_cotent_setting_qqzone:
                    shareShow(SHARE_MEDIA.QZONE, title, shareContent, sharePicUrl, currentUrl, mediaUrl);
                    addShareCount("qq_zone");
                    popupWindow.dismiss();
                    break;
                case R.id.ll_layout_cotent_setting_qq:
                    shareShow(SHARE_MEDIA.QQ, title, info_qq, sharePicUrl, currentUrl, mediaUrl);
                    addShareCount("qq_chat");
                    popupWindow.dismiss();
                    break;
                case R.id.ll_layout_cotent_setting_weibo:
                    shareShow(SHARE_MEDIA.SINA, title, info_weibo, sharePicUrl, currentUrl, mediaUrl);
                    addShareCount("wb");
                    popupWindow.dismiss();
                    break;
                case R.id.ll_layout_cotent_setting_wechat:
                    // 根据类型请求分享内容
                    if (activity != null && activity instanceof VideoPlayActivity && !StringUtil.isBlank(docid)) {
                        getShareDesc("detail");
                    } else if (activity != null && activity instanceof AuthorZoneActivity && !StringUtil.isBlank(uid)) {
                        getShareDesc("user");
                    } else {
                        shareWeiXin(0, sharePicUrl, title, info_wechat, currentUrl, mediaUrl);
                    }
                    addShareCount("wx_chat");
                    popupWindow.dismiss();
                    break;
                case R.id.ll_layout_cotent_setting_moments:
                    // Scene 1 sends to WeChat moments; the chat button uses scene 0.
                    shareWeiXin(1, sharePicUrl, title, info_wechat, currentUrl, mediaUrl);
                    addShareCount("wx_timeline");
                    popupWindow.dismiss();
                    break;
                case R.id.ll_layout_cotent_setting_more:
                    share2System(shareContent, null);
                    popupWindow.dismiss();
                    break;
                case R.id.ll_layout_cotent_setting_fontsize:
                    popupWindow.dismiss();
                    // Font size and refresh act only when the host is the web view activity;
                    // elsewhere these rows just close the panel.
                    if (activity instanceof NdWebviewActivity) {
                        ((NdWebviewActivity) activity).initSetFontPopup();
                    }
                    break;
                case R.id.ll_layout_cotent_setting_copylink:
                    openCpLink(currentUrl);
                    addShareCount("copy_link");
                    popupWindow.dismiss();
                    break;
                case R.id.ll_layout_cotent_setting_refresh:
                    if (activity instanceof NdWebviewActivity) {
                        ((NdWebviewActivity) activity).refresh();
                    }
                    popupWindow.dismiss();
                    break;
                case R.id.tv_layout_content_setting_sharemore:
                    popupWindow.dismiss();
                    break;
                case R.id.ll_layout_cotent_setting_code_share:
                    startShareCodeActivity();
                    addShareCount("card");
                    popupWindow.dismiss();
                    break;
            }
        }
    };
    private ColorDrawable background = new ColorDrawable(0xb0000000);

    /**
     * 复制链接到剪贴板
     *
     * @param url
     */
    private void openCpLink(String url) {
        LogCat.i(TAG, "openCpLink url = " + url);
        Activity activity = this.activity;
        if (!activity.isFinishing() && !StringUtil.isBlank(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            ClipboardManager cm = (ClipboardManager) this.activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("text", url);
            cm.setPrimaryClip(mClipData);
            ToastUtils.showMsg(activity, "已复制");

        }
    }

    private boolean isLoading = false;

    /**
     * 分享多媒体 信息
     */
    public void shareShow(SHARE_MEDIA share_media, String title, String shareContent, String sharePicUrl, final String targetUrl, String mediaUrl) {
        LogCat.i(TAG, "shareShow title=" + title + " ,shareContent=" + shareContent + " ,targetUrl=" + targetUrl + " share_media:" + share_media + " mediaUrl:" + mediaUrl + " type:" + type);
        // Blank type, DOC type or a blank mediaUrl all share a web link card; MUSIC and VIDEO need
        // a non-blank mediaUrl. A MINIPROGRAM type with a mediaUrl matches no branch and shares
        // nothing here.
        if (StringUtil.isBlank(type) || type.equals(SHARE_DOC_TYPE) || StringUtil.isBlank(mediaUrl)) {
            new ShareAction(activity)
                    .setPlatform(share_media)
                    .setCallback(new CustomShareListener(activity))
                    .withText(shareContent)
                    .withMedia(getUMWeb(targetUrl, title, sharePicUrl, shareContent))
                    .share();
        } else if (type.equals(SHARE_MUSIC_TYPE)) {//音乐
            LogCat.i(TAG, "===========MUSIC===========" + mediaUrl);
            new ShareAction(activity)
                    .setPlatform(share_media)
                    .setCallback(new CustomShareListener(activity))
                    .withText(shareContent)
                    .withMedia(getUMMusic(mediaUrl, title, sharePicUrl, shareContent, targetUrl))
                    .share();
        } else if (type.equals(SHARE_VIDEO_TYPE)) {//视频
            new ShareAction(activity)
                    .setPlatform(share_media)
                    .setCallback(new CustomShareListener(activity))
                    .withText(shareContent)
                    .withMedia(UMUtils.this.getUMVideo(mediaUrl, title, sharePicUrl, shareContent, targetUrl, 0))
                    .share();
        } else if (type.equals(SHARE_PIC_TYPE)) {//Image
            // For IMG, the stored bitmap wins over imgUrl; with neither set, no share is started.
            UMImage image = null;
            if (bitmap != null) {
                image = new UMImage(activity, bitmap);
            } else if (imgUrl != null) {
                image = new UMImage(activity, imgUrl);
            }
            if (image != null) {
                image.setThumb(image);
                new ShareAction(activity)
                        .setPlatform(share_media)
                        .setCallback(new CustomShareListener(activity))
                        .withText(shareContent)
                        .withMedia(image)
                        .share();
            }
        }
    }

    private void share2System(String info, Uri imageUri) {
        try {
            LogCat.i(TAG, "textContent:" + info);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
                intent.putExtra("sms_body", info);
            } else {
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_TEXT, info);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMsg(activity, R.string.str_not_support);
        }
    }

    /**
     * Builds the link card used for document shares: the target url with title, description and a
     * thumbnail loaded from the image address.
     */
    private UMWeb getUMWeb(String url, String title, String imageurl, String description) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(new UMImage(activity, imageurl));
        web.setDescription(description);
        return web;
    }

    /**
     * The stream address goes into the music object and the page url becomes its link target.
     */
    private UMusic getUMMusic(String musicUrl, String title, String url, String description, String targetUrl) {
        UMusic music = new UMusic(musicUrl);
        music.setTitle(title);
        music.setThumb(new UMImage(activity, url));
        music.setmTargetUrl(targetUrl);
        music.setDescription(description);
        return music;
    }

    /**
     * The duration argument is not applied to the video object; only the stream, title, thumbnail,
     * page url and description are set.
     */
    private UMVideo getUMVideo(String videoUrl, String title, String url, String description, String targetUrl, int duration) {
        UMVideo video = new UMVideo(videoUrl);
        video.setTitle(title);//视频的标题
        video.setThumb(new UMImage(activity, url));//视频的缩略图
        video.setH5Url(targetUrl);
        video.setDescription(description);//视频的描述
        return video;
    }

    @SuppressLint("InlinedApi")
    private void fullScreenImmersive(View view) {
        // Lets the popup content lay out under the status bar so the dim background covers the
        // full screen.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * 分享微信
     */
    public void shareWeiXin(final int target, final String sharePicUrl, final String title,
                            final String shareContent, final String targetUrl, final String mediaUrl) {

        LogCat.i(TAG, "shareWeiXin title=" + title + " ,shareContent=" + shareContent + " ,targetUrl=" + targetUrl + " mediaUrl:" + mediaUrl + " type:" + type);
        // The thumbnail is loaded asynchronously, so the WeChat request is sent later from a
        // callback; if loading fails, the bundled logo is decoded and used instead, so a message
        // is still sent.
        Glide.with(activity).asBitmap().load(sharePicUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                LogCat.i(TAG, "shareWeiXin onLoadFailed=");
                Bitmap logoBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nv150_logo);
                shareWeiXin(logoBmp, target, title, shareContent, targetUrl, mediaUrl);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                LogCat.i(TAG, "shareWeiXin onResourceReady=");
                shareWeiXin(resource, target, title, shareContent, targetUrl, mediaUrl);
            }
        });
    }

    /**
     * Builds the WeChat message from the stored type: the media object comes from the switch
     * below, the bitmap becomes a scaled thumbnail, and target is the scene (0 chat, 1 moments).
     */
    public void shareWeiXin(Bitmap bitmap, final int target, final String title,
                            final String shareContent, final String targetUrl, final String mediaUrl) {
        WXMediaMessage msg = new WXMediaMessage();
        // 缩略图数据的大小限制，小程序使用更大的值
        int thumbDataLimit = 32;
        switch (type) {
            //IMG VIDEO DOC MUSIC MINIPROGRAM
            case SHARE_PIC_TYPE:
                // An IMG share prefers the stored bitmap; when none is stored, the downloaded
                // picture is stored instead, so later shares from this instance reuse it.
                if (this.bitmap != null) {
                    bitmap = this.bitmap;
                }
                if (this.bitmap == null) {
                    this.bitmap = bitmap;
                }
                if (this.bitmap != null) {
                    msg.mediaObject = new WXImageObject(this.bitmap);
                }
                break;
            case SHARE_MUSIC_TYPE:
                WXMusicObject wxMusicObject = new WXMusicObject();
                // The page url goes in musicUrl, while the stream address fills both the low-band
                // and data urls.
                wxMusicObject.musicUrl = targetUrl;
                wxMusicObject.musicLowBandUrl = mediaUrl;
                wxMusicObject.musicDataUrl = mediaUrl;
                msg.mediaObject = wxMusicObject;
                break;
            case SHARE_VIDEO_TYPE:
                WXVideoObject v = new WXVideoObject();
                v.videoUrl = mediaUrl;
                v.videoLowBandUrl = targetUrl;
                msg.mediaObject = v;
                break;
            case SHARE_DOC_TYPE:
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = targetUrl;
                msg.mediaObject = webpage;
                break;
            case SHARE_MINIPROGRAM_TYPE:
                thumbDataLimit = 128;
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = targetUrl; // 兼容低版本的网页链接
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = shareMiniProgramId;     // 小程序原始id
                miniProgramObj.path = shareMiniProgramPath;            //小程序页面路径；
                msg.mediaObject = miniProgramObj;
                break;
            default:
                WXWebpageObject layoutWebpage = new WXWebpageObject();
                layoutWebpage.webpageUrl = targetUrl;
                msg.mediaObject = layoutWebpage;
        }

        msg.title = title;
        msg.description = shareContent;

        // A null passed-in bitmap falls back to the stored one, so a thumbnail is still attached
        // when one was set earlier.
        if (bitmap == null && this.bitmap != null){
            bitmap = this.bitmap;
        }

        if (bitmap != null) {
            float scale = 0;
            float h = bitmap.getHeight();
            float w = bitmap.getWidth();
            // Mini-program thumbnails keep their original size and rely on the larger byte limit;
            // other types are scaled to the fixed thumbnail width.
            if (this.type == null || this.type.equals(SHARE_MINIPROGRAM_TYPE)) {

            } else {
                // Example with THUMB_SIZE 270 and a 1920-pixel screen (cap 640): a 400x300 image
                // has scale 0.75 and becomes 270x202; a 100x1000 image has scale 10, its height
                // 2700 exceeds the cap, so it becomes 64x640. A zero-height image gives scale 0
                // and a 270x270 square.
                scale = h / w;
                if (scale > 0) {
                    w = THUMB_SIZE;
                    h = w * scale;
                    if (h > (Constants.screenHeight / 3)) {
                        h = Constants.screenHeight / 3;
                        w = h / scale;
                    }
                } else {
                    h = w = THUMB_SIZE;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, true);
            }
            LogCat.i(TAG, "shareWeiXin scale=" + scale + " h=" + h + " w=" + w);
            msg.thumbData = BitmapUtil.bmpToByteArray(bitmap, thumbDataLimit);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the type followed by the current millisecond count, or just
        // the count when the type is null.
        req.transaction = buildTransaction(type);
        req.message = msg;
        req.scene = target;
        api.sendReq(req);
        LogCat.i(TAG, "shareWeiXin END");
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 启动 用户名片
     */
    public void startShareCodeActivity() {
        // The card-share screen opens only when isShowCode was called with the server flag set; it
        // receives the docid, page url and title, and the zero transitions turn off its opening
        // animation.
        if (isNeedShareCodeByServer) {
            Intent intent = new Intent(activity, CardShareActivity.class);
            intent.putExtra("PARAM_ID", docid);
            intent.putExtra("PARAM_URL", currentUrl);
            intent.putExtra("PARAM_TITLE", title);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 获取分享文案 类型     detail：文章、视频  user:用户
     */
    public void getShareDesc(final String type) {
        // The flag blocks a second request while one is in flight; it is cleared in onFinish and
        // again in onFailure, so a later tap can retry.
        if (isLoading)
            return;
        isLoading = true;
        RequestParams params = new RequestParams();
        String href = null;
        // "user" sends the author uid to the zone endpoint; any other type sends the docid to the
        // document endpoint.
        if ("user".equals(type)) {
            params.put("uid", uid);
            href = "https://api.video-share.example/cache.php?m=Zone&a=getWxAppShare";
        } else {
            params.put("docid", docid);
            href = "https://api.video-share.example/cache.php?m=Doc&a=getWxAppShare";
        }
        // The activity is cast to BaseActivity, so this request requires a host of that type;
        // without an application object the token is sent empty.
        if (((BaseActivity) activity).getNanduApplication() != null) {
            params.put("token", ((BaseActivity) activity).getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }

        LogCat.i(TAG, "getShareDesc Begin:" + docid + " Params:" + href);

        NanduClient.post(href, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                isLoading = false;
                LogCat.i(TAG, "onFailure");
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {

                String content = "";
                try {
                    // A failed decode leaves the content empty, which then takes the same early
                    // return as a missing or non-zero error code.
                    content = new String(body, "UTF-8");
                } catch (Exception e) {
                }
                LogCat.i(TAG, "getShareDesc content:" + content);
                final ShareBean bean = ShareBean.getBean(content);
                if (bean == null || bean.errcode != 0) {
                    return;
                }
                // The response callback may not run on the main thread, so the mini-program data
                // and the WeChat share are applied on the UI thread; the server image, title,
                // summary and url replace the local fields for this message only, and scene 0
                // sends it to chat.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMiniProgramData(bean.shareMiniProgramId, bean.shareMiniProgramPath);
                        shareWeiXin(0, bean.shareImg, bean.shareTitle, bean.shareSummary, bean.shareUrl, null);
                    }
                });
            }
        });
    }

    /**
     * 上报分享统计
     */
    public void addShareCount(String channel) {
        // The share is reported twice: first as a tracking event carrying the channel and docid,
        // then as a POST to the server.
        RequestParams paramsTrack = new RequestParams();
        paramsTrack.put("sm", channel);
        paramsTrack.put("vid", docid);
        TrackingManager.instance().onEvent(activity, "104004", paramsTrack);

        RequestParams params = new RequestParams();

        // Like getShareDesc, this casts the activity to BaseActivity; docid and uid are only added
        // when present, and the channel name tells the server which share button was used.
        if (((BaseActivity) activity).getNanduApplication() != null) {
            params.put("token", ((BaseActivity) activity).getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }

        if (docid != null) {
            params.put("docid", docid);
        }

        if (uid != null) {
            params.put("uid", uid);
        }

        //用于区分分享类型
        params.put("channel", channel);
        // The response is ignored; success or failure has no effect on the share already started.
        NanduClient.post("https://api.video-share.example/app.php?m=Doc&a=getShare", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {

            }
        });
    }

}
