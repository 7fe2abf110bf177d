/*
 * Shows a web page or a server document inside a DSBridge web view and connects that page to
 * native features such as sharing, login, file picking, comments and font size. onCreate sets up
 * the web view, reads the intent extras and loads the URL. It then either fetches document details
 * by id or checks an outside link with the server. The share fields come from three sources: the
 * intent and server (native), the page itself (web), and a per-field merge of the two (final),
 * which the menu and share calls read. The JavaScript API objects receive this activity and call
 * back into its public methods, while results from login, file chooser and permission screens come
 * back through onActivityResult and onRequestPermissionsResult.
 */
package com.tallario.video.webview.jsBridge.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.activity.BaseActionBarActivity;
import com.tallario.video.activity.BaseActivity;
import com.tallario.video.activity.LoginActivity;
import com.tallario.video.bean.HomeBeanSingle;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.bean.RespBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.constant.ThemeConstant;
import com.tallario.video.dialog.ReplyDialog;
import com.tallario.video.event.DiscoveryMainEvent;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.utils.UMUtils;
import com.tallario.video.utils.WebViewUtils;
import com.tallario.video.webview.DownImageAsyncTask;
import com.tallario.video.webview.ImageOnLongClickHelper;
import com.tallario.video.webview.callback.AfterIdentifyCallBack;
import com.tallario.video.webview.constant.WebviewPageParam;
import com.tallario.video.webview.http.HttpRequests;
import com.tallario.video.webview.jsBridge.api.CameraJsApi;
import com.tallario.video.webview.jsBridge.api.ChannelJsApi;
import com.tallario.video.webview.jsBridge.api.DeviceInfoJsApi;
import com.tallario.video.webview.jsBridge.api.ImageJsApi;
import com.tallario.video.webview.jsBridge.api.MenuJsApi;
import com.tallario.video.webview.jsBridge.api.NdBridgeBaseJsApi;
import com.tallario.video.webview.jsBridge.api.ShareJsApi;
import com.tallario.video.webview.jsBridge.api.UperJsApi;
import com.tallario.video.webview.jsBridge.api.UrlNavigationJsApi;
import com.tallario.video.webview.jsBridge.api.UserBaseJsApi;
import com.tallario.video.webview.jsBridge.api.UserSensitiveJsApi;
import com.tallario.video.webview.jsBridge.api.VideoJsApi;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.config.NdWebChromeClient;
import com.tallario.video.webview.jsBridge.config.NdWebviewClient;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.MyWebveiwUtil;
import com.tallario.video.webview.utils.ShareUtil;
import com.tallario.video.widget.GrayWhiteSkinFrameLayout;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Acts as the host that every JavaScript API object is built with. It also handles clicks on the
 * bottom bar, long presses on the web view, and results from QR code identification.
 */
public class NdWebviewActivity extends BaseActionBarActivity implements View.OnClickListener, View.OnLongClickListener, AfterIdentifyCallBack {

    private String TAG = "NdWebviewActivity";
    private DWebView mWebView;
    private View mLoadingView;
    /**
     * Pending JavaScript login callback and the method name stored with it by setLoginJsHandler.
     * onActivityResult completes it once, with success, failure or cancel, and then sets it to
     * null so it cannot fire a second time.
     */
    private CompletionHandler<JSONObject> mLoginJsHandler;
    private String mLoginMethodName;
    private String mTitle;

    /**
     * When this is not blank, loadDataFromNet fetches document details instead of checking the
     * link. The share menu, comment submit and bottom bar visibility also depend on it.
     */
    private String mDocId = null;
    /**
     * -1 means the value was never given. updateBottomLayout keeps the bar only when this is
     * exactly 1.
     */
    private int mBottomLayoutBarShow = -1;
    /**
     * Only the value 0 blocks the reply dialog, so the default of -1 allows replies.
     */
    private int mReplyAllow = -1;
    private String mCurrentUrl;
    /**
     * Tri-state flag. null means the page has not decided yet, so getFinalShareShowStatus falls
     * back to mShareShowFromNative. updateMenuItems sets it to true or false.
     */
    private Boolean mShareShowFromWeb = null;
    private Boolean mShareShowFromNative = true;
    private String mShareTitleFromNative;
    private String mShareInfoFromNative;
    private String mShareIconFromNative;
    private String mShareLinkFromNative;
    /**
     * A value of 1 makes openMenu turn on the code display in the share panel. It is read from the
     * intent and later replaced by the value from the document details.
     */
    private int mShareCardStateFinal = -1;
    /**
     * Share values the page reports through webUpdateShareInfo. Each one that is not blank takes
     * priority over the native value for the same field.
     */
    private String mShareTitleFromWeb;
    private String mShareInfoFromWeb;
    private String mShareIconFromWeb;
    private String mShareLinkFromWeb;
    /**
     * Merged share values that updateShareInfo rebuilds. openMenu, onShareScene and the right
     * action bar button read these.
     */
    private String mShareTitleFinal;
    private String mShareInfoFinal;
    private String mShareIconFinal;
    private String mShareLinkFinal;

    /**
     * A value of 1 shows the "more" icon on the right of the action bar in initView. Any other
     * value hides it.
     */
    private int mMenuShow = 1;
    /**
     * Set to false for links that MyWebveiwUtil.isOeeeUrl rejects. It becomes true again only when
     * link validation returns share data.
     */
    private boolean mIsShowFontSize = true;


    private String mFlag = "";//内容的flag
    private String mCommentNum = "";//评论数
    private int mShareCount = -1;//分享数
    private int mFavored = -1;//点赞数

