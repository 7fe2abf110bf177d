/*
 * Handles the actions offered after a long press on a web image, where the image arrives either as
 * an http(s) URL or as a data string whose Base64 part follows the first comma. showListDialog
 * opens a dialog with save, share and identify entries. decodeImage fetches or decodes the bitmap
 * and runs a QR reader over its pixels. showIdentifyItem stores the decoded link and reveals the
 * identify entry in the last shown dialog. Saving checks the storage write permission on API 23
 * and later; when it is missing, the URL or bitmap is parked in static fields that download falls
 * back to when later called with a null url.
 */
package com.tallario.video.webview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.tallario.video.R;
import com.tallario.video.constant.Constants;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.utils.UMUtils;
import com.tallario.video.webview.callback.OnGetWebClassCallback;

import cz.msebera.android.httpclient.Header;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * 描述：图片长按监听
 */
public class ImageOnLongClickHelper {
    /**
     * Receives the image view passed to the URL form of saveImage when a permission request is
     * made.
     */
    private static ImageView mImageView;
    private static String TAG = ImageOnLongClickHelper.class.getSimpleName();
    /**
     * Request code given to requestPermissions by both saveImage overloads, so a permission result
     * can be matched to a pending save.
     */
    public static final int SAVE_IMAG_REQUEST_CODE_ASK_PERMISSIONS = 1233;
    /**
     * Pending save kept while permission is requested; setValue writes both fields together, so
     * parking a URL clears a parked bitmap and the other way round.
     */
    private static String mUrl;
    private static Bitmap mBitmap;
    /**
     * The most recently shown dialog; showIdentifyItem acts on it, and each showListDialog call
     * replaces it.
     */
    private static ListFragmentDialog listDialog;

    //解析二维码图片
    public static String decodeImage(String link) {
        // The source is chosen by URLUtil.isValidUrl: a valid URL is fetched over the network by
        // getBitmap, anything else is treated as Base64 data. An empty string comes back when no
        // bitmap could be made or no QR code was found.
        Result result = null;
        String str = "";
        if (URLUtil.isValidUrl(link)) {
            result = handleQRCodeFormBitmap(getBitmap(link));
        } else {
            result = handleQRCodeFormBitmap(getBitmapByBase64(link));
        }
        if (result != null) {
            str = result.toString();
        }
        LogCat.i(TAG, "=====handleQRCodeFormBitmap======" + str);
        return str;
    }

    /**
     * Returns null for a null bitmap and for each caught decode failure (no code found, checksum
     * or format error); the hint asks the reader to treat text as UTF-8.
     */
    public static Result handleQRCodeFormBitmap(Bitmap bitmap) {
        Result result = null;
        if (bitmap == null) {
            return null;
        }
        // 解析转换类型UTF-8
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        // 获取bitmap像素
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, filled row by row with stride width; a 200x200 bitmap gives
        // 40000 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height,
                pixels);
        // HybridBinarizer turns the luminance values into black and white using local thresholds,
        // which the QR reader needs as input.
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            result = reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocking HTTP GET; on Android's main thread this raises NetworkOnMainThreadException, which
     * the catch turns into null. Null also comes back for a non-200 status, any other exception,
     * or bytes BitmapFactory cannot decode. Only a connect timeout is set; the nested finally
     * blocks close the stream and disconnect even when decoding throws.
     */
    public static Bitmap getBitmap(String path) {
        try {
            URL urls = new URL(path);
            HttpURLConnection huc = (HttpURLConnection) urls.openConnection();
            try {
                huc.setConnectTimeout(5000);  //设置连接超时
                huc.setRequestMethod("GET");
                if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = huc.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                }
            } finally {
                huc.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The click indices come from ListFragmentDialog: 1 save, 2 share, 3 identify; 0 (cancel) does
     * nothing here. Save and share pick the URL or Base64 path the same way decodeImage does.
     */
    public static void showListDialog(final FragmentActivity activity, final View view, final String url) {
        LogCat.i(TAG, "=========showListDialog=========11=========" + url);
        listDialog = new ListFragmentDialog(new ListFragmentDialog.OnItemClickListener() {
            @Override
            public void onClick(int postion) {
                if (postion == 1) {
                    if (activity != null) {
                        if (URLUtil.isValidUrl(url)) {
                            saveImage(activity, url, null);
                        } else {
                            saveImage(activity, getBitmapByBase64(url));
                        }
                    }
                }
                if (postion == 2) {
                    if (URLUtil.isValidUrl(url)) {
                        share(activity, view, url, null);
                    } else {
                        share(activity, view, null, getBitmapByBase64(url));
                    }
                }
                if (postion == 3) {
                    // link is static, read at click time and not reset here, so identify uses
                    // whatever showIdentifyItem last stored; with none stored the click does
                    // nothing.
                    if (link != null) {
                        // The activity class to open is resolved through a callback, and the
                        // stored link is passed to it as the "outUrl" extra.
                        AppUtils.getWebviewActivity(activity, null, link, null, new OnGetWebClassCallback() {
                            @Override
                            public void onResponse(Class<?> resultCLass) {
                                Intent intent = new Intent(activity, resultCLass);
                                intent.putExtra("outUrl", link);
                                activity.startActivity(intent);
                            }
                        });
                    }
                }
            }
        });
        listDialog.show(activity.getSupportFragmentManager(), "");
    }

    private static String link;

    /**
     * The link is stored even when the dialog's view does not exist yet, but then the identify row
     * stays hidden because ListFragmentDialog.showIdentifyItem ignores the call.
     */
    public static void showIdentifyItem(String url) {
        link = url;
        if (listDialog != null) {
            listDialog.showIdentifyItem();
        }
    }

    /**
     * With a URL, the share carries it as both image URL and share URL; otherwise the bitmap is
     * attached with an empty share URL. The type is "IMG" in both branches.
     */
    protected static void share(FragmentActivity activity, View view, String url, Bitmap mBitmap) {
        String title = "【" + "】" + null
                + " " + url + activity.getString(R.string.nv_default_share_summary);
        String summary = null + " " + url;
        String shareUrl = null;
        UMUtils mUmUtils = new UMUtils(activity);
        String type;
        if (url != null) {
            mUmUtils.setImageUrl(url);
            shareUrl = url;
            type = "IMG";
        } else {
            shareUrl = "";
            mUmUtils.setImgBitmap(mBitmap);
            type = "IMG";
        }
        mUmUtils.setInfo(null, null, title, summary, "", shareUrl, type);
        mUmUtils.share(view, null, null, null, true, false, false, type);


    }

    /**
     * On API 23 and later without write permission, the url is parked and permission requested
     * instead of downloading. Otherwise the download starts at once; imageView is not passed on.
     */
    private static void saveImage(final FragmentActivity activity, final String url, ImageView imageView) {
        if (Build.VERSION.SDK_INT >= 23) { //Android6.0以后
            int hasWritePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE); //检测写权限
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                setValue(url, null);
                mImageView = imageView;
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        SAVE_IMAG_REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                download(activity, url, null);
            }
        } else {
            download(activity, url, null);
        }

    }


