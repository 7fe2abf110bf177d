/*
 * Shows a swipeable full-screen gallery of photos and lets the user save the current photo into
 * Constants.galleryPath. The photos come from one of two places: a string array in the launching
 * intent when src is "news", or an album detail request posted with the device id. Both paths fill
 * mBean, and dispalyData then gives it to a ViewPager whose adapter creates one PhotoLargeFragment
 * per URL. Scrolling the pager drives initPicContent, which updates the "n / total" counter and
 * the caption, and a click on the pager toggles fullscreen. Saving checks the storage permission
 * on API 23 and later, then writes a bitmap from IOUtil.loadLocal or freshly downloaded bytes on a
 * background task, and asks the media scanner to index the file.
 */
package com.tallario.video.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.bean.PhotoBean;
import com.tallario.video.bean.PhotoData;
import com.tallario.video.constant.Constants;
import com.tallario.video.fragment.PhotoLargeFragment;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.DialogUtils;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.webview.ImageOnLongClickHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoLargeActivity extends FragmentActivity implements View.OnClickListener {
    private final String TAG = "PhotoLargeActivity";


    /**
     * True while the window is fullscreen and the action bar and footer are hidden. onSingleTapUp
     * flips it on each call.
     */
    private boolean aniout = false;
    private static final String BUNDLE_POSITION = "position";
    private ViewPager horizontalPager;

    /**
     * Filled in onCreate with two fixed subtitle and text pairs.
     */
    private List<PhotoLargeActivity.Note> notes;
    /**
     * Album being shown. While it is null, downloads are refused, a tap on the loading view
     * retries, and resetButtons shows the error state.
     */
    private PhotoBean mBean;
    private TextView photoCount;
    private TextView photoContent;
    private LinearLayout footLayout;


    /**
     * Origin tag read from the intent's "src" extra. The value "news" selects the intent-supplied
     * image list and hides the reply counter.
     */
    private String src;
    /**
     * idx is the page the pager opens on. It comes from the intent only on the "news" path and
     * otherwise stays 0. position is restored from and saved to the instance state bundle.
     */
    private int idx, position;

    /**
     * Toggles between normal and immersive viewing. Each branch sets one of FLAG_FULLSCREEN or
     * FLAG_FORCE_NOT_FULLSCREEN and clears the other so the two flags never conflict, and it shows
     * or hides both the action bar and the footer together. It always returns false.
     */
    public boolean onSingleTapUp() {
        if (aniout) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //清除全屏
            actionbar.setVisibility(View.VISIBLE);
            footLayout.setVisibility(View.VISIBLE);
            aniout = false;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            footLayout.setVisibility(View.GONE);
            actionbar.setVisibility(View.GONE);
            aniout = true;
        }
        return false;
    }

    /**
     * Saves the photo on the pager's current page. The target name is the hash of the full URL
     * plus the path's extension, so the same URL always maps to the same file and a second save is
     * caught by the existence check. Any exception is printed and the save is dropped silently.
     */
    private void download() {
        LogCat.i("PhotoLargeActivity", "download");
        if (mBean == null) {
            ToastUtils.showMsg(getApplication(), getString(R.string.nv_not_load_finish));
            return;
        }
        try {
            int pos = horizontalPager.getCurrentItem();
            LogCat.i("PhotoLargeActivity", "download=" + pos);
            final PhotoData item = mBean.imglist.get(pos);
            // The extension is taken from the last dot of the path, before any query. For example,
            // "…/a.jpg?w=2.5" gives ".jpg".
            String path = item.url.split("\\?")[0];
            int idx = path.lastIndexOf(".");
            // The extension is kept only if the last dot comes after the last slash. For
            // "…/dir.v2/file" the dot falls inside a directory name, so post is "" and the file is
            // saved without an extension. The hash can be negative, which gives names such as
            // "-12345.jpg".
            String post = idx > path.lastIndexOf("/") ? path.substring(idx) : "";
            idx = post.indexOf("?");
            if (idx != -1) {
                post = post.substring(0, idx);
            }
            final String fileName = String.valueOf(item.url.hashCode()) + post;
            LogCat.i("PhotoLargeActivity", "thread = " + Thread.currentThread());
            if (IOUtil.fileISExists(Constants.galleryPath + fileName)) {
                ToastUtils.showMsg(getApplication(), getString(R.string.str_file_exist));
            } else {
                LogCat.i("PhotoData", "=====item.id=====" + item.id);
                LogCat.i("PhotoData", "=====item.url=====" + item.url);
                LogCat.i("PhotoData", "======item.note=====" + item.note);
                LogCat.i("PhotoData", "======item.fileName=====" + fileName);
                // A non-null bitmap is written directly. Otherwise the bytes are fetched over the
                // network, and the handler accepts only the three listed content types.
                final Bitmap bitmap = IOUtil.loadLocal(item.url);
                if (bitmap == null) {
                    String[] mime = new String[]{"image/png", "image/jpeg", "image/gif"};
                    NanduClient.get(item.url, null, new BinaryHttpResponseHandler(mime) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            ToastUtils.showMsg(getApplication(), getString(R.string.network_error));

                        }

                        @Override
                        public void onSuccess(int arg0, Header[] arg1, byte[] binaryData) {
                            // The response arrives asynchronously, so the write is skipped if the
                            // activity is already closing.
                            if (isFinishing()) {
                                return;
                            }

                            if (binaryData != null) {
                                savePhoto(null, binaryData, fileName);
                            }
                        }
                    });
                } else {
                    savePhoto(bitmap, null, fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exactly one of bitmap or binaryData is expected to be set. A null bitmap selects the
     * byte-array overload. The storage check runs on the calling thread before any work is queued,
     * so an unusable card produces only a toast.
     */
    private void savePhoto(final Bitmap bitmap, final byte[] binaryData, final String fileName) {
        if (!IOUtil.checkSDCardAvailable()) {
            ToastUtils.showMsg(getApplication(), getString(R.string.str_sdcard_can_not_use));
            return;
        }
        // The file write and the media-scan broadcast run off the main thread. onPostExecute runs
        // on the main thread afterwards to report the saved path, unless the activity is finishing
        // by then.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                if (bitmap == null) {
                    IOUtil.saveImg2Download1(binaryData, Constants.galleryPath + fileName);
                } else {
                    IOUtil.saveImg2Download1(bitmap, Constants.galleryPath + fileName);
                }
                updateSystemImg(fileName);
                return null;
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showMsg(getApplication(), getString(R.string.str_download_and_save,
                        Constants.galleryPath + fileName));
            }

        }.execute();
    }

    private void updateSystemImg(final String name) {
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Constants.galleryPath
                + name)));
    }

    protected View actionbar;
    private LinearLayout llActionbarLeft;
    private ImageView ivActionbarLeft;
    private LinearLayout llActionbarRight;
    private ImageView ivActionbarRight;
    private TextView tvActionbarRight;
    protected TextView tvActionbarTitle;
    private ImageView ivActionbarTitle;

    protected RelativeLayout llLoading;
    protected TextView tvLoading;
    protected ProgressBar mProgressBar;
    protected View mView_line_top;
    private TextView tvReplyCount;

    // 获取控件
    protected void initView() {
        footLayout = (LinearLayout) findViewById(R.id.PhotoLayoutFoot);
        photoCount = (TextView) findViewById(R.id.PhotoCount);
        photoContent = (TextView) findViewById(R.id.PhotoContent);
        photoContent.setMovementMethod(new ScrollingMovementMethod());
        horizontalPager = (ViewPager) findViewById(R.id.horizontal_pager);
        actionbar = findViewById(R.id.actionbar);
        llActionbarLeft = (LinearLayout) findViewById(R.id.ll_actionbar_left);
        ivActionbarLeft = (ImageView) findViewById(R.id.iv_actionbar_left);
        llActionbarLeft.setOnClickListener(this);
        llActionbarRight = (LinearLayout) findViewById(R.id.ll_actionbar_right);
        tvActionbarRight = (TextView) findViewById(R.id.tv_actionbar_right);
        btActionarRight = (Button)findViewById(R.id.bt_actionbar_right);

        tvActionbarTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        ivActionbarTitle = (ImageView) findViewById(R.id.iv_actionbar_title);
        mView_line_top = findViewById(R.id.view_line_top);

        if (llActionbarRight != null) {
            llActionbarRight.setOnClickListener(this);
        }

        if (btActionarRight != null) {
            btActionarRight.setOnClickListener(this);
        }

        // -1 means no page has been rendered yet. initPicContent uses that state to close the
        // loading UI on its first call.
        currentId = -1;
        // Passing -1 hides the whole right action-bar area, so this screen shows no right-hand
        // action.
        setActionbarRightText(-1, null);
        TextView downloadTv = (TextView) findViewById(R.id.iv_activity_pic_download);
        setActionbarLeftDrawable(R.drawable.icon50_back, "-1");
        setStatusBarColor(R.color.transparent);

        isLoadingData = false;
        llLoading = (RelativeLayout) findViewById(R.id.ll_loading);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
        tvLoading = (TextView) findViewById(R.id.tv_loading);

        // The loading view doubles as a retry button. A tap restarts the request only while no
        // album has arrived, and it clears the error background and shows the spinner first.
        llLoading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBean == null) {
                    tvLoading.setBackground(null);
                    mProgressBar.setVisibility(View.VISIBLE);
                    loadData();
                }
            }
        });
        tvReplyCount = (TextView) findViewById(R.id.commentCount);
        downloadTv.setOnClickListener(this);
        // News images have no comment count, so the counter is hidden. On other sources it becomes
        // clickable.
        if (src != null && src.equals("news")) {
            tvReplyCount.setVisibility(View.GONE);
        } else {
            tvReplyCount.setOnClickListener(this);
        }
    }


    /**
     * Takes a color resource id, not a color value. It has no effect below Lollipop, where the
     * status bar color cannot be set.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(color));
        }
    }

    /**
     * A textId of -1 hides the right area. Any other id shows the text label, hides the icon and
     * stores the tag on the clickable layout.
     */
    protected void setActionbarRightText(int textId, String tag) {
        if (textId != -1) {
            llActionbarRight.setTag(tag);
            ivActionbarRight.setVisibility(View.GONE);
            llActionbarRight.setVisibility(View.VISIBLE);
            tvActionbarRight.setVisibility(View.VISIBLE);
            tvActionbarRight.setText(textId);
        } else {
            llActionbarRight.setVisibility(View.GONE);
        }
    }

    /**
     * A drawableId of -1 makes the left area INVISIBLE rather than GONE, so it still takes its
     * space in the action bar.
     */
    public void setActionbarLeftDrawable(int drawableId, String tag) {
        if (drawableId != -1) {
            llActionbarLeft.setTag(tag);
            ivActionbarLeft.setVisibility(View.VISIBLE);
            ivActionbarLeft.setImageResource(drawableId);
            llActionbarLeft.setVisibility(View.VISIBLE);
        } else {
            llActionbarLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the network-error state when no album is loaded: the loader stays visible with an
     * error background and no spinner, which invites a tap to retry. Once an album exists, the
     * loader is hidden.
     */
    private void resetButtons() {
        if (mBean == null) {
            llLoading.setVisibility(View.VISIBLE);
            tvLoading.setBackgroundResource(R.drawable.state_network);
            mProgressBar.setVisibility(View.GONE);
        } else {
            llLoading.setVisibility(View.GONE);
        }
    }

    private View dialogView;
    private Button btActionarRight;
    /**
     * Passes the previous dialogView back to DialogUtils and keeps the view it returns, so
     * repeated calls go through the same view. The call is skipped once the activity is finishing.
     */
    public void showProgressDialog(int statusId) {
        if (isFinishing()) {
            return;
        }
        dialogView = DialogUtils.showProgressDialog(this, statusId, dialogView);
    }

    public void closeProgressDialog() {
        if (isFinishing()) {
            return;
        }
        DialogUtils.closeProgressDialog(dialogView);
    }

    /**
     * Guards loadData against overlapping requests. It is set when a request starts and cleared in
     * onFinish.
     */
    private boolean isLoadingData = false;

    /**
     * Fetches the album from the server. With no album yet, the full-screen loader is shown. With
     * an album already present, the loader is hidden and a "refreshing" dialog is shown instead.
     * docid and imgurl are re-read from the intent on every call, and the device id is posted as a
     * form parameter.
     */
    protected void loadData() {
        LogCat.i("PhotoLargeActivity", "loadData");
        if (isLoadingData) {
            return;
        }
        isLoadingData = true;
        if (mBean == null) {
            llLoading.setVisibility(View.VISIBLE);
            tvLoading.setBackground(null);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            llLoading.setVisibility(View.GONE);
            showProgressDialog(R.string.str_refreshing);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        if (getIntent() != null) {
            docid = getIntent().getStringExtra("docid");
            imgurl = getIntent().getStringExtra("picurl");
            LogCat.i("PhotoLargeActivity", "https://api.photo.example/app.php?m=album&a=detail&id=" + docid);
        }

        RequestParams param = new RequestParams();
        param.put("deviceId", DeviceUtils.getDeviceID(this));
        NanduClient.post("https://api.photo.example/app.php?m=album&a=detail&id=" + docid, param,
                new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable e) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showMsg(getApplication(), getString(R.string.network_error));
                resetButtons();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (isFinishing()) {
                    return;
                }
                // onFinish runs after both success and failure, so clearing the flag here lets the
                // user retry after an error.
                isLoadingData = false;
                if (mBean == null) {
                    closeProgressDialog();
                }
                LogCat.i("PhotoLargeActivity", "onFinish");
            }

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
                if (isFinishing()) {
                    return;
                }
                try {
                    // The body is decoded as UTF-8 and parsed by PhotoBean.getBean. The result
                    // replaces mBean only if it has a non-null image list. A null result, a
                    // missing list or a parse exception all fall back to the retry state.
                    String data = new String(arg2, "utf-8");
                    LogCat.i("PhotoLargeActivity", data);
                    PhotoBean mData = PhotoBean.getBean(data);
                    // 解析处理成功
                    if (mData != null && mData.imglist != null) {
                        mBean = mData;
                        dispalyData();
                    } else {
                        resetButtons();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetButtons();
                }
            }
        });
    }

    private String docid;
    private String title;
    private String imgurl = null;
    /**
     * Request code that onRequestPermissionsResult matches to know that a permission prompt came
     * from saveImage.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView. On API 19 and later, the
        // layout extends under a translucent status bar. From API 21, the status bar is also drawn
        // fully transparent.
        if (Build.VERSION.SDK_INT >= 19) {
            LogCat.i("PhotoLargeActivity", "MLink haveStausBar true");

            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(Build.VERSION.SDK_INT >= 21){
                getWindow().setStatusBarColor(Color.TRANSPARENT);

            }


        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_photo);

        src = getIntent().getStringExtra("src");

        initView();
        // On the news path, the image list is built locally from the intent instead of being
        // fetched: each URL becomes one PhotoData, and all of them share the same "info" note. If
        // the list is missing or idx is out of range, mBean stays null and nothing is displayed or
        // requested.
        if (src != null && src.equals("news")) {
            docid = getIntent().getStringExtra("docid");
            idx = getIntent().getIntExtra("idx", 0);
            String[] list = getIntent().getStringArrayExtra("list");
            PhotoBean mData = new PhotoBean();
            mData.imglist = new ArrayList<PhotoData>();
            if (list != null && list.length > idx) {
                imgurl = list[idx];
                for (int i = 0; i < list.length; i++) {
                    PhotoData mPhotoData = new PhotoData();
                    mPhotoData.url = list[i];
                    LogCat.i("PhotoLargeActivity", "news=" + mPhotoData.url);
                    mPhotoData.note = getIntent().getStringExtra("info");
                    mData.imglist.add(mPhotoData);
                }
                mData.title = title;
                mBean = mData;
                dispalyData();
            }
        } else {
            LogCat.i("PhotoLargeActivity", "news=null");
            loadData();
        }
        // Restores the page index saved by onSaveInstanceState, if one exists.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_POSITION)) {
            position = savedInstanceState.getInt(BUNDLE_POSITION);
        }

        notes = Arrays.asList(new PhotoLargeActivity.Note("Horizontal",
                        "This gallery has two images in a ViewPager. Swipe to move to the next image. If you're zoomed in on an"
                                + " image, you need to pan to the right of it, then swipe again to activate the pager."),
                new PhotoLargeActivity.Note("Vertical",
                        "Vertical view pagers are also supported. Swipe up to move to the next image. If you're zoomed in on an"
                                + " image, you need to pan to the bottom of it, then swipe again to activate the pager."));
    }


    /**
     * Stores position under the same key that onCreate reads back after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_POSITION, position);
    }

    /**
     * Dispatches clicks by view id. The download button goes through the permission check, the
     * left action-bar area acts as back, and a click on commentCount does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_pic_download:
                saveImage();
                break;
            case R.id.commentCount:
                break;
            case R.id.ll_actionbar_left:
                onBackPressed();
                break;
            case R.id.imageView:
                Toast.makeText(this, "Clicked", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * On API 23 and later, a missing storage permission triggers a prompt and returns. The
     * download then happens in onRequestPermissionsResult if the user grants it. Older versions
     * grant permissions at install time, so the method downloads at once.
     */
    private void saveImage() {
        if (Build.VERSION.SDK_INT >= 23) {
            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return;
            } else {
                download();
            }
        } else {
            download();
        }
    }

    /**
     * Only the first result is checked, because each request here asks for one permission. The
     * helper's request code is tested after the switch, so it first reaches the default branch and
     * super, and is then handled by ImageOnLongClickHelper's download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download();
                } else {
                    Toast.makeText(this, R.string.tips_open_storatge_permission,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        if (requestCode == ImageOnLongClickHelper.SAVE_IMAG_REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageOnLongClickHelper.download(this, null, null);
            } else {
                Toast.makeText(this, R.string.tips_open_storatge_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets or clears only the translucent-status bit in the window attributes and leaves all other
     * flags untouched. For example, on=false applies flags &= ~FLAG_TRANSLUCENT_STATUS.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Created with the activity, so it is bound to the main looper. Runnables posted to it run on
     * the UI thread after the current message.
     */
    Handler mJSHandler = new Handler();

    /**
     * Records the page count and shows the reply count at once. The pager setup is posted to the
     * handler so that it runs as a separate step on the UI thread. A null mBean shows a
     * parse-error toast instead.
     */
    protected void dispalyData() {
        if (mBean != null) {
            pSize = mBean.imglist.size();
            LogCat.i("PhotoLargeActivity", "dispalyData()" + mBean.commentnum + " mBean.commentnum="
                    + mBean.commentnum);
            tvReplyCount.setText(getString(R.string.str_actionbar_reply_count, mBean.commentnum));
            mJSHandler.post(new Runnable() {
                public void run() {
                    try {
                        if (mBean.imglist != null) {
                            LogCat.i(TAG, "dispalyData:  new:" + mBean.id);
                            horizontalPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
                            // Opens on the page given by idx, which is 0 unless the news intent
                            // supplied another index.
                            horizontalPager.setCurrentItem(idx);
                            horizontalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i2) {
                                    // onPageScrolled is the only caller of initPicContent. It
                                    // fires many times during a swipe, so initPicContent itself
                                    // skips redraws when the page has not changed.
                                    initPicContent();
                                }

                                @Override
                                public void onPageSelected(int i) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }
                            });
                            horizontalPager.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onSingleTapUp();
                                }
                            });
                        } else {
                            closeProgressDialog();
                            resetButtons();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            ToastUtils.showMsg(getApplication(), getString(R.string.gson_error));
        }
    }

    /**
     * Index of the page whose counter and caption were last shown, or -1 before the first one.
     */
    private int currentId = -1;
    /**
     * Image count captured in dispalyData and shown as the total in the counter.
     */
    private int pSize = 0;

    /**
     * Redraws the counter and caption only when the current page differs from currentId. The first
     * call, with currentId still -1, also closes the progress dialog and hides the loader. The
     * posted runnable re-reads the current item when it runs, so it shows the page that is current
     * at that moment.
     */
    private void initPicContent() {
        LogCat.i("PhotoLargeActivity", "initPicContent currentId=" + currentId + " mViewPager.getCurrentItem()="
                + horizontalPager.getCurrentItem());
        if (currentId == -1 || horizontalPager.getCurrentItem() != currentId) {
            if (currentId == -1) {
                closeProgressDialog();
                resetButtons();
            }
            currentId = horizontalPager.getCurrentItem();
            mJSHandler.post(new Runnable() {

                public void run() {
                    int currentId = horizontalPager.getCurrentItem();
                    LogCat.i("PhotoLargeActivity", "getCurrentItem=" + currentId);
                    PhotoData mData = mBean.imglist.get(currentId);
                    imgurl = mData.url;
                    String value1 = (currentId + 1) + "";
                    String value2 = pSize + "";
                    // For page 3 of 12, the text is "3 / 12". The first span covers "3" (0 to 1)
                    // at 14sp bold. The second covers 1 to 1+2+3=6, which is " / 12", at 13sp. The
                    // 3 is the length of " / ".
                    Spannable WordtoSpan = new SpannableString(value1 + " / " + value2);
                    WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(PhotoLargeActivity.this, 14)), 0, value1
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, value1.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WordtoSpan
                            .setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(PhotoLargeActivity.this, 13)),
                                    value1.length(), value1.length()
                                            + value2.length() + 3,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    photoCount.setText(WordtoSpan, TextView.BufferType.SPANNABLE);
                    // The caption prefers the photo's own note, then the album summary, and hides
                    // the view when both are empty.
                    if (mData != null && mData.note != null && mData.note.length() > 0) {
                        photoContent.setText(mData.note);
                        photoContent.setVisibility(View.VISIBLE);
                    } else if (mBean.summary != null && mBean.summary.length() > 0) {
                        photoContent.setText(mBean.summary);
                        photoContent.setVisibility(View.VISIBLE);
                    } else {
                        photoContent.setVisibility(View.GONE);
                    }
                    // ScrollingMovementMethod keeps the scroll offset between texts, so the offset
                    // is reset for the new caption to start at its top.
                    photoContent.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Immutable pair of a subtitle and a text, created only in onCreate.
     */
    private final static class Note {
        final String subtitle;
        final String text;

        private Note(final String subtitle, final String text) {
            this.subtitle = subtitle;
            this.text = text;
        }
    }


    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments alive and destroys the others,
     * and getItem creates a new PhotoLargeFragment for the URL at each position it is asked for.
     * Both methods read mBean.imglist, so the adapter is only set after the album is loaded.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PhotoLargeFragment fragment = new PhotoLargeFragment();
            String id = mBean.imglist.get(position).url;
            fragment.setUri(id);
            return fragment;
        }

        @Override
        public int getCount() {

            return mBean.imglist.size();
        }

        /**
         * Returning null saves no fragment state with the pager, so pages are rebuilt through
         * getItem instead of being restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

}