    private HomeItem mDataFromNet;
    /*=======================底部布局==================================*/
    private View bottomLayout;
    private View bottomLine;
    private View bottomLlComment;
    private TextView bottomTvCommentNum;
    private View bottomIvShare;
    private TextView bottomTvShareNum;
    private ImageView bottomIvLike;

    /**
     * Image URLs split out of the document's titleImg in updateDocInfo. It stays null when
     * titleImg is missing or has 10 characters or fewer.
     */
    private String[] images;


    /**
     * The page's choice wins over the native one. For example, if the intent gives true but the
     * page has called updateMenuItems(false), the result is false. The native flag is used only
     * while mShareShowFromWeb is still null.
     */
    private boolean getFinalShareShowStatus() {
        LogCat.i(TAG, "===========getFinalShareShowStatus======" + mShareShowFromWeb);
        if (mShareShowFromWeb != null) {
            LogCat.i(TAG, "===========getFinalShareShowStatus=====return  mShareShowFromWeb;===" + mShareShowFromWeb);
            return mShareShowFromWeb;
        } else {
            LogCat.i(TAG, "===========getFinalShareShowStatus=====return mShareShowFromNative;===" + mShareShowFromNative);
            return mShareShowFromNative;
        }
    }

    /**
     * Once this runs, the web flag is no longer null, so the native flag stops affecting share
     * visibility. The share button on the bottom bar is refreshed right away.
     */
    public void updateMenuItems(boolean showAll) {
        LogCat.i(TAG, "===========updateMenuItems=====isShowNonBaseMenuItem===" + showAll);//true 表示显示全部   false 表示只显示基础
        if (showAll)
            mShareShowFromWeb = true;
        else {
            mShareShowFromWeb = false;
        }
        updateBottomLayoutShareButton();
    }

    /**
     * Reads all page parameters from the intent. The native share extras must be read before
     * setCurrentUrl, so that the current URL becomes the default share link only when the intent
     * gave no link. updateShareInfo then builds the final share fields from them.
     */
    private void getParamFromIntent() {
        Intent intent = getIntent();
        // Uses the font size level stored in the application; onCreate applies it through
        // updateFontSize.
        this.fontSize = getNanduApplication().getFontSizeStatus();
        mShareCardStateFinal = intent.getIntExtra("shareCardState", -1);

        mShareTitleFromNative = intent.getStringExtra("param_share_title");
        mShareLinkFromNative = intent.getStringExtra("param_share_url");
        mShareInfoFromNative = intent.getStringExtra("param_share_desc");
        mShareIconFromNative = intent.getStringExtra("param_share_icon");

        String url = intent.getStringExtra("url");
        // The "outUrl" extra is used only when "url" is blank.
        if (StringUtil.isBlank(url)) {
            url = intent.getStringExtra("outUrl");
        }
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        // When the "nc" extra is true, sends a tracking event that records the link and the type
        // "link".
        boolean nc = getIntent().getBooleanExtra("nc", false);
        if (nc) {
            RequestParams params = new RequestParams();
            params.put("pulink", url);
            params.put("putype", "link");
            TrackingManager.instance().onEvent(context, "111002", params);
        }

        setCurrentUrl(url);
        updateShareInfo();

        mDocId = intent.getStringExtra("docid");
        mBottomLayoutBarShow = intent.getIntExtra("replystat", -1);
        mReplyAllow = intent.getIntExtra("replyneed", -1);
        mTitle = intent.getStringExtra("tit");
        mMenuShow = intent.getIntExtra("menushare", 1);
        // This intent flag replaces the native share setting. loadDataFromNet may later clear it
        // for outside links.
        mShareShowFromNative = intent.getBooleanExtra(WebviewPageParam.PARAM_ONLY_SHOW_BASE_FNC_MENU, true);
        LogCat.i(TAG, "======== getParamFromIntent ========mShareShow======" + mShareShowFromNative);
        LogCat.i(TAG, "======== getParamFromIntent ========currentUrl======" + mCurrentUrl);
        LogCat.i(TAG, "======== getParamFromIntent =====docId======" + mDocId);

    }

    /**
     * Looks up the bottom bar views and registers this activity as their click listener. onClick
     * handles only the share and reply ids.
     */
    private void initBottomLayout() {
        bottomLayout = findViewById(R.id.bottomLayout);
        bottomLine = findViewById(R.id.bottom_divider);
        View llReply = findViewById(R.id.ll_activity_news_pager_reply);
        bottomLlComment = findViewById(R.id.fl_activity_news_pager_comment);
        bottomTvCommentNum = (TextView) findViewById(R.id.tv_commend_num);
        bottomIvLike = (ImageView) findViewById(R.id.iv_activity_news_pager_like);
        bottomIvShare = findViewById(R.id.fl_activity_news_pager_share);
        bottomTvShareNum = (TextView) findViewById(R.id.tv_share_num);

        bottomIvLike.setOnClickListener(this);
        bottomIvShare.setOnClickListener(this);
        bottomLlComment.setOnClickListener(this);
        llReply.setOnClickListener(this);
    }

    /**
     * Called before a login screen is opened for the page. The handler is kept until
     * onActivityResult reports the login outcome.
     */
    public void setLoginJsHandler(CompletionHandler<JSONObject> handler, String methodName) {
        mLoginJsHandler = handler;
        mLoginMethodName = methodName;
    }