    private static void setValue(String url, Bitmap bitmap) {
        mUrl = url;
        mBitmap = bitmap;
    }

    /**
     * Fallback order: a null url with no parked URL but a parked bitmap saves that bitmap and
     * stops. A null url with a parked URL uses the parked one. Parked values are not cleared here,
     * and a blank result only shows a toast.
     */
    public static void download(final FragmentActivity activity, String url, final ImageView imageView) {
        if (url == null && mUrl == null && mBitmap != null) {
            saveImage(activity, mBitmap);
            return;
        } else {
            if (url == null && mUrl != null) {
                url = mUrl;
            }
        }
        LogCat.i(TAG, "========download");
        if (StringUtil.isBlank(url)) {
            ToastUtils.showMsg(activity.getApplication(), "图片下载为空");
            return;
        }
        try {
            // The suffix runs from the last '.' of the path, before any '?'; "x.jpg?w=1" gives
            // ".jpg". When the last path segment has no '.', the suffix is empty.
            int end = url.indexOf("?");
            String path = end != -1 ? url.substring(0, end) : url;
            int dot = path.lastIndexOf(".");
            String suffix = dot > path.lastIndexOf("/") ? path.substring(dot) : "";
            int index = suffix.indexOf("?");
            if (index != -1) {
                suffix = suffix.substring(0, index);
            }

            // The name is the URL's hash plus the suffix, such as "-12345.jpg". The same URL
            // always gives the same name, so an existing file in the gallery folder skips the
            // download; distinct URLs with equal hashes also share a name.
            final String fileName = String.valueOf(url.hashCode()) + suffix;

            LogCat.i(TAG, "====thread = " + Thread.currentThread());

            if (IOUtil.fileISExists(Constants.galleryPath + fileName)) {
                ToastUtils.showMsg(activity, activity.getString(R.string.str_file_exist));
            } else {
                LogCat.i(TAG, "=====item.url=====" + url);
                // The handler rejects responses whose Content-Type is not in this list, which ends
                // in onFailure and the network error toast.
                final String[] allowedContentTypes = new String[]{"image/png", "image/jpeg", "image/gif"};
                NanduClient.get(url, null,
                        new BinaryHttpResponseHandler(allowedContentTypes) {

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] responseBody,
                                                  Throwable error) {
                                ToastUtils.showMsg(activity, activity.getString(R.string.network_error));
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                                // A response arriving after the activity started finishing is
                                // dropped without saving.
                                if (activity.isFinishing()) {
                                    return;
                                }
                                if (responseBody != null) {
                                    IOUtil.savePhoto(null, responseBody, fileName, activity);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes the segment after the first comma, up to any next comma;
     * "data:image/png;base64,AAAA" decodes "AAAA". Null comes back when there is no comma, the
     * Base64 is bad or the bytes are not an image; the log line then throws on the null bitmap,
     * which is caught. The return in finally also discards any other throwable.
     */
    public static Bitmap getBitmapByBase64(String url) {
        Bitmap bitmap = null;
        try {
            String[] split = url.split(",");
            byte[] decode = Base64.decode(split[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            LogCat.i(TAG, "=========getBitmapByBase64=========bitmap=========bitmap==" + bitmap.getByteCount());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return bitmap;
        }

    }

    /**
     * Without permission on API 23 and later, the bitmap is parked (clearing any parked URL) and
     * permission requested. Otherwise it is saved under the current time in milliseconds plus
     * ".png"; a null bitmap is skipped silently.
     */
    public static void saveImage(final FragmentActivity activity, Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 23) { //Android6.0以后
            int hasWritePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE); //检测写权限
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                setValue(null, bitmap);
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        SAVE_IMAG_REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                if (bitmap != null) {
                    IOUtil.savePhoto(bitmap, null, System.currentTimeMillis() + ".png", activity);
                }
            }
        } else {
            if (bitmap != null) {
                IOUtil.savePhoto(bitmap, null, System.currentTimeMillis() + ".png", activity);
            }
        }

    }
}
