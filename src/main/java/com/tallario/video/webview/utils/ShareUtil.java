/*
 * Holds the share content for one activity and runs a share for a named channel. The constructor
 * sets title, text, link, icon, doc id and media URL. onShareApp may replace the first five with
 * new values, requires a link and a title, and fills in defaults. It then either opens the
 * share-code screen for "card" or maps the channel name to a Umeng SHARE_MEDIA and calls
 * UMUtils.shareShow.
 */
package com.tallario.video.webview.utils;

import android.app.Activity;

import com.tallario.video.R;
import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareUtil {

    private String TAG = "ShareUtil";

    private String shareTitle;//分享标题
    private String shareicon;//分享的图片地址
    private String shareInfo;//描述
    private String shareLink;
    private String shareDocId;
    private String shareMediaUrl;
    private Activity activity;


    public ShareUtil(Activity activity, String title, String info, String url, String icon, String docId, String mediaUrl){

        LogCat.i(TAG,"==========ShareUtil========");
        LogCat.i(TAG,"==========title="+title);
        LogCat.i(TAG,"=========info="+info);
        LogCat.i(TAG,"=========url="+url);
        LogCat.i(TAG,"=========icon="+icon);
        LogCat.i(TAG,"=========shareDocId="+docId);
        LogCat.i(TAG,"=========shareMediaUrl="+mediaUrl);

        this.shareTitle = title;
        this.shareInfo = info;
        this.shareLink = url;
        this.shareicon = icon;
        this.activity = activity;
        this.shareDocId = docId;
        this.shareMediaUrl = mediaUrl;
    }

    public void onShareApp(String channel_id,String title,String info,String icon,String url,String docId) {

        LogCat.i(TAG,"==========onShareApp========");
        LogCat.i(TAG,"==========title="+title);
        LogCat.i(TAG,"=========info="+info);
        LogCat.i(TAG,"=========url="+url);
        LogCat.i(TAG,"=========icon="+icon);
        LogCat.i(TAG,"=========docId="+docId);

        // If any one of the five arguments is non-blank, all five are overwritten, blank ones
        // included. For example, title "A" with a blank url wipes the stored link, and the check
        // below then shows the error toast. The media URL is never replaced here.
        if(!StringUtil.isBlank(title)
                ||!StringUtil.isBlank(info)
                ||!StringUtil.isBlank(icon)
                ||!StringUtil.isBlank(url)
                ||!StringUtil.isBlank(docId)){

            this.shareTitle = title;
            this.shareInfo = info;
            this.shareLink = url;
            this.shareicon = icon;
            this.shareDocId = docId;

        }

        // A missing link or title shows the network_error string and stops before any share.
        if(StringUtil.isBlank(shareLink)||StringUtil.isBlank(shareTitle)){

            ToastUtils.showMsg(activity,R.string.network_error);
            return;
        }


        if(StringUtil.isBlank(shareInfo)){
            // A blank description is replaced by an empty string before it is handed to the share
            // calls.
            shareInfo = "";
        }

        //默认使用logo
        if(StringUtil.isBlank(shareicon)){
            shareicon = "https://vimg.newsvideo.example/static/logo_01.png";
        }

        // Stays -1 when the name matches none of the five cases, which leaves share_media null so
        // nothing is shared and no message is shown.
        int channelId = -1;
        //卡券分享打开分享码页面
        if(channel_id.equals("card")){

            // Without a doc id, the card branch returns with no share and no message.
            if(!StringUtil.isBlank(shareDocId)){
                UMUtils mUtils = new UMUtils(activity);
                mUtils.isShowCode(true,true);
                mUtils.setDocid(shareDocId);
                mUtils.setNormalInfo(shareInfo, shareTitle, shareLink, shareMediaUrl);
                mUtils.startShareCodeActivity();
            }

            return;
        }


        // Two-step mapping from name to index to SHARE_MEDIA, e.g. "qZone" gives 4 and then QZONE.
        // Matching is case-sensitive, so "qzone" shares nothing.
        switch (channel_id){
            case "wxFriend" : channelId = 0;break;//微信好友
            case "wxTimeline" : channelId = 1;break;//微信朋友圈
            case "weibo" : channelId = 2;break;//微博
            case "qq" : channelId = 3;break;//qq
            case "qZone" : channelId = 4;break;//qq空间
            default: break;
        }
        SHARE_MEDIA share_media = null;
        switch (channelId){
            case 0:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 2:
                share_media = SHARE_MEDIA.SINA;
                break;
            case 3:
                share_media = SHARE_MEDIA.QQ;
                break;
            case 4:
                share_media = SHARE_MEDIA.QZONE;
                break;
        }
        if(share_media !=null){
            // The activity is cast to BaseActivity here, so an Activity of another type throws
            // ClassCastException. The card branch passes it uncast.
            new UMUtils((BaseActivity) activity).shareShow(share_media, shareTitle, shareInfo,shareicon, shareLink, shareMediaUrl);
        }

    }
}