    /**
     * Merges each field on its own: the web value is used if it is not blank, otherwise the native
     * value. For example, web title "A" with a blank web link and native link "u" gives final
     * title "A" and final link "u". Every method in this class that changes a source field calls
     * this afterward.
     */
    private void updateShareInfo() {
        mShareTitleFinal = mShareTitleFromWeb;
        mShareInfoFinal = mShareInfoFromWeb;
        mShareIconFinal = mShareIconFromWeb;
        mShareLinkFinal = mShareLinkFromWeb;

        if (StringUtil.isBlank(mShareTitleFinal))
            mShareTitleFinal = mShareTitleFromNative;
        if (StringUtil.isBlank(mShareInfoFinal))
            mShareInfoFinal = mShareInfoFromNative;
        if (StringUtil.isBlank(mShareIconFinal))
            mShareIconFinal = mShareIconFromNative;
        if (StringUtil.isBlank(mShareLinkFinal))
            mShareLinkFinal = mShareLinkFromNative;
    }


    @Override
    protected void onActionbarLeftClick(View view) {
        LogCat.i(TAG, "========onActionbarLeftClick:news");
        handlerGoback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not finish the
        // activity before the web history has been checked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handlerGoback();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActionbarRightClick(View view) {
        super.onActionbarRightClick(view);
        LogCat.i(TAG, "=======onActionbarRightClick:news===mShareLinkFinal==" + mShareLinkFinal);
        UMUtils umUtils = new UMUtils((BaseActivity) context);
        umUtils.setCurrentUrl(mShareLinkFinal);
        openMenu(getFinalShareShowStatus(), mIsShowFontSize, true, null, null, null, null);
    }

