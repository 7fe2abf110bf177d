/*
 * Shows a shareable poster image for one document. The document id, link and title come from the
 * launching intent, and the id is posted to a poster endpoint that returns an image URL. That
 * image is loaded with Glide and its bitmap is kept in mBitmap. This field gates saving and
 * sharing: those clicks do nothing until it is set, while close always works. A failed request, an
 * unparseable response or a failed image load shows an error toast and finishes the activity.
 */
package com.tallario.video.cardshare;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class CardShareActivity extends BaseActivity implements View.OnClickListener {
    public static final String PARAM_ID       = "PARAM_ID";
    public static final String PARAM_URL      = "PARAM_URL";
    public static final String PARAM_TITLE    = "PARAM_TITLE";
    private             String TAG            = "CardShareActivity";
    protected           ProgressBar mProgressBar;
    private             LinearLayout mLlImage;
    private             ImageView mIvCard;
    private             ImageView mIvClose;
    private             LinearLayout mLlShare;
    private             LinearLayout mLlSave;
    public              String id, url, title;
    private Bitmap mBitmap;
    private Animation animation_come;
    private Animation animation_out;
    private ViewGroup mRlCardShareLayout;
    /**
     * Request code passed to requestPermissions in saveImage and matched again in
     * onRequestPermissionsResult to resume a pending save.
     */
    private int SAVE_IMAG_REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nd_card_share;
    }

    @Override
    public boolean haveStausBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. If PARAM_ID is absent, id stays null and
        // getCardUrl returns without a request, leaving the spinner showing.
        id = getIntent().getStringExtra(PARAM_ID);
        url = getIntent().getStringExtra(PARAM_URL);
        title = getIntent().getStringExtra(PARAM_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Any exception while finding views or starting the animation is caught and printed, so a
        // failure leaves the screen partly wired instead of crashing.
        try {
            mLlSave = findViewById(R.id.ll_save);
            mLlShare = findViewById(R.id.ll_sharecard);
            mIvClose = findViewById(R.id.iv_sharecard_close);
            mIvCard = findViewById(R.id.iv_card);
            mLlImage = findViewById(R.id.ll_card);
            mProgressBar = findViewById(R.id.pb_loading);
            mRlCardShareLayout = findViewById(R.id.rl_cardshare_layout);
            mLlSave.setOnClickListener(this);
            mIvClose.setOnClickListener(this);
            findViewById(R.id.ll_layout_cotent_setting_wechat).setOnClickListener(this);
            findViewById(R.id.ll_layout_cotent_setting_moments).setOnClickListener(this);
            findViewById(R.id.ll_layout_cotent_setting_qq).setOnClickListener(this);
            findViewById(R.id.ll_layout_cotent_setting_weibo).setOnClickListener(this);
            initLoading();
            // The slide-in animation is built once and reused. Its end listener makes the root
            // layout focusable only after the animation finishes.
            if (animation_come == null) {
                animation_come = AnimationUtils.loadAnimation(this, R.anim.activity_translate_bottom_in);
                animation_come.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        LogCat.i("DiscoveryFragment", "exitAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        LogCat.i("DiscoveryFragment", "exitAnimationEnd");
                        mRlCardShareLayout.setFocusable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            mRlCardShareLayout.startAnimation(animation_come);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner before the poster request. Only the Glide success or load-failure
     * callbacks hide it again; the HTTP failure path finishes the activity instead.
     */
    protected void initLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        LogCat.i(TAG, "=====cardshareActivity===loadImage====https://api.video.example/app.php?m=Share&a=docPoster" + id);
        getCardUrl(id);
    }

    @Override
    public void onClick(View v) {
        // Each check is independent and each view id matches at most one branch. Save is silently
        // ignored until the poster bitmap has loaded.
        if (v.getId() == R.id.ll_save && mBitmap != null) {
            saveImage();
        }
        if (v.getId() == R.id.iv_sharecard_close) {
            finish();
        }
        if (v.getId() == R.id.ll_layout_cotent_setting_wechat) {//微信
            share(SHARE_MEDIA.WEIXIN);
        }
        if (v.getId() == R.id.ll_layout_cotent_setting_moments) {//朋友圈
            share(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        if (v.getId() == R.id.ll_layout_cotent_setting_qq) {//QQ
            share(SHARE_MEDIA.QQ);
        }
        if (v.getId() == R.id.ll_layout_cotent_setting_weibo) {//微博
            share(SHARE_MEDIA.SINA);
        }
    }

    private void saveImage() {
        // On Android M and later, write-storage is a runtime permission. If it is not yet granted,
        // the save is deferred to onRequestPermissionsResult instead of running here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SAVE_IMAG_REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                IOUtil.saveImageToGallery(mBitmap, CardShareActivity.this);
            }
        } else {
            IOUtil.saveImageToGallery(mBitmap, CardShareActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SAVE_IMAG_REQUEST_CODE_ASK_PERMISSIONS) {
            // grantResults can be empty when the request is interrupted, which counts as a denial.
            // The bitmap is checked again before saving.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mBitmap != null) {
                    IOUtil.saveImageToGallery(mBitmap, CardShareActivity.this);
                }
            } else {
                Toast.makeText(this, getString(R.string.nv_save_permiss_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 分享
     */
    private void share(SHARE_MEDIA platform) {
        if (mBitmap == null) {
            return;
        }
        String shareTitle = title;
        String shareSubTitle = null;
        String shareUrl = url;

        String shareInfo = "【" + shareTitle + "】 " + shareUrl + getString(R.string.nv_default_share_summary);
        String circleTitle = shareSubTitle == null ? "" : shareSubTitle;
        circleTitle = circleTitle + " " + shareUrl;

        // Configures an image-type share carrying the loaded poster bitmap; the per-platform calls
        // below also receive the text and link.
        UMUtils umUtils = new UMUtils(this);
        umUtils.setType("IMG");
        umUtils.setImgBitmap(mBitmap);

        // WeChat chat and moments share one call that differs only in the scene flag. Moments
        // receives circleTitle as its text.
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            // WeChat scene: 1 = moments (timeline), 0 = chat session
            umUtils.shareWeiXin(mBitmap, platform == SHARE_MEDIA.WEIXIN_CIRCLE ? 1 : 0,
                    shareTitle, circleTitle, null, null);
        } else if (platform == SHARE_MEDIA.QQ) {
            // QQ is given only the title and link with no summary text, while Sina below also
            // receives shareInfo.
            umUtils.shareShow(SHARE_MEDIA.QQ, shareTitle, null, null, shareUrl, "img");
        } else if (platform == SHARE_MEDIA.SINA) {
            umUtils.shareShow(SHARE_MEDIA.SINA, shareTitle, shareInfo, null, shareUrl, "img");
        }
    }

    /**
     * 获取文档的url
     */
    public void getCardUrl(final String id) {
        if (id == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // When no application object is available the token is sent as an empty string rather than
        // omitted.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }

        // The action value "url" is sent with the document id; the response is expected to carry
        // data.imgUrl.
        params.put("docid", id);
        params.put("action", "url");
        NanduClient.post("https://api.video.example/app.php?m=Share&a=docPoster", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // imgUrl stays null if UTF-8 decoding or JSON parsing throws, or if "data" is
                // missing. Each of these leads to the error toast and finish below.
                String res = null;
                String imgUrl = null;
                try {
                    res = new String(responseBody, "UTF-8");
                    LogCat.i(TAG, "getCardUrl=onSuccess====" + res);
                    JSONObject json = new JSONObject(res);
                    JSONObject item = json.optJSONObject("data");
                    if (item != null) {
                        // optString returns an empty string, not null, when "imgUrl" is absent.
                        // Such a response skips the error branch and goes to Glide with an empty
                        // URL.
                        imgUrl = item.optString("imgUrl");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (imgUrl == null) {
                    ToastUtils.showMsg(CardShareActivity.this, R.string.tips_sharecard_load_error);
                    CardShareActivity.this.finish();
                } else {
                    // The poster is not written to Glide's disk cache. The result is delivered
                    // through a SimpleTarget so the bitmap can be captured, rather than loaded
                    // straight into the ImageView.
                    Glide.with(context).load(imgUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The stored bitmap is what saveImage and share use. Setting it here
                            // is what enables the save and share clicks.
                            BitmapDrawable drawable = (BitmapDrawable) resource;
                            mBitmap = drawable.getBitmap();
                            mIvCard.setImageDrawable(resource);
                            // The share row is revealed only once the poster is shown, and the
                            // spinner is hidden in the same callback.
                            mLlShare.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed image load hides the spinner, shows the same error message
                            // as the request failure, and closes the screen.
                            super.onLoadFailed(errorDrawable);
                            LogCat.i(TAG, "=onLoadFailed====");
                            mProgressBar.setVisibility(View.GONE);
                            ToastUtils.showMsg(CardShareActivity.this, getString(R.string.tips_sharecard_load_error));
                            CardShareActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // An HTTP failure of any status closes the screen with an error toast; the spinner
                // is not hidden because the activity finishes.
                ToastUtils.showMsg(CardShareActivity.this, R.string.tips_sharecard_load_error);
                CardShareActivity.this.finish();
            }
        });
    }
}