    /**
     * Steps back through the page history first, stopping any load that is in progress. When there
     * is no history left, it asks AppUtils.startMainActivityOrNot to decide about the main screen
     * and then finishes.
     */
    private void handlerGoback() {
        if (mWebView.canGoBack()) {
            mWebView.stopLoading();
            mWebView.goBack();
        } else {
            AppUtils.startMainActivityOrNot(this);
            finish();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_nd_webview;
    }

    @Override
    protected void initView() {
        super.initView();
        setActionbarTitleColor(R.color.action_bar_title_color);
        setActionbarLeftDrawable(R.drawable.nv50_back, "news");
        // The menu icon depends on mMenuShow; -1 tells the base class to show no right icon.
        if (mMenuShow == 1)
            setActionbarRightDrawable(R.drawable.nv50_more_white, "news");
        else
            setActionbarRightDrawable(-1);

        // The loading overlay with its GIF stays visible until onPageFinish hides it.
        mLoadingView = findViewById(R.id.rl_loading);
        ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading);
        Glide.with(context).asGif().load(R.drawable.ndloading)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .fitCenter()
                ).into(ivLoading);
        initBottomLayout();
    }

    /**
     * Set to true by onPageFinish. updateDocInfo refreshes the bottom bar only when this is
     * already true.
     */
    public boolean isPageFinish;

    public void onPageFinish() {
        isPageFinish = true;
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * The current URL also serves as the native share link, but only when no native link has been
     * set yet.
     */
    private void setCurrentUrl(String currentUrl) {
        this.mCurrentUrl = currentUrl;
        if (StringUtil.isBlank(mShareLinkFromNative))
            mShareLinkFromNative = mCurrentUrl;
    }


    /**
     * Request codes passed to NdWebChromeClient. onActivityResult checks FILECHOOSER_RESULTCODE in
     * its default branch.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    public static final int FILECHOOSER_RESULTCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a set order. The web view is configured and the base bridge object is
        // registered first. getParamFromIntent must come before updateFontSize because it sets
        // fontSize. initLoadUrl runs last, once the URL and document id are known.
        super.onCreate(savedInstanceState);
        mWebView = (DWebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // Appends the app's marker to the existing user agent instead of replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + Constants.ND_USERAGENT);
        // Turns on remote debugging of web contents only when logging is enabled.
        if (Constants.logged) {
            LogCat.i(TAG, "===========我是新版web===网页调试开启================");
            DWebView.setWebContentsDebuggingEnabled(true);
        }
        // Uses software rendering below KitKat unless the gray-white skin is active; every other
        // case uses hardware rendering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !ThemeConstant.isGrayWhiteSkin) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Only the base API is registered at start. The page adds the other namespaces through
        // configNameSpace.
        mWebView.addJavascriptObject(new NdBridgeBaseJsApi(this), "nvappNative.base");//默认支持的方法
        mWebView.setBaseNameSpace("nvappNative.base");/*多目标对象时，需要指定默认的目标对象空间名。*/
        mWebView.setWebViewClient(new NdWebviewClient(this));
        mWebView.setWebChromeClient(new NdWebChromeClient(this, FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE));
        mWebView.setLongClickable(true);
        mWebView.setOnLongClickListener(this);
        WebViewUtils.setH5FullScreen(mWebView);
        getParamFromIntent();//获得分享的参数         //设置url
        updateFontSize();
        initLoadUrl();//设置初始内容
    }

    /**
     * Loads the URL if there is one and then always calls loadDataFromNet. When only a document id
     * is given, updateDocInfo loads the URL later from the document details.
     */
    private void initLoadUrl() {
        if (!StringUtil.isBlank(mCurrentUrl)) {
            LogCat.i(TAG, "===initLoadUrl=======loadUrl===========" + mCurrentUrl);
            mWebView.loadUrl(mCurrentUrl);
        }
        loadDataFromNet();
    }

    /**
     * Registers each requested namespace that addNameSpace recognizes and returns the recognized
     * names in input order. For example, ["nvappNative.video", "x", null] returns
     * ["nvappNative.video"]. A name listed twice is registered twice and appears twice in the
     * result.
     */
    public List<String> configNameSpace(List<String> apis) {
        List<String> objSpaceList = new ArrayList<>();
        for (int i = 0; i < apis.size(); i++) {
            String objSpace = addNameSpace(apis.get(i));
            if (objSpace != null) {
                objSpaceList.add(objSpace);
            }
        }
        return objSpaceList;
    }

    /**
     * Removes the JavaScript objects registered on the web view.
     */
    public void reSetConfigNameSpace() {
        mWebView.removeAllJavascriptObject();
    }

    /**
     * Creates the matching API object for a known namespace and returns that namespace. It returns
     * null for a null or unknown name, so configNameSpace leaves it out.
     */
    private String addNameSpace(String namespace) {
        if (namespace == null) {
            return null;
        }
        switch (namespace) {
            case "nvappNative.video":
                mWebView.addJavascriptObject(new VideoJsApi(this), namespace);
                break;
            case "nvappNative.photo":
                mWebView.addJavascriptObject(new ImageJsApi(this), namespace);
                break;
            case "nvappNative.share":
                mWebView.addJavascriptObject(new ShareJsApi(this), namespace);
                break;
            case "nvappNative.userBase":
                mWebView.addJavascriptObject(new UserBaseJsApi(this), namespace);
                break;
            case "nvappNative.channel":
                mWebView.addJavascriptObject(new ChannelJsApi(this), namespace);
                break;
            case "nvappNative.navigation":
                mWebView.addJavascriptObject(new UrlNavigationJsApi(this), namespace);
                break;
            case "nvappNative.deviceInfo":
                mWebView.addJavascriptObject(new DeviceInfoJsApi(this), namespace);
                break;
            case "nvappNative.userSensitiveInfo":
                mWebView.addJavascriptObject(new UserSensitiveJsApi(this), namespace);
                break;
            case "nvappNative.uper":
                mWebView.addJavascriptObject(new UperJsApi(this), namespace);
                break;
            case "nvappNative.menu":
                mWebView.addJavascriptObject(new MenuJsApi(this), namespace);
                break;
            case "nvappNative.camera":
                mWebView.addJavascriptObject(new CameraJsApi(this), namespace);
                break;
            default:
                namespace = null;
                break;
        }
        return namespace;
    }

    private void loadDataFromNet() {
        // A document id takes priority over the link path. With no id and no URL there is nothing
        // to show, so the activity finishes.
        if (!StringUtil.isBlank(mDocId))
            getDocDetail();
        else {
            if (StringUtil.isBlank(mCurrentUrl)) {
                finish();
                return;
            }
            // For links that isOeeeUrl rejects, share and font size stay hidden until
            // getOutLinkData confirms share data.
            if (!MyWebveiwUtil.isOeeeUrl(mCurrentUrl)) {
                mIsShowFontSize = false;
                mShareShowFromNative = false;
                getOutLinkData(mCurrentUrl);//如果是其他的，就走 linkvalidate
            }
        }
    }


    /**
     * 从网络请求数据
     */
    private void getOutLinkData(String strUrl) {
        // Posts the user token and the link to the validation endpoint. Only a response with
        // errcode 0, non-null data and a nonzero showShareIco replaces the native share fields and
        // shows share and font size again. Failures are ignored, so both stay hidden.
        LogCat.i(TAG, "==========getOutLinkData====url==" + strUrl);
        RequestParams params = new RequestParams();
        params.put("token", getNanduApplication().getUserToken());
        params.put("url", strUrl);
        String url = "https://api.video-app.example/friends.php?m=App&a=linkvalidate";
        LogCat.i(TAG, "========getOutLinkData=========" + url + "&url=" + strUrl);
        NanduClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Drops responses that arrive after the activity has started finishing.
                if (((BaseActivity) context).isFinishing()) {
                    return;
                }
                String content = null;
                HomeBeanSingle bean = null;
                // Decoding and parsing errors are swallowed. bean may stay null, in which case the
                // check below skips the update.
                try {
                    content = new String(bytes, "UTF-8");
                    bean = HomeBeanSingle.getBean(content);
                    LogCat.i(TAG, "=========getOutLinkData content = " + content + " sharestat=" + bean.data.showShareIco);
                } catch (Exception e) {
                }

                if (bean != null && bean.errcode == 0 && bean.data != null && bean.data.showShareIco != 0) {
                    //解析分享数据 ,
                    mShareShowFromNative = true;
                    mIsShowFontSize = true;
                    mShareTitleFromNative = bean.data.shareTitle;
                    mShareInfoFromNative = bean.data.shareSummary;
                    mShareIconFromNative = bean.data.shareImg;
                    mShareLinkFromNative = bean.data.shareUrl;
                    updateShareInfo();//更新分享的内容
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }


    private void getDocDetail() {
        // Applies the response only when the status is "success" and the parsed data is not null.
        // onActivityResult runs this again after a successful web login.
        HttpRequests.getDocInfo(this, mDocId, new HttpRequests.OnResponseCallback() {
            @Override
            public void onResponse(String status, String obj) {
                if (status.equals("success")) {
                    LogCat.i(TAG, "============getNewsDesc content:" + obj);
                    HomeBeanSingle bean = HomeBeanSingle.getBean(obj);
                    if (bean == null || bean.data == null)
                        return;
                    mDataFromNet = bean.data;
                    updateDocInfo(bean.data);
                }
            }
        });
    }


    /**
     * Fills in page state from the server. A missing URL is loaded from the details. Counts and
     * bottom bar flags are replaced. Native share title, summary and icon are filled only when
     * blank, so intent values win, but the card state is always replaced.
     */
    private void updateDocInfo(HomeItem data) {//设置真实的数据
        if (StringUtil.isBlank(mCurrentUrl)) {
            setCurrentUrl(data.url);//docInfo有默认url ,没有url刷新一次网页
            // Neither the intent nor the details gave a link, so the user sees a toast and the
            // activity closes.
            if (StringUtil.isBlank(mCurrentUrl)) {
                ToastUtils.showMsg(this, "链接为空");
                finish();
                return;
            }
            LogCat.i(TAG, "===updateDocInfo=======loadUrl===========" + mCurrentUrl);
            mWebView.loadUrl(mCurrentUrl);
        }
        if (!StringUtil.isBlank(data.userName))
            setActionbarTitle(data.userName, "");
        // The bar and the reply permission both come from showRecommendIco.
        mBottomLayoutBarShow = data.showRecommendIco;
        mReplyAllow = data.showRecommendIco;
        if (data.flag != null) {
            mFlag = data.flag;
        }
        mCommentNum = data.commentCount + "";
        mShareCount = data.shareCount;//分享数
        mFavored = data.praiseCount;//点赞数


        mTitle = data.title;
        if (StringUtil.isBlank(mShareTitleFromNative))
            mShareTitleFromNative = data.shareTitle;
        if (StringUtil.isBlank(mShareInfoFromNative))
            mShareInfoFromNative = data.shareSummary;
        if (StringUtil.isBlank(mShareIconFromNative))
            mShareIconFromNative = data.shareImg;
        updateShareInfo();//更新分享的内容
        mShareCardStateFinal = data.shareCardState;

        if (data.titleImg != null) {
            String titleImgs = data.titleImg;
            if (titleImgs != null && titleImgs.length() > 10) {
                // Drops the first and last characters, which are the brackets, and then splits on
                // commas. For example, "[a.jpg,b.jpg]" becomes ["a.jpg", "b.jpg"]. A shorter
                // string leaves images unchanged.
                int end = titleImgs.length() - 1;
                // [ 和 ]去掉
                titleImgs = titleImgs.substring(1, end);
                // 根据, 分割图片
                images = titleImgs.split(",");
            }
        }

        // If the page has not finished yet, this refresh is skipped here.
        if (isPageFinish)
            updateBottomLayout();//H5加载完成 本地有数据再刷新
    }

    /**
     * Stores what the page reports as its share content and re-merges it, so these values override
     * native ones field by field.
     */
    public void webUpdateShareInfo(String title, String info, String icon, String link) {
        mShareTitleFromWeb = title;
        mShareInfoFromWeb = info;
        mShareIconFromWeb = icon;
        mShareLinkFromWeb = link;
        updateShareInfo();
    }

    /**
     * 显示分享的菜单,调节字体
     */
    public void openMenu(boolean showShare, boolean showFontSize, boolean showRefresh, String title, String info, String icon, String link) {
        String shareTitle;
        String shareInfo;
        String shareUrl;
        int card_state;
        String shareImg;
        // When all four arguments are blank, the merged final fields and the stored card state are
        // used. When any of them is given, the given values are used as they are and the card
        // state is 0, so the code display is not turned on.
        if (StringUtil.isBlank(title) && StringUtil.isBlank(info) && StringUtil.isBlank(icon) && StringUtil.isBlank(link)) {
            shareTitle = mShareTitleFinal;
            shareInfo = mShareInfoFinal;
            shareImg = mShareIconFinal;
            shareUrl = mShareLinkFinal;
            card_state = mShareCardStateFinal;
        } else {
            card_state = 0;
            shareTitle = title;
            shareInfo = info;
            shareImg = icon;
            shareUrl = link;
        }
        LogCat.i(TAG, "============showShare========" + showShare);
        LogCat.i(TAG, "====shareTitle=" + shareTitle + "  ,shareInfo=" + shareInfo + ",share url=" + shareUrl +
                " ,shareicon=" + shareImg + " ,docid=" + mDocId + " ,showRefresh:" + showRefresh);
        UMUtils umUtils = new UMUtils(((BaseActivity) context));
        umUtils.setNormalInfo(shareInfo, shareTitle, shareUrl, null);
        if (card_state == 1)
            umUtils.isShowCode(true, true);
        // Hands the web view, icon, document id and the three visibility flags to UMUtils, which
        // shows the menu with share type "DOC".
        umUtils.share(mWebView, shareImg, null, mDocId, showShare, showFontSize, showRefresh, "DOC");
    }


    /**
     * Reloads only while the activity is alive and a page has been loaded, stopping the current
     * load first.
     */
    public void refresh() {
        if (isFinishing())
            return;
        if (mWebView != null && mWebView.getUrl() != null) {
            mWebView.stopLoading();
            mWebView.reload();
        }
    }


    /**
     * This method only hides the bar. It does so when replystat is not 1 or when there is no
     * document id. For example, a value of 1 with docid "42" leaves the bar as it is.
     */
    public void updateBottomLayout() {
        boolean isBarShow = mBottomLayoutBarShow == 1 ? true : false;
        if (!isBarShow || StringUtil.isBlank(mDocId)) {
            bottomLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Follows getFinalShareShowStatus, so a page decision overrides the intent flag.
     */
    private void updateBottomLayoutShareButton() {
        if (!getFinalShareShowStatus()) {
            bottomIvShare.setVisibility(View.GONE);
        } else {
            bottomIvShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a ShareUtil from the merged share fields and the document id, then shares to the
     * given platform with the values the caller passes.
     */
    public void onShareScene(String platForm, String title, String info, String url, String icon, String scene) {
        new ShareUtil(this, mShareTitleFinal, mShareInfoFinal, mShareLinkFinal, mShareInfoFinal, mDocId, null).onShareApp(platForm, title, info, url, icon, scene);
    }

    /**
     * Pending file chooser callbacks. The array form is used on API 21 and above, and the
     * single-Uri form on older versions. Each one is answered once, with a file or with null, and
     * then set to null.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        LogCat.i(TAG, "========onActivityResult:" + requestCode + "------resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Sends each request code to its handler. Codes that are not listed fall through to the
        // file chooser and image picker handling.
        switch (requestCode) {
            case REQUEST_ACTIVITY_LOGIN_COMMENT:
                // After the user logs in to comment, resubmits the text saved by reply(), using
                // the stored dialog and field.
                if (resultCode == RESULT_OK) {
                    submit(replyDialogFragment, replyText, replyEd);
                }
                break;
            case REQUEST_ACTIVITY_LOGIN_LIKE:
                break;
            case REQUEST_ACTIVITY_LOGIN_WEB: // 登录
                // Login started by the page. Success completes the JavaScript callback and fetches
                // the document again. LOGIN_FAIL_RESULT_CODE reports a failure, and any other
                // result reports a cancel.
                if (resultCode == RESULT_OK) {
                    LogCat.i(TAG, "=======onActivityResult===RESULT_OK================");
                    if (mLoginJsHandler != null) {
                        mLoginJsHandler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS, mLoginMethodName));
                        mLoginJsHandler = null;
                    }
                    getDocDetail();
                } else if (resultCode == LoginActivity.LOGIN_FAIL_RESULT_CODE) {
                    LogCat.i(TAG, "======onActivityResult====LOGIN_FAIL_RESULT_CODE================");
                    if (mLoginJsHandler != null) {
                        mLoginJsHandler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.LOGIN_FAIL, "登录失败"));
                        mLoginJsHandler = null;
                    }
                } else {
                    LogCat.i(TAG, "======onActivityResult====RESULT_CANCEL================");
                    if (mLoginJsHandler != null) {
                        mLoginJsHandler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.CANCEL, "用户取消操作"));
                        mLoginJsHandler = null;
                    }
                }
                break;
            case REQUEST_PAIKE_LOGIN:
            case REQUEST_PROCAMERA_LOGIN:
                try {
                    // A cancel, or returning without being logged in, reports a cancel to the
                    // page. Otherwise, isProcamera() == 1 opens video recording, and any other
                    // value opens PaiKe registration with REQUEST_PROCAMERA_LOGIN.
                    if (resultCode == RESULT_CANCELED || !getNanduApplication().isLogined()) {
                        if (mLoginJsHandler != null) {
                            mLoginJsHandler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.CANCEL, "用户取消操作"));
                            mLoginJsHandler = null;
                        }
                    } else {
                        if (getNanduApplication().isProcamera() == 1) {
                            AppUtils.startVideoRecordActivity(this);
                        } else
                            AppUtils.startRegisterPaiKe(this, REQUEST_PROCAMERA_LOGIN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // A cancelled result releases any pending upload callback first, so the checks
                // below find both callbacks null and return.
                if (resultCode == RESULT_CANCELED) {
                    LogCat.i(TAG, "onActivityResult RESULT_CANCELED");
                    resetUploadMessage();
                }
                if (requestCode == FILECHOOSER_RESULTCODE) {//文件选择的回调
                    LogCat.i(TAG, "onActivityResult FILECHOOSER_RESULTCODE");
                    if (mUploadMessage == null && uploadMessage == null) {
                        return;
                    }
                    // A missing intent or a result other than RESULT_OK gives null, which releases
                    // the callbacks with no file.
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    if (result == null) {
                        resetUploadMessage();
                        return;
                    }
                    LogCat.i(TAG, "onActivityResult FILECHOOSER_RESULTCODE" + result.toString());
                    // On API 23 and above, the selection is abandoned without storage write
                    // permission and the user is told to turn it on in settings.
                    if (Build.VERSION.SDK_INT >= 23)
                        if (context != null && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            //需要权限
                            resetUploadMessage();
                            ToastUtils.showMsg(context, "存储权限已关闭，请到系统设置开启");
                            return;
                        }
                    String path = IOUtil.getPath(context, result);
                    if (TextUtils.isEmpty(path)) {
                        resetUploadMessage();
                        return;
                    }
                    Uri fileUri = Uri.fromFile(new File(path));
                    LogCat.i(TAG, "onActivityResult after parser uri:" + fileUri.toString());
                    // Only the callback for the running API level is answered. Both are then set
                    // to null so resetUploadMessage will not answer them again.
                    if (Build.VERSION.SDK_INT >= 21) {
                        uploadMessage.onReceiveValue(new Uri[]{fileUri});
                    } else {
                        mUploadMessage.onReceiveValue(fileUri);
                    }
                    mUploadMessage = null;
                    uploadMessage = null;
                } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                    LogCat.i(TAG, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE");
                    Cursor cursor = null;
                    try {
                        if (mUploadMessage == null && uploadMessage == null) {
                            return;
                        }
                        Uri uri = intent.getData();
                        String sourcePath = null;
                        try {
                            LogCat.i(TAG, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE" + uri.getPath());
                            cursor = context.getContentResolver().query(uri, null, null, null, null);
                            // The cursor is closed in the finally block whether or not the query
                            // succeeds.
                            if (cursor != null || uri == null) {
                                if (cursor.moveToNext()) {
                                    sourcePath = cursor.getString(cursor.getColumnIndex("_data"));
                                }
                            } else {
                                sourcePath = AppUtils.getImageAbsolutePath(this, uri);
                                LogCat.i(TAG, "cursor==null&&uri2!=null ss:" + sourcePath);
                            }
                        } catch (Exception e) {
                            LogCat.i(TAG, "error uri:" + uri);
                            e.printStackTrace();
                        } finally {
                            try {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        // The file must exist on disk before its Uri is sent. Otherwise the
                        // callbacks are released with null.
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri newUri = Uri.fromFile(new File(sourcePath));
                            if (Build.VERSION.SDK_INT >= 21) {
                                uploadMessage.onReceiveValue(new Uri[]{newUri});
                            } else {
                                mUploadMessage.onReceiveValue(newUri);
                            }
                            mUploadMessage = null;
                            uploadMessage = null;
                        } else {
                            LogCat.i(TAG, "sourcePath empty or not exists.");
                            resetUploadMessage();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After a successful send both callbacks are already null, so this does
                    // nothing. After a caught exception it releases them.
                    resetUploadMessage();
                }
                break;
        }
    }

    /**
     * Answers each pending callback with null, which ends the web view's selection with no file,
     * and then clears it.
     */
    private void resetUploadMessage() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }


    /**
     * Saved by the reply listener so that submit can run again from onActivityResult after login.
     */
    public DialogFragment replyDialogFragment;
    public String replyText;
    public EditText replyEd;
    /**
     * Request codes that onActivityResult uses to route results back to the action that started
     * them.
     */
    public static final int REQUEST_ACTIVITY_LOGIN_COMMENT = 9101;//评论登录
    public static final int REQUEST_ACTIVITY_LOGIN_LIKE = 9103;
    public static final int REQUEST_ACTIVITY_LOGIN_WEB = 9302;
    public static final int REQUEST_PAIKE_LOGIN = 10002;
    public static final int REQUEST_PROCAMERA_LOGIN = 10003;
    private static final int REQUEST_CODE_PICK_IMAGE = 10;

    private ReplyDialog replyDialog;
    /**
     * Blocks a second submission while one is in progress. A response, success or failure, clears
     * it.
     */
    boolean isSubmiting;

    /**
     * Creates the dialog once and reuses it. Blank text is ignored. A logged-out user is sent to
     * login first, and the saved text is submitted when the result returns. The dialog is shown
     * only if it is not already added, visible or being removed, which avoids adding the same
     * fragment twice.
     */
    private void reply() {
        if (replyDialog == null) {
            replyDialog = new ReplyDialog();
            replyDialog.setReplyListener(new ReplyDialog.ReplyListener() {
                @Override
                public void onPublished(View view, DialogFragment dialogFragment, EditText editText) {
                    String replyText = editText.getText().toString();
                    if (StringUtil.isBlank(replyText))
                        return;
                    replyDialogFragment = dialogFragment;
                    NdWebviewActivity.this.replyText = replyText;
                    NdWebviewActivity.this.replyEd = editText;
                    if (!getNanduApplication().isLogined()) {
                        AppUtils.startLogin(NdWebviewActivity.this, REQUEST_ACTIVITY_LOGIN_COMMENT, false);
                    } else {
                        submit(dialogFragment, replyText, editText);
                    }
                }
            });
        }
        if (!replyDialog.isAdded() && !replyDialog.isVisible() && !replyDialog.isRemoving()) {
            replyDialog.show(getSupportFragmentManager(), "NewsFragment");
        }
    }


    /**
     * Posts the token, the comment text and the document id. On errcode 0 it clears the input and
     * broadcasts the new comment count. The server message is shown in both cases, and a network
     * failure shows a generic error.
     */
    public void submit(final DialogFragment dialogFragment, String reply, final EditText mEd_talk) {
        if (isSubmiting) {
            ToastUtils.showMsg(this, R.string.str_submiting);
            return;
        }
        if (StringUtil.isBlank(reply)) {
            ToastUtils.showMsg(this, R.string.str_reply_null);
            return;
        }

        isSubmiting = true;
        RequestParams parms = new RequestParams();
        parms.put("token", getNanduApplication().getUserToken());
        parms.put("comment", reply);
        parms.put("docid", mDocId);
        LogCat.i(TAG, "params: docid=" + mDocId);

        NanduClient.post("https://comments.video-app.example/app.php?m=Comment&a=addComment", parms, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (((BaseActivity) context).isFinishing())
                    return;
                dialogFragment.dismissAllowingStateLoss();
                isSubmiting = false;
                String result = "";
                try {
                    result = new String(bytes, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogCat.i(TAG, "NewsFragment:" + result);
                // A response that cannot be parsed stops here after the dialog has been dismissed.
                RespBean bean = RespBean.getBean(result);
                if (bean == null)
                    return;
                if (bean.errcode == 0) {
                    mEd_talk.setText("");
                    ToastUtils.showMsg(NdWebviewActivity.this, bean.errmsg);
                    sendCommentsCountBroadCast();
                } else {
                    ToastUtils.showMsg(NdWebviewActivity.this, bean.errmsg);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (((BaseActivity) context).isFinishing())
                    return;
                ToastUtils.showMsg(NdWebviewActivity.this, R.string.network_error);
                isSubmiting = false;
            }
        });
    }

    /**
     * Sends a broadcast with the document id so that other screens can refresh that document's
     * comment count.
     */
    protected void sendCommentsCountBroadCast() {
        Intent changeIntent = new Intent();
        changeIntent.putExtra("docid", mDocId);
        changeIntent.setAction("action_video_broad_cast_comment_count");
        sendBroadcast(changeIntent);
    }

    @Override
    public void onClick(View v) {
        getNanduApplication().isLogined();
        // Share opens the menu with only the share part visible. Reply opens the dialog unless
        // mReplyAllow is 0.
        switch (v.getId()) {
            case R.id.fl_activity_news_pager_share:
                openMenu(true, false, false, null, null, null, null);
                break;
            case R.id.ll_activity_news_pager_reply:
                if (mReplyAllow != 0)
                    reply();
                else
                    ToastUtils.showMsg(this, R.string.activity_newspager_close_comments);
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogCat.i(TAG, "====onRequestPermissionsResult=======" + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once storage permission is granted, the image download is started again. A denial shows
        // a toast.
        switch (requestCode) {
            case ImageOnLongClickHelper.SAVE_IMAG_REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    ImageOnLongClickHelper.download(this, null, null);
                } else {
                    // Permission Denied
                    Toast.makeText(this, R.string.tips_open_storatge_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * For an image or image link under the touch point, starts a background download of the image
     * and shows the options dialog, returning true to consume the press. Any other hit type
     * returns false so the web view handles it.
     */
    @Override
    public boolean onLongClick(View v) {
        /*截获长按事件,如果是图片则弹出提示框*/
        LogCat.i(TAG, "====onLongClick====onLongClick===");
        WebView.HitTestResult result = mWebView.getHitTestResult();
        LogCat.i(TAG, "====onLongClick====result===" + result);
        if (null == result) {
            return false;
        }
        int type = result.getType();
        LogCat.i(TAG, "====onLongClick====getType===" + type);
        switch (type) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                String url = result.getExtra();
                LogCat.i(TAG, "====onLongClick====url===" + url);
                DownImageAsyncTask downImage = new DownImageAsyncTask(this);
                downImage.execute(url);
                ImageOnLongClickHelper.showListDialog(this, mWebView, url);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Adds the identify option to the long-press dialog only when a QR link was found.
     */
    @Override
    public void qrLinkCallBack(String qrLink) {
        LogCat.i(TAG, "====qrLinkCallBack====url===" + qrLink);
        if (!StringUtil.isBlank(qrLink)) {
            ImageOnLongClickHelper.showIdentifyItem(qrLink);
        }
    }

    public void startCommentFragment(String docid, int replystat) {
    }


    @Override
    protected void onPause() {
        // Forwards the pause to the web view before the activity itself pauses.
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view before the base class tears down the activity.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    private PopupWindow popupFont = null;
    /**
     * Font level from 0 to 3, stored in the application, that updateFontSize maps to a text zoom.
     */
    private int fontSize = 1;

    /**
     * Builds the popup only the first time. On later calls it just moves the seek bar to the
     * current level before showing the popup again.
     */
    public void initSetFontPopup() {
        if (popupFont == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            View view = mLayoutInflater.inflate(R.layout.popup_font, null);
            SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_size);
            //用SeekBar 表示不同字体
            seekBar.setMax(3 * 100);
            int progress = fontSize * 100;
            seekBar.setProgress(progress);
            LogCat.i(TAG, "=====init fontSize * 100===" + progress);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Snaps the seek bar to the nearest level. For example, progress 170 rounds 1.7 to
                // level 2, so the zoom becomes 130, and |170 − 200| = 30 > 3 makes the bar jump to
                // 200. The level is also saved in the application and announced through EventBus.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    float temp = progress / 100f;
                    fontSize = Math.round(seekBar.getProgress() / 100f);
                    LogCat.i(TAG, "=======fontSize=======" + fontSize);
                    EventBus.getDefault().post(new DiscoveryMainEvent(null, 5));
                    updateFontSize();
                    getNanduApplication().setFontSizeStatus(fontSize);
                    if (Math.abs(seekBar.getProgress() - fontSize * 100) > 3) {
                        LogCat.i(TAG, "seekBar.getProgress()=" + seekBar.getProgress() + "temp*100=" + temp * 100);
                        seekBar.setProgress(fontSize * 100);
                    }
                    LogCat.i(TAG, "size=" + fontSize);
                }
            });
            // Pads the seek bar by one eighth of the screen width minus 6 on each side. For
            // example, 1080 / 4 / 2 − 6 = 129.
            int halfOfThreeItem = Constants.screenWidth / 4 / 2 - 6;
            seekBar.setPadding(halfOfThreeItem, 0, halfOfThreeItem, 0);
            // With the gray-white skin, the content is wrapped in the skin layout before the popup
            // is built.
            if (ThemeConstant.isGrayWhiteSkin) {
                GrayWhiteSkinFrameLayout layout = new GrayWhiteSkinFrameLayout(this, null);
                layout.addView(view);
                view = layout;
            }
            popupFont = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable together with outside touches lets a tap outside the popup
            // close it.
            popupFont.setBackgroundDrawable(new BitmapDrawable());
            popupFont.setOutsideTouchable(true);
        } else {
            SeekBar seekBar = (SeekBar) popupFont.getContentView().findViewById(R.id.seekbar_size);
            seekBar.setProgress(fontSize * 100);
        }
        // Shows the popup at the bottom of the window that holds the bottom bar.
        popupFont.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Levels 0, 1, 2 and 3 set text zoom to 80, 100, 130 and 160 percent. Any other value leaves
     * the zoom unchanged.
     */
    private void updateFontSize() {
        if (mWebView != null) {
            switch (fontSize) {
                case 0:
                    mWebView.getSettings().setTextZoom(80);
                    break;
                case 1:
                    mWebView.getSettings().setTextZoom(100);
                    break;
                case 2:
                    mWebView.getSettings().setTextZoom(130);
                    break;
                case 3:
                    mWebView.getSettings().setTextZoom(160);
                    break;
            }
        }
    }

    /**
     * Switches the like icon and tags the view with "Y" or "N" so the current state can be read
     * back from the view.
     */
    private void setLikePic(boolean isLike) {
        if (isLike) {
            bottomIvLike.setImageResource(R.drawable.icon60_star_on);
            bottomIvLike.setTag("Y");
        } else {
            bottomIvLike.setTag("N");
            bottomIvLike.setImageResource(R.drawable.icon60_star);
        }
    }
}
