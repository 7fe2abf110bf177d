/*
 * Lists the signed-in user's recorded videos from a remote API and drives their chunked upload,
 * submission and deletion. When opened with picked file paths, initView builds a PaikeItem for
 * each existing file and hashes it on a worker thread. The result goes to mHandler, which runs
 * uploadCreat to register the video and caches the item under its MD5. Binding a row in status 2
 * or 3 reads that cache, and uploadMd5 asks the server whether the file is already stored. If it
 * is not, update hands an UploadTask to the shared UploadManager, whose UploadTaskListener
 * callbacks lead to uploadSuccess (chunk merge) and a list reload. The static homeBean list and
 * updateNow map back the adapter and in-flight uploads, and both outlive any one fragment
 * instance.
 */
package com.tallario.video.paike.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.activity.BaseActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.PaiKeEvent;
import com.tallario.video.fragment.BaseRecyclerviewFragment;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.paike.activity.PaiKeUploadActivity;
import com.tallario.video.paike.bean.MsgObj;
import com.tallario.video.paike.bean.PaikeBean;
import com.tallario.video.paike.bean.PaikeItem;
import com.tallario.video.paike.bean.RespCreatVideoBean;
import com.tallario.video.paike.bean.ViewHolder_Video_Small;
import com.tallario.video.paike.upload.upload.UploadManager;
import com.tallario.video.paike.upload.upload.UploadStatus;
import com.tallario.video.paike.upload.upload.UploadTask;
import com.tallario.video.paike.upload.upload.UploadTaskListener;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PaiKeFragment extends BaseRecyclerviewFragment implements UploadTaskListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "PaiKeFragment";
    private String mParam2;
    /**
     * 存储上次刷新界面的时间
     */
    private static long lastRefreshTime = 0;
    /**
     * Singleton taken in initView; tasks in it are looked up by the server video id (item.id), so
     * a task can be found again after a row is rebound.
     */
    private UploadManager uploadManager;
    /**
     * Suffix joined to an item's MD5 to name its serialized cache file under
     * Constants.UPLOAD_CACHE_PATH; for example, MD5 "abc" gives the file name "abc_paike.tmp".
     */
    private static final String TMP = "_paike.tmp";
    /**
     * Maps server video id to the item being created or uploaded. uploadCreat adds an entry when
     * the server accepts the video, and uploadMd5 adds one when the server reports the file is not
     * stored yet. Handler cases 2 and 3 remove it. Its current size is used as the provisional
     * position of new items in initView.
     */
    private static HashMap<String, PaikeItem> updateNow = new HashMap<String, PaikeItem>();
    /**
     * Backing list for the adapter: getItemData, getContentCount and loadMoreContainViewEnable
     * read homeBean.data, onRefreshComplete replaces the whole bean and load-more appends to it;
     * being static, it keeps its contents between fragment instances.
     */
    private static PaikeBean homeBean = new PaikeBean();

    /**
     * Assigned only in onResume from the base class adapter; handler cases 1, 2 and 4 call it, so
     * they depend on onResume having run first.
     */
    protected NormalRecyclerAdapter adapter;
    private String mParam1 = null;
    /**
     * Paths of picked or recorded videos, set from the "selector_results" argument in onCreate or
     * from the result with request code 28 in onActivityResult.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    private PaikeItem currentItem;
    protected TextView follow;
    protected View goToFollow;
    /**
     * Returned for every position by getListViewItemViewType, so all rows use item_nd_paike and
     * ViewHolder_Video_Small.
     */
    protected final int Type_VIDEO_UPLOAD = 240;

    public PaiKeFragment() {
    }

    /**
     * Packs the mode string and path list into the arguments that onCreate reads back; passing
     * "PaikeViewList" with a non-empty list makes initView start creating uploads for those files
     * instead of only loading the list.
     */
    public static PaiKeFragment newInstance(String param1, ArrayList<String> mResults) {
        PaiKeFragment fragment = new PaiKeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putStringArrayList("selector_results", mResults);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the empty-list prompt views, then either loads the list or, in "PaikeViewList" mode
     * with paths, turns each existing file into a PaikeItem in status 2. The MD5 is computed on a
     * new Thread because hashing a large video would block the UI thread. The result is posted to
     * mHandler as message 0, which calls uploadCreat. A progress dialog is shown per file and is
     * closed in uploadCreat's onFinish.
     */
    @Override
    protected void initView(View inflate) {
        super.initView(inflate);
        goToFollow = inflate.findViewById(R.id.gotofollow);
        follow = inflate.findViewById(R.id.follow);

        uploadManager = UploadManager.getInstance();
        //APP启动
        if ((mParam1 != null && mParam1.equals("PaikeViewList")) && mResults != null && mResults.size() > 0) {
            srl_error.setVisibility(View.GONE);
            if (goToFollow != null) {
                goToFollow.setVisibility(View.GONE);
            }
            LogCat.i(TAG, "开始进入 mResults.size():" + mResults.size());
            for (int i = 0; i < mResults.size(); i++) {
                String path = mResults.get(i);
                File file = new File(path);
                if (file.exists()) {
                    // Splits at the last '/': "/sdcard/DCIM/v.mp4" gives fileName "v.mp4" and path
                    // "/sdcard/DCIM/" with its trailing slash, so path + fileName rebuilds the
                    // full path. A path with no '/' yields one element, which leaves fileName null
                    // and skips the entry.
                    String[] split = path.split("/");
                    String fileName = null;
                    if (split.length > 1) {
                        fileName = split[split.length - 1];
                        path = path.substring(0, path.length() - fileName.length());   //取文件路径
                    } else {
                        path = null;
                    }
                    if (fileName == null) {
                        LogCat.i(TAG, "fileName is Null:");
                        continue;
                    }
                    LogCat.i(TAG, "fileName is:" + fileName + " getAbsolutePath:" + file.getPath() + " path:" + path);
                    final PaikeItem paikeItem = new PaikeItem();
                    // Takes the text between the first and second dots, so "clip.mp4" gives "mp4";
                    // the name must contain a dot, or index 1 is outside the split array and the
                    // access throws.
                    paikeItem.ext = fileName.split("\\.")[1];
                    paikeItem.path = path;
                    // The cover name keeps the part before the first dot: "clip.mp4" becomes
                    // "clip.jpg", which is first looked for in the video's own folder.
                    final String fileNameJPG = fileName.split("\\.")[0] + ".jpg";
                    File jpgFile = new File(path + fileNameJPG);
                    if (!jpgFile.exists()) {
                        // Only when no cover exists is a frame pulled with MediaMetadataRetriever;
                        // release sits in its own try, so a failing release still lets the bitmap
                        // be saved.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(mResults.get(i));
                        Bitmap bitmapFile = mmr.getFrameAtTime();
                        try {
                            mmr.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IOUtil.saveBitmapFile(bitmapFile, fileNameJPG);
                        LogCat.i(TAG, "fileName is:" + fileName + " creat JPG:" + file.getPath() + " path:" + path);

                    }
                    paikeItem.titleimg = fileNameJPG;
                    paikeItem.filename = fileName;
                    paikeItem.ctime = StringUtil.toTimeYMdHm(new Date(System.currentTimeMillis()));
                    paikeItem.locpath = mResults.get(i);
                    // Status 2 makes initConvertViewChildView treat the row as a local upload in
                    // progress.
                    paikeItem.status = 2;
                    paikeItem.fileSize = file.length();
                    LogCat.i(TAG, "saveBitmapFile is: item.titleimg fileLocPath:" + paikeItem.locpath + " file.getTotalSpace():" + file.getTotalSpace() + " len:" + file.length());
                    // 1 * 1024 * 1024 * 1024 is 1,073,741,824 bytes, which still fits in an int;
                    // larger files get a toast and a list reload instead of an upload.
                    if (paikeItem.fileSize > 1 * 1024 * 1024 * 1024) {
                        ToastUtils.showMsg(getContext(), R.string.str_upload_state_filesize);
                        autoLoadData();
                        continue;
                    }
                    // Provisional position only; initConvertViewChildView overwrites it with the
                    // real adapter position whenever the row is bound.
                    paikeItem.position = updateNow.size();
                    ((BaseActivity) getActivity()).showProgressDialog(R.string.nv_toast_creating);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            paikeItem.md5 = AppUtils.getFileMD5(new File(paikeItem.locpath));
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = new MsgObj(paikeItem);
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        } else {
            // Any other mode, or a null or empty path list, simply loads the list from the server.
            autoLoadData();
        }
    }

    /**
     * 实现刷新（更新子View）
     */
    @Override
    public void changeItemHolder(ViewHolder_Base holder_base, int position, List<Object> payloads) {
        // Partial-bind path for payload notifications: it reads the first payload, so it needs at
        // least one. Only the payload "2" switches the status text to red "uploading". The "1"
        // sent by handler case 1 leaves the row as it is here.
        Object item = getItemData(position);
        if (item != null) {
            PaikeItem paikeItem = (PaikeItem) item;
            ViewHolder_Video_Small holder_base1 = (ViewHolder_Video_Small) holder_base;
            if (payloads.get(0).equals("2")) {
                holder_base1.tvStatus.setTextColor(getResources().getColor(R.color.default_red_color));
                holder_base1.tvStatus.setText(R.string.str_upload_state_uploading);
            }
        }
    }

    /**
     * Full bind: fetches the PaikeItem for the position and hands it to initConvertViewChildView.
     */
    @Override
    protected void initItemHolder(ViewHolder_Base holder_base, int position, int viewType) {
        Object item = getItemData(position);
        initConvertViewChildView(holder_base, item, position);
    }

    /**
     * Reads back the arguments written by newInstance; initView depends on mParam1 and mResults
     * being set here, and mResults becomes null if the argument is missing, which initView checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mResults = getArguments().getStringArrayList("selector_results");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registers for PaiKeEvent before the view is built. The isRegistered guard avoids EventBus
     * rejecting a second registration when the view is recreated. onDestroyView unregisters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogCat.i(TAG, "onCreate mParam1=" + mParam1);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Asks the server to delete the video by id and type. Only a response that parses with errcode
     * 0 posts message 2, which removes the row locally. Any other reply or a network failure
     * leaves the row in place, with just a log or stack trace. The token is masked in the logged
     * parameters.
     */
    public void delete(final PaikeItem item) {
        LogCat.i(TAG, "delete videoId:" + item.id);
        RequestParams params = new RequestParams();
        params.put("token", NanDuApplication.application.getUserToken());
        params.put("videoId", item.id);
        params.put("type", item.type);
        LogCat.i(TAG, "params = " + params.toString().replaceAll("token=[^&]*", "token=***"));
        NanduClient.post("https://video-api.example/app.php?m=Procamera&a=doDelete", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    LogCat.i(TAG, "delete onSuccess:" + result);
                    if (result != null && result.length() > 0) {
                        RespCreatVideoBean bean = RespCreatVideoBean.getBean(result);
                        RequestFilterClass.filterRespLoginState(getActivity(), bean);
                        if (bean != null && bean.errcode == 0) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = new MsgObj(item);
                            mHandler.sendMessage(msg);
                            LogCat.i(TAG, "delete onSuccess:");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. It overrides dispatchMessage and so handles each message directly. Codes: 0
     * create, 1 progress, 2 delete, 3 upload finished, 4 rebind one row, 5 failure log. Every case
     * reads item, so senders must attach a MsgObj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            MsgObj msgObj = (MsgObj) msg.obj;
            PaikeItem item = null;
            if (msgObj != null) {
                item = msgObj.item;
            }
            LogCat.i(TAG, "dispatchMessage: what:" + msg.what);
            switch (msg.what) {
                case 0:   //创建
                    uploadCreat(item);
                    break;

                case 1://刷新进度
                    // Throttle: a progress message within 100 ms of the last accepted one is
                    // dropped, and because lastRefreshTime is static the window is shared by all
                    // rows.
                    if (System.currentTimeMillis() - lastRefreshTime > 100) {//刷新UI的时间间隔必须大于100毫秒
                        lastRefreshTime = System.currentTimeMillis();
                        int count = 0 + item.progress;
                        int temProgress = (int) (1.0f * count / 100f * 100f);
                        if (temProgress > item.progress) {//进度有改变
                            item.progress = temProgress;
                            if (temProgress % 10 == 0) {
                                LogCat.i(TAG, item.position + " progress:" + item.progress + " count:" + count + " adapter.getItemCount():" + adapter.getItemCount());
                            }
                            // The stored position can be stale after removals, so the row is
                            // notified only while it is inside the adapter range; payload "1"
                            // routes the update to changeItemHolder.
                            if (item.position < adapter.getItemCount()) {
                                adapter.notifyItemChanged(item.position, "1");
                            }
                        }
                    }
                    break;

                case 2://删除
                    // Drops the deleted video's id from updateNow if it is present; the break ends
                    // the loop after the first removal.
                    for (int j = 0; j < updateNow.size(); j++) {
                        if (updateNow.get(item.id) != null) {
                            updateNow.remove(item.id);
                            break;
                        }
                    }
                    // Removes by the position the item had when last bound, then checks against
                    // the new size. With 5 rows, size drops to 4: positions 0 to 2 (below 3) get
                    // an animated removal plus a range change that renumbers later rows. Positions
                    // 3 and 4 redraw the whole list.
                    if (item.position < homeBean.data.size()) {
                        homeBean.data.remove(item.position);
                        if (item.position < homeBean.data.size() - 1) {
                            LogCat.i(TAG, "ivDelete dispatchMessage:局部刷新" + homeBean.data.size());
                            adapter.notifyItemRemoved(item.position);
                            adapter.notifyItemRangeChanged(item.position, homeBean.data.size());
                        } else {
                            LogCat.i(TAG, "ivDelete dispatchMessage:全部刷新" + homeBean.data.size());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Once the list is empty, setFollow shows the prompt that leads to recording
                    // or login.
                    if (homeBean == null || homeBean.errcode != 0 || homeBean.data == null || homeBean.data.size() == 0) {
                        setFollow();
                    }
                    LogCat.i(TAG, "ivDelete dispatchMessage:" + item.position + ":" + item.filename);
                    break;

                case 3://上传完成
                    // Upload finished: the item becomes status 0, its id leaves updateNow, and
                    // isRefresh plus autoLoadData reload the list so the server's state replaces
                    // the local one.
                    LogCat.i(TAG, "上传完 filename:" + item.filename + " msgObj.fileName:" + msgObj.fileName + " msgPosName:" + item.msgPosName);
                    try {
                        item.status = 0;
                        if (updateNow != null) {
                            for (int j = 0; j < updateNow.size(); j++) {
                                if (updateNow.get(item.id) != null) {
                                    updateNow.remove(item.id);
                                    break;
                                }
                            }
                        }
                        isRefresh = true;
                        autoLoadData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4://更新
                    LogCat.i(TAG, "更新 position:" + item.position);
                    // Full rebind of one row, without a payload, so initItemHolder runs again for
                    // it.
                    adapter.notifyItemChanged(item.position);
                    break;

                case 5://上传失败
                    // Failure is only logged; the row's error state is set elsewhere, in onError
                    // and refreshViewHolder.
                    LogCat.i(TAG, "上传失败，请重试 position:" + item.position);
                    break;
            }
        }
    };


    /**
     * Passes the item's fields as extras to PaiKeUploadActivity; it is reached from the submit
     * button for status 0 and the resubmit button for status 1, and the position sent is the one
     * from the last bind.
     */
    private void startUploadActivity(PaikeItem paikeItem) {
        currentItem = paikeItem;
        Intent intent = new Intent(context, PaiKeUploadActivity.class);
        intent.putExtra("VIDEO_LOCATION", paikeItem.location);
        intent.putExtra("VIDEO_TITLEIMG", paikeItem.titleimg);
        intent.putExtra("VIDEO_FILENAME", paikeItem.filename);
        intent.putExtra("VIDEO_LOCPATH", paikeItem.locpath);
        intent.putExtra("VIDEO_POSITION", paikeItem.position);
        intent.putExtra("VIDEO_TITLE", paikeItem.title);
        intent.putExtra("VIDEO_MSG", paikeItem.summary);
        intent.putExtra("VIDEO_MOB", paikeItem.mobile);
        intent.putExtra("VIDEO_FILEPATH", paikeItem.video_url);
        intent.putExtra("VIDEO_ID", paikeItem.id);
        startActivity(intent);
    }


    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventMainThread(PaiKeEvent event) {
        LogCat.i(TAG, "onEventMainThread");
        if (event.type == PaiKeEvent.UPDATE_TYPE) {
            LogCat.i(TAG, "onEventMainThread UPDATE_TYPE");
            isFirstEntry = true;
            autoLoadData();
        }
    }

    @Override
    protected boolean loadMoreContainViewEnable() {
        // The load-more footer is shown only with more than five rows loaded: 6 rows enable it, 5
        // do not, and missing data disables it.
        if (homeBean == null || homeBean.data == null) {
            return false;
        }
        return homeBean.data.size() > 5;
    }

    @Override
    protected boolean needSaveData() {
        return false;
    }

    @Override
    protected View generateItemView(ViewGroup parent, int viewType) {
        // Every row inflates item_nd_paike, and the view type is stored on it as a string tag.
        View view = LayoutInflater.from(context).inflate(R.layout.item_nd_paike, parent, false);
        view.setTag(viewType + "");
        return view;
    }

    protected float getIntervalLineHeight() {
        // Gap between rows: 5 dp converted to pixels.
        return DensityUtil.dip2px(5);
    }

    @Override
    protected ViewHolder_Base generateItemHolder(View convertView, int viewType, boolean isFooter) {
        // One holder class serves every row; the footer flag comes from the base class.
        return new ViewHolder_Video_Small(convertView, isFooter);
    }

    /**
     * The adapter position is stored in dataEntity.position for the handler's cases 1, 2 and 4.
     * Holders are recycled, so the start button, progress view and delete button are reset first,
     * and listeners are set again for every binding.
     */
    protected void initConvertViewChildView(ViewHolder_Base holder_base, Object obj, final int position) {
        // The cast assumes every data item is a PaikeItem, which holds because homeBean.data
        // supplies all rows.
        final PaikeItem dataEntity = (PaikeItem) obj;
        final ViewHolder_Video_Small viewHolder_base = (ViewHolder_Video_Small) holder_base;
        // A new rounded background (38 px radius) for each bind. The status 2/3 branch and the
        // status 1 branch put it on tvSubmit, while status 0 uses the btn_base_follow drawable
        // instead.
        GradientDrawable bg_button = new GradientDrawable();
        bg_button.setCornerRadius(38);
        dataEntity.position = position;
        viewHolder_base.ivStart.setVisibility(View.GONE);
        viewHolder_base.circleProgressView.setVisibility(View.GONE);
        viewHolder_base.ivDelete.setVisibility(View.VISIBLE);
        // Status decides the row: 102 is an upload error, 2 and 3 are local upload states, and in
        // the last branch 0, 1, 10 and 11 are server states. In 102, the resume button restarts
        // from the cache with UPLOAD_STATUS_INIT through uploadVideo.
        if (dataEntity.status == 102) {
            viewHolder_base.tvSubmit.setVisibility(View.VISIBLE);
            viewHolder_base.tvStatus.setTextColor(getResources().getColor(R.color.default_red_color));
            viewHolder_base.tvStatus.setText(R.string.str_upload_state_pause);
            viewHolder_base.tvStatus.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
            viewHolder_base.ivStart.setVisibility(View.VISIBLE);
            viewHolder_base.ivStart.setBackgroundResource(R.drawable.nv_resume_selector);
            viewHolder_base.ivStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogCat.i(TAG, "重新上传 ivStart:" + dataEntity.md5 + " dataEntity.status:" + dataEntity.status);
                    uploadVideo(dataEntity.md5, dataEntity.id, viewHolder_base, UploadStatus.UPLOAD_STATUS_INIT);
                }
            });
        } else if (dataEntity.status == 2 || dataEntity.status == 3) {
            // Status 2 is set after files are picked and 3 after the server creates the video;
            // either way the cached item holds the local path, MD5 and size needed to resume.
            viewHolder_base.mTv_title.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
            viewHolder_base.tvSubmit.setVisibility(View.VISIBLE);
            viewHolder_base.tvStatus.setTextColor(getResources().getColor(R.color.default_red_color));
            viewHolder_base.tvStatus.setText(R.string.str_upload_state_uploading);
            // Reads the item saved by uploadCreat's onFinish; null means no readable cache file,
            // which ends this branch in the "no video" state.
            Object temp = PaiKeFragment.readObjectFromCache(dataEntity.md5 + TMP);
            if (temp != null) {
                PaikeItem item = (PaikeItem) temp;
                // If the cache has no server id yet, the list item's id is copied in and the list
                // item takes the cached status.
                if (StringUtil.isBlank(item.id)) {
                    item.id = dataEntity.id;
                    dataEntity.status = item.status;
                }
                LogCat.i(TAG, "Creat Thread:" + item.position + " locpath:" + item.locpath + " state:" + item.status);
                viewHolder_base.ivStart.setVisibility(View.VISIBLE);

                // Task lookup by server id. A found task is pointed at this holder, context and
                // listener, because holders are recycled and the task draws progress into the
                // holder it was given.
                UploadTask task = uploadManager.getUploadTask(dataEntity.id);   //通过dataEntity.id获取上传任务
                if (task != null) {
                    task.setViewHolder(viewHolder_base);
                    task.setContext(context);
                    task.setmListener(this);

                    LogCat.i(TAG, "状态： " + dataEntity.id + " task.getUploadStatus():" + task.getUploadStatus());
                    // Maps task state to the row. Completed cancels the task and posts message 3
                    // to reload. Paused shows the resume icon (101). Waiting or uploading shows
                    // the pause icon (2). Error or any other state cancels the task and shows the
                    // error icon (102).
                    if (task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_COMPLETED) {   //上传完成了  给线程管理器中去除这项任务
                        uploadManager.cancel(dataEntity.id);
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = new MsgObj(task.getItem());
                        mHandler.sendMessage(msg);
                    } else if (task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_PAUSE) {   //状态是暂停  更新UI
                        refreshViewHolder(dataEntity, viewHolder_base, 101);
                    } else if (task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_INIT || task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_UPLOADING) {   //状态是等待或者加载中   更新UI
                        refreshViewHolder(dataEntity, viewHolder_base, 2);
                    } else if (task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_ERROR) {   //失败  取消任务并更新UI
                        uploadManager.cancel(dataEntity.id);
                        refreshViewHolder(dataEntity, viewHolder_base, 102);
                    } else {   //其它状态  取消任务并更新UI
                        LogCat.i(TAG, "状态： 其它 :" + dataEntity.id + " task.getUploadStatus():" + task.getUploadStatus());
                        uploadManager.cancel(dataEntity.id);
                        refreshViewHolder(dataEntity, viewHolder_base, 102);
                    }
                } else {
                    // No task: status 2 shows uploading and immediately sends an MD5 check with
                    // state 0, so each such bind starts a request; status 3 waits for a tap on the
                    // re-upload icon; other statuses show the error state.
                    LogCat.i(TAG, "等待重新上传:" + dataEntity.id);
                    if (dataEntity.status == 2) {
                        refreshViewHolder(dataEntity, viewHolder_base, 2);
                        uploadMd5(item, viewHolder_base, 0);
                    } else if (dataEntity.status == 3) {
                        refreshViewHolder(dataEntity, viewHolder_base, 3);
                    } else {
                        refreshViewHolder(dataEntity, viewHolder_base, 102);
                    }
                }
                // The click looks up the task again instead of using the one from bind time, since
                // it may have been added, paused, cancelled or finished since then; the button's
                // action follows the task's current status.
                viewHolder_base.ivStart.setOnClickListener(new View.OnClickListener() {   //根据任务状态去操作相关
                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        UploadTask task = uploadManager.getUploadTask(dataEntity.id);
                        if (task != null) {
                            if (task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_COMPLETED) {
                                LogCat.i(TAG, "上传成功 ivStart:" + dataEntity.id);
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = new MsgObj(task.getItem());
                                mHandler.sendMessage(msg);
                            } else if (task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_PAUSE) {
                                LogCat.i(TAG, "恢复上传 ivStart:" + dataEntity.id);
                                uploadManager.resume(dataEntity.id, null);
                                refreshViewHolder(dataEntity, viewHolder_base, 2);
                            } else if (task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_INIT || task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_UPLOADING) {
                                uploadManager.pause(dataEntity.id);
                                refreshViewHolder(dataEntity, viewHolder_base, 101);
                                LogCat.i(TAG, "暂停上传 ivStart:" + dataEntity.id);
                            } else if (task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_ERROR) {
                                // After an error, the list item itself, not the cached one, is
                                // sent through the MD5 check, which decides whether to upload
                                // again or mark the video complete.
                                LogCat.i(TAG, "上传 出错 ivStart:" + dataEntity.id);
                                refreshViewHolder(dataEntity, viewHolder_base, 2);
                                uploadMd5(dataEntity, viewHolder_base, 0);
                            } else {
                                LogCat.i(TAG, "其它 ivStart:" + dataEntity.id);
                            }
                        } else {
                            // No task for this id: the cached item is loaded again; with a cache
                            // the upload restarts from the MD5 check, without one the row shows
                            // "no video".
                            LogCat.i(TAG, "开始上传 ivStart:" + dataEntity.md5);
                            Object temp = PaiKeFragment.readObjectFromCache(dataEntity.md5 + TMP);
                            if (temp != null) {
                                PaikeItem item = (PaikeItem) temp;
                                if (StringUtil.isBlank(item.id)) {
                                    item.id = dataEntity.id;
                                }
                                refreshViewHolder(dataEntity, viewHolder_base, 2);
                                uploadMd5(item, viewHolder_base, 0);
                            } else {
                                refreshViewHolder(dataEntity, viewHolder_base, -1);
                            }
                        }
                    }
                });
            } else {
                // No cache file at bind time, so there is nothing local to upload and the start
                // button is hidden.
                refreshViewHolder(dataEntity, viewHolder_base, -1);
            }
            // While uploading, the submit button is tinted and made unclickable; submitting is
            // offered only in the status 0 and status 1 branches.
            viewHolder_base.tvSubmit.setTextColor(getResources().getColor(R.color.default_item_title_color));
            bg_button.setColor(getResources().getColor(R.color.default_red_color_tint));
            viewHolder_base.tvSubmit.setBackground(bg_button);
            viewHolder_base.tvSubmit.setClickable(false);
            viewHolder_base.tvSubmit.setText("提交");
        } else {
            // Server states: 0 means uploaded and waiting to be submitted, 1 means waiting for
            // review, 10 means not adopted and 11 means adopted. Other values only get the title
            // colour.
            viewHolder_base.mTv_title.setTextColor(getResources().getColor(R.color.base_item_title_color));
            if (dataEntity.status == 0) {
                viewHolder_base.tvSubmit.setTextColor(getResources().getColor(R.color.default_item_title_color));
                viewHolder_base.tvSubmit.setVisibility(View.VISIBLE);
                viewHolder_base.tvStatus.setText("已上传,等待提交");
                bg_button.setColor(getResources().getColor(R.color.default_red_color));
                viewHolder_base.tvSubmit.setBackgroundResource(R.drawable.btn_base_follow);
                viewHolder_base.tvStatus.setTextColor(getResources().getColor(R.color.default_red_color));
                viewHolder_base.tvSubmit.setText("提交");
                // Opens the submit form with this item's details; the same form is used for
                // resubmitting in status 1.
                viewHolder_base.tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogCat.i(TAG, "tvSubmitB:" + dataEntity.video_url);
                        startUploadActivity(dataEntity);
                    }
                });
            } else if (dataEntity.status == 1) {
                viewHolder_base.tvSubmit.setVisibility(View.VISIBLE);
                viewHolder_base.tvSubmit.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
                bg_button.setStroke(1, getResources().getColor(R.color.default_grey_color));
                viewHolder_base.tvSubmit.setBackground(bg_button);
                viewHolder_base.tvStatus.setText("已上传，等待审核");
                viewHolder_base.tvStatus.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
                viewHolder_base.tvSubmit.setText("重新提交");
                viewHolder_base.tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogCat.i(TAG, "tvSubmitC:" + dataEntity.video_url);
                        startUploadActivity(dataEntity);
                    }
                });
            } else if (dataEntity.status == 10) {
                viewHolder_base.tvStatus.setText("未采纳");
                // ARGB colours: 0xffffff00 is opaque yellow, and 0xff00ff00 below is opaque green;
                // rows in these final states hide both submit and delete.
                viewHolder_base.tvStatus.setTextColor(0xffffff00);
                viewHolder_base.tvSubmit.setVisibility(View.GONE);
                viewHolder_base.ivDelete.setVisibility(View.GONE);
            } else if (dataEntity.status == 11) {
                viewHolder_base.tvStatus.setText("已采纳");
                viewHolder_base.tvStatus.setTextColor(0xff00ff00);
                viewHolder_base.tvSubmit.setVisibility(View.GONE);
                viewHolder_base.ivDelete.setVisibility(View.GONE);
            }
        }
        // Delete asks for confirmation first; on confirm it cancels any upload task for the id
        // before sending the server delete request. The listener is set on every bind, including
        // statuses 10 and 11 where the button is hidden.
        viewHolder_base.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCat.i(TAG, "ivDelete dataEntity.status:" + dataEntity.id + " " + dataEntity.status);
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                        R.style.AlertDialogCustom))
                        .setMessage("是否确定删除视频？")
                        .setPositiveButton("删除",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        uploadManager.cancel(dataEntity.id);
                                        delete(dataEntity);
                                    }
                                })
                        .setNegativeButton("取消", null)
                        .create().show();
            }
        });
        // The server cover URL is used when present, otherwise the local JPG at path + titleimg;
        // the image is centre-cropped with 2 dp rounded corners.
        Glide.with(this)
                .load(
                        StringUtil.isBlank(dataEntity.cover) ? IOUtil.getBitmapFile(dataEntity.path + dataEntity.titleimg) : dataEntity.cover
                ).apply(GlideReques.blurImgOptions)
                .transform(new CenterCrop(), new RoundedCornersTransformation(DensityUtil.dip2px(2), 0))
                .into(viewHolder_base.mTv_content_pic);
        // Falls back to the file name when the server gave no title.
        viewHolder_base.mTv_title.setText(StringUtil.isBlank(dataEntity.title) ? dataEntity.filename : dataEntity.title);
        viewHolder_base.mTv_time.setText(dataEntity.ctime);
    }

    /**
     * Sets the status text, the ivStart icon and a tag for one UI state code: -1 no video (button
     * hidden), 102 error, 0 and 101 paused, 2 uploading, 3 re-upload. It touches only the holder,
     * which is why uploadVideo can pass a null item. An unknown code changes nothing.
     */
    private void refreshViewHolder(PaikeItem item, ViewHolder_Video_Small viewHolder_base, int index) {
        switch (index) {
            case -1:   //没有视频文件
                viewHolder_base.tvStatus.setText(R.string.str_upload_state_novideo);
                viewHolder_base.ivStart.setVisibility(View.GONE);
                break;
            case 102:    //错误更UI/状态
                viewHolder_base.tvStatus.setText(R.string.str_upload_state_error);
                viewHolder_base.ivStart.setBackgroundResource(R.drawable.nv_resume_selector);
                viewHolder_base.ivStart.setTag("REUPLOAD");
                break;
            case 0:
                viewHolder_base.tvStatus.setText(R.string.str_upload_state_pause);
                viewHolder_base.ivStart.setBackgroundResource(R.drawable.nv_play_selector);
                viewHolder_base.ivStart.setTag("REUPLOAD");
                break;
            case 2:   //上传中
                viewHolder_base.tvStatus.setText(R.string.str_upload_state_uploading);
                viewHolder_base.ivStart.setBackgroundResource(R.drawable.nv_pause_selector);
                viewHolder_base.ivStart.setTag("PAUSE");
                break;
            case 3:
                viewHolder_base.tvStatus.setText(R.string.str_upload_state_reupload);
                viewHolder_base.ivStart.setBackgroundResource(R.drawable.nv_play_selector);
                viewHolder_base.ivStart.setTag("REUPLOAD");
                break;
            case 101:   //PAUSE
                viewHolder_base.tvStatus.setText(R.string.str_upload_state_pause);
                viewHolder_base.ivStart.setBackgroundResource(R.drawable.nv_play_selector);
                viewHolder_base.ivStart.setTag("RESUME");
                break;
        }
    }

    /**
     * 重新上传(先提交MD5)
     */
    private void uploadVideo(String md5, String id, ViewHolder_Video_Small viewHolder_base, int uploadStatus) {
        // Loads the cached item by MD5, fills a missing server id from the caller, and shows
        // uploading. uploadStatus is passed to uploadMd5, which hands it to update when the server
        // still needs the file. Without a cache the row shows "no video".
        Object temp = PaiKeFragment.readObjectFromCache(md5 + TMP);
        if (temp != null) {
            PaikeItem item = (PaikeItem) temp;
            if (StringUtil.isBlank(item.id)) {
                item.id = id;
            }
            LogCat.i(TAG, "Creat Thread:" + item.position + " locpath" + item.locpath);
            refreshViewHolder(item, viewHolder_base, 2);
            uploadMd5(item, viewHolder_base, uploadStatus);
        } else {
            refreshViewHolder(null, viewHolder_base, -1);
        }
    }

    @Override
    protected Object getItemData(int position) {
        // Returns null while nothing is loaded; otherwise position must be below
        // getContentCount(), or the list lookup throws.
        if (homeBean == null || homeBean.data == null) {
            return null;
        }
        return homeBean.data.get(position);
    }

    @Override
    protected int getListViewItemViewType(int position) {
        // A single constant type for every row.
        return Type_VIDEO_UPLOAD;
    }

    @Override
    protected int getContentCount() {
        // Row count for the base adapter, 0 until a response with data has been stored in
        // homeBean.
        if (homeBean == null || homeBean.data == null) {
            return 0;
        }
        return homeBean.data.size();
    }

    @Override
    protected String getRefreshUrl() {
        // Refresh always asks for the first page.
        return "https://video-api.example/app.php?m=Procamera&a=getList";
    }

    @Override
    protected FormBody.Builder getRefreshParams(FormBody.Builder fb) {
        // First page of 20 rows, tied to the signed-in user's token.
        fb.add("token", getNanduApplication().getUserToken());
        fb.add("page", "1");
        fb.add("row", String.valueOf(20));
        return fb;
    }

    @Override
    protected FormBody.Builder getLoadMoreParams(FormBody.Builder fb) {
        fb.add("token", getNanduApplication().getUserToken());
        // Pre-increment, so the first load-more asks for page 2; loadInternetData sets page back
        // to 1 on each refresh.
        fb.add("page", String.valueOf(++page));
        fb.add("row", String.valueOf(20));
        return fb;
    }

    @Override
    protected ContentBean getRefreshBean(byte[] responseBody) {
        // Decodes the body as UTF-8 and parses it into a PaikeBean; any decode or parse error
        // returns null, which onRefreshComplete treats as an empty list.
        String content;
        try {
            content = new String(responseBody, "utf-8");
            LogCat.i(TAG, "getRefreshBean content:" + content);
            return PaikeBean.getBean(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the empty-list prompt and wires its button. Logged-in users with isProcamera() == 1 go
     * to recording, other logged-in users go to registration, and guests go to login. The error
     * view is hidden at the same time.
     */
    private void setFollow() {
        LogCat.i(TAG, "setFollow:");
        srl_error.setVisibility(View.GONE);
        if (goToFollow != null) {
            goToFollow.setVisibility(View.VISIBLE);
        }
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNanduApplication().isLogined()) {
                    if (getNanduApplication().isProcamera() == 1) {
                        AppUtils.startVideoRecordActivity(getActivity());
                    } else {
                        AppUtils.startRegisterPaiKe(getActivity(), 0);
                    }
                } else {
                    AppUtils.startLogin(getActivity(), 0, false);
                }
            }
        });
    }

    @Override
    protected void onRefreshComplete(ContentBean contentBean, boolean notifyDataSetChanged) {
        try {
            LogCat.i(TAG, "onRefreshComplete:" + notifyDataSetChanged);
            // homeBean is replaced before the base class renders, because getItemData and
            // getContentCount read it; a null, failed or empty result shows the prompt instead of
            // rows.
            homeBean = (PaikeBean) contentBean;
            if (homeBean == null || homeBean.errcode != 0 || homeBean.data == null || homeBean.data.size() == 0) {
                setFollow();
            } else {
                goToFollow.setVisibility(View.GONE);
            }
            super.onRefreshComplete(contentBean, notifyDataSetChanged);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean contentBean, int size) {
        LogCat.i(TAG, "onDataLoadMoreCompleteSuccess  ");
        PaikeBean paikeBean = (PaikeBean) contentBean;
        if (paikeBean.data != null && paikeBean.data.size() > 0) {
            synchronized (this) {
                int positionStart = homeBean.data.size();
                homeBean.data.addAll(paikeBean.data);
                notifyDataSetChanged(positionStart, paikeBean.data.size());
            }
            return true;
        }
        return false;
    }

    @Override
    protected void loadInternetData() {
        // Each full reload restarts paging from page 1.
        page = 1;
        super.loadInternetData();
    }

    /**
     * Current load-more page; getLoadMoreParams advances it and loadInternetData resets it.
     */
    protected int page = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogCat.i(TAG, "onActivityResult requestCode=:" + requestCode + " resultCode:" + resultCode);
        if (requestCode == 28) {
            if (data == null) {
                return;
            }
            mResults = data.getStringArrayListExtra("selector_results");
            LogCat.i(TAG, "onActivityResult mResults=:" + mResults);
            srl_error.setVisibility(View.GONE);
            if (goToFollow != null) {
                goToFollow.setVisibility(View.GONE);
            }
            //录制完成及相册选择完成
            String uuid = "A_" + UUID.randomUUID().toString().replaceAll("-", "");
            for (int i = 0; i < mResults.size(); i++) {
                String fileName = null;
                String path = mResults.get(i);
                String[] split = path.split("/");
                if (split.length > 1) {
                    fileName = split[split.length - 1];
                }
                if (fileName == null) {
                    LogCat.i(TAG, "fileName is Null:");
                    continue;
                }
                LogCat.i(TAG, "old fileName is:" + fileName + " new:" + uuid);
                // Same extension rule as initView: the text after the first dot, so the name must
                // contain a dot.
                String ext = fileName.split("\\.")[1];
                PaikeItem item = new PaikeItem();
                item.filename = uuid + "_" + i + "." + ext;
                item.ctime = StringUtil.toTimeYMdHm(new Date(System.currentTimeMillis()));
                item.locpath = mResults.get(i);
                item.status = 3;
                LogCat.i(TAG, "saveBitmapFile is: item.titleimg fileLocPath:" + item.locpath);
            }
        }
    }

    @Override
    public void onResume() {
        // The handler's adapter reference is refreshed on every resume, so it follows the base
        // class adapter.
        super.onResume();
        LogCat.i(TAG, "onResume getItemCount:" + normalRecyclerAdapter.getItemCount());
        adapter = normalRecyclerAdapter;
    }

    /**
     * 提交MD5校验，未上传则开始分片上传
     */
    public void uploadMd5(final PaikeItem item, final ViewHolder_Video_Small viewHolder, final int state) {
        // Sends md5Check with name, hash, id, extension and size, and does nothing at all if the
        // application is null. uploadStatus 0 means the server lacks the file: the item goes into
        // updateNow and update starts or reattaches the chunk task with the given state.
        // uploadStatus 1 means it is already stored: the cache file is deleted and message 3
        // reloads the list. An unparsable reply shows the error state, and a network failure only
        // prints the trace.
        RequestParams params = new RequestParams();
        if (NanDuApplication.application != null) {
            params.put("token", NanDuApplication.application.getUserToken());
            LogCat.i(TAG, "uploadMd5 :" + item.filename);
            params.put("action", "md5Check");
            params.put("name", item.filename);
            params.put("md5", item.md5);
            params.put("type", "video/mp4");
            params.put("videoId", item.id);
            // Extension is taken from the file name, so item.filename must contain a dot.
            params.put("extension", item.filename.split("\\.")[1]);
            params.put("size", item.fileSize);
            LogCat.i(TAG, "uploadMd5 params = " + params.toString().replaceAll("token=[^&]*", "token=***"));
            NanduClient.post("https://video-api.example/app.php?m=Procamera&a=doUpload", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody, "utf-8");
                        LogCat.i(TAG, "uploadMd5 onSuccess:" + result);
                        if (result != null && result.length() > 0) {
                            RespCreatVideoBean bean = RespCreatVideoBean.getBean(result);
                            if (bean == null) {
                                refreshViewHolder(item, viewHolder, 102);
                                return;
                            }
                            RequestFilterClass.filterRespLoginState(getActivity(), bean);
                            if (bean.uploadStatus == 0) {
                                updateNow.put(item.id, item);
                                update(item, viewHolder, state);
                            } else if (bean.uploadStatus == 1) {
                                IOUtil.deleteFile(Constants.UPLOAD_CACHE_PATH + item.md5 + TMP);
                                LogCat.i(TAG, "uploadSuccess deleteFile:" + Constants.UPLOAD_CACHE_PATH + item.md5 + TMP);
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = new MsgObj(item);
                                mHandler.sendMessage(msg);
                                ToastUtils.showMsg(getNanduApplication(), "上传完成..");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    error.printStackTrace();
                }
            });
        }
    }

    /*
     * 创建视频资源
     */
    public void uploadCreat(final PaikeItem item) {
        // Registers a new video with name, MD5, extension, size and cover file name, sending the
        // cover JPG as the "file" part; it does nothing if the application is null.
        RequestParams params = new RequestParams();
        if (NanDuApplication.application != null) {
            params.put("token", NanDuApplication.application.getLoginToken());
            params.put("name", item.filename);   //FILENAME
            params.put("md5", item.md5);
            params.put("type", item.ext);   // 文件类型
            params.put("size", item.fileSize);
            params.put("cover", item.titleimg);
            // If the cover is not at path + titleimg, a frame is pulled again and saved, and the
            // path that saveBitmapFile returns is uploaded instead.
            File file = new File(item.path + item.titleimg);
            if (file.exists()) {
                LogCat.i(TAG, "exits:" + file.getAbsolutePath());
            } else {
                LogCat.i(TAG, "no exits:" + item.path + item.titleimg);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(item.locpath);
                Bitmap bitmapFile = mmr.getFrameAtTime();
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String fileNameJPG = item.titleimg;
                String path = IOUtil.saveBitmapFile(bitmapFile, fileNameJPG);
                file = new File(path);
                LogCat.i(TAG, "no exits:" + item.path + item.titleimg + " newFile:" + path + " size:" + file.length());
            }
            try {
                // A missing cover file at this point only prints the trace, and the request is
                // still sent without the "file" part.
                params.put("file", file);   //视频封面图
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            LogCat.i(TAG, "uploadCreat params = " + params.toString().replaceAll("token=[^&]*", "token=***"));
            NanduClient.post("https://video-api.example/app.php?m=Procamera&a=doCreate", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody, "utf-8");
                        LogCat.i(TAG, "uploadCreat onSuccess:" + result);
                        if (result != null && result.length() > 0) {
                            RespCreatVideoBean bean = RespCreatVideoBean.getBean(result);
                            if (bean == null) {
                                return;
                            }
                            RequestFilterClass.filterRespLoginState(getActivity(), bean);
                            // On errcode 0 the server's videoId becomes item.id and the item moves
                            // to status 3 and into updateNow under that id; otherwise the server's
                            // message is shown and the item keeps its status.
                            if (bean.errcode == 0) {
                                item.id = bean.videoId;
                                item.status = 3;
                                updateNow.put(bean.videoId, item);
                            } else {
                                ToastUtils.showMsg(context, bean.errmsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    try {
                        LogCat.i(TAG, "uploadCreat onFailure:" + headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed request marks the item 102, so the copy cached in onFinish records
                    // the error state for the next bind.
                    item.status = 102;
                    error.printStackTrace();
                }

                @Override
                public void onFinish() {//在onSuccess或onFailure之后被调用
                    // Runs after onSuccess or onFailure, so the cache write sees the id and status
                    // they set. If the activity is finishing, all of it is skipped, including
                    // closing the dialog. Otherwise the dialog opened in initView closes, the item
                    // is saved under md5 + TMP for later binds to resume from, and the list
                    // reloads.
                    if (context.isFinishing()) {
                        return;
                    }
                    ((BaseActivity) context).closeProgressDialog();
                    saveObject2Cache(item, item.md5 + TMP);
                    autoLoadData();
                    super.onFinish();
                }
            }, 1000 * 30);
        } else {
            LogCat.i(TAG, "uploadCreat err:" + item.filename);
        }
    }

    /*
     * 重新上传
     */
    private void update(PaikeItem item, ViewHolder_Video_Small viewHolder,
                        int uploadStatus) {
        // Chunk count in 1 MiB pieces, rounded up: 2,621,440 bytes is 2 with remainder 524,288,
        // giving 3 chunks, while exactly 2,097,152 bytes gives 2. An existing task for item.id is
        // pointed at the new holder, status and listener. Otherwise a new task starting at chunk 0
        // is built and added to the manager.
        File file = new File(item.locpath);
        // 按1M分片
        int chuncks = file.length() % 1048576 == 0
                ? (int) file.length() / 1048576
                : (int) file.length() / 1048576 + 1;
        UploadTask task = uploadManager.getUploadTask(item.id);
        if (task != null) {
            task.setViewHolder(viewHolder);
            task.setUploadStatus(uploadStatus);
            task.setContext(context);
            task.setmListener(this);
            LogCat.i(TAG, "update 已有任务，更新viewHolder id:" + item.id + " chuncks:" + chuncks);
        } else {
            LogCat.i(TAG, "update 创建新的UploadTask item.id:" + item.id + " chuncks:" + chuncks);
            task = new UploadTask.Builder(context).setPaikeItem(item)
                    .setId(item.id).setViewHolder(viewHolder)
                    .setUrl("https://video-api.example/app.php?m=Procamera&a=doUpload")
                    .setChuncks(chuncks).setChunck(0)
                    .setFileName(item.filename).setListener(this).build();
            uploadManager.addUploadTask(task);
        }
    }

    /*
     * 文件全部上传成功	/app.php?m=Procamera&a=doUpload
     */
    public void uploadSuccess(final UploadTask uploadTask) {
        // Asks the server to merge the uploaded chunks (action chunksMerge), sending the task's
        // chunk count. Only a reply with uploadStatus 1 and errcode 0 deletes the cache file,
        // posts message 3 and toasts completion. Any other reply, or a failure, leaves the row as
        // it is.
        RequestParams params = new RequestParams();
        if (NanDuApplication.application != null) {
            params.put("token", NanDuApplication.application.getLoginToken());
            params.put("videoId", uploadTask.getItem().id);
            params.put("name", uploadTask.getItem().filename);
            params.put("md5", uploadTask.getItem().md5);
            params.put("type", "video/mp4");
            params.put("extension", uploadTask.getItem().ext);   // 文件类型
            params.put("size", uploadTask.getItem().fileSize);
            params.put("action", "chunksMerge");
            params.put("chunks", "" + uploadTask.getChuncks());
            LogCat.i(TAG, "uploadSuccess params = " + params.toString().replaceAll("token=[^&]*", "token=***"));
            NanduClient.post("https://video-api.example/app.php?m=Procamera&a=doUpload", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody, "utf-8");
                        LogCat.i(TAG, "uploadSuccess onSuccess:" + result);
                        if (result != null && result.length() > 0) {
                            RespCreatVideoBean bean = RespCreatVideoBean.getBean(result);
                            RequestFilterClass.filterRespLoginState(getActivity(), bean);
                            if (bean != null && bean.uploadStatus == 1 && bean.errcode == 0) {
                                IOUtil.deleteFile(Constants.UPLOAD_CACHE_PATH + uploadTask.getItem().md5 + TMP);
                                LogCat.i(TAG, "uploadSuccess deleteFile:" + Constants.UPLOAD_CACHE_PATH + uploadTask.getItem().md5 + TMP);
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = new MsgObj(uploadTask.getItem());
                                mHandler.sendMessage(msg);
                                ToastUtils.showMsg(getNanduApplication(), "上传完成..");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    error.printStackTrace();
                }

                @Override
                public void onFinish() {//在onSuccess或onFailure之后被调用
                    // Skips the base onFinish when the activity is finishing; unlike uploadCreat,
                    // nothing else is done here.
                    if (context.isFinishing()) {
                        return;
                    }
                    super.onFinish();
                }
            });
        } else {
            LogCat.i(TAG, "uploadCreat err:" + uploadTask.getItem().filename);
        }
    }

    @Override
    public void onUploading(UploadTask uploadTask,
                            ViewHolder_Video_Small viewHolde, String percent, int chunk) {
        // Called with a string percentage that is parsed as an int, so it must be whole digits
        // such as "45"; a value like "45.5" makes Integer.parseInt throw.
        viewHolde.tvStatus.setText(R.string.str_upload_state_uploading);
        viewHolde.circleProgressView.setVisibility(View.VISIBLE);
        viewHolde.circleProgressView.setProgress(Integer.parseInt(percent));
    }

    @Override
    public void onUploadSuccess(UploadTask uploadTask,
                                ViewHolder_Video_Small viewHolder, File source) {
        LogCat.i(TAG, "onUploadSuccess:" + uploadTask.getId() + " chunck:" + uploadTask.getChuncks());
        // Called once the task reports that its chunks are sent; the merge request in
        // uploadSuccess then finishes the upload.
        uploadSuccess(uploadTask);
    }

    @Override
    public void onError(UploadTask uploadTask,
                        ViewHolder_Video_Small viewHolder, int code, int chunck) {
        // Cancels the task for the item's id, then shows the error state and a toast with the
        // failure code; the next bind of the row handles the retry.
        uploadManager.cancel(uploadTask.getItem().id);
        refreshViewHolder(uploadTask.getItem(), viewHolder, 102);
        String msg = "上传失败,请重新上传：" + code;
        ToastUtils.showMsg(getNanduApplication(), msg);
    }

    @Override
    public void onPause(UploadTask uploadTask,
                        ViewHolder_Video_Small viewHolder) {
        // Marks the row paused and shows a toast; the icon is switched by refreshViewHolder at the
        // point where pause was requested.
        viewHolder.tvStatus.setText("暂停上传");
        ToastUtils.showMsg(getNanduApplication(), "上传暂停..");
    }

    /**
     * Java-serializes obj into UPLOAD_CACHE_PATH + name, replacing any earlier file. Nothing is
     * written for a null object, a null or empty name, or a cache folder that cannot be created.
     * Write errors, including an object that is not Serializable, are only printed, and the stream
     * is closed in finally.
     */
    public static void saveObject2Cache(Object obj, String name) {
        LogCat.i(TAG, "saveObject2Cache:" + Constants.UPLOAD_CACHE_PATH + name);
        if (obj == null || name == null || name.length() <= 0) {
            return;
        }
        if (!IOUtil.createPath(Constants.UPLOAD_CACHE_PATH)) {
            return;
        }
        LogCat.e(TAG, "saveObject2Cache  :" + Constants.UPLOAD_CACHE_PATH + name);
        String objCachePath = Constants.UPLOAD_CACHE_PATH + name;
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(
                    new FileOutputStream(new File(objCachePath)));
            objectOutputStream.writeObject(obj);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads back an object written by saveObject2Cache. It returns null for a null or empty name,
     * a missing file (silently), a corrupt stream or any other read error (logged). Callers cast
     * the result to PaikeItem.
     */
    public static Object readObjectFromCache(String name) {
        LogCat.i(TAG, "readObjectFromCache:" + Constants.UPLOAD_CACHE_PATH + name);
        if (name == null || name.length() <= 0) {
            return null;
        }
        String objCachePath = Constants.UPLOAD_CACHE_PATH + name;
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(new FileInputStream(
                    new File(objCachePath)));
            return objectInputStream.readObject();
        } catch (StreamCorruptedException e) {
            LogCat.e(TAG, "readObjectFromCache Exception: " + e.getMessage());
        } catch (FileNotFoundException e) {
            // 没有缓存文件，返回null
        } catch (Exception e) {
            LogCat.e(TAG, "readObjectFromCache Exception: " + e.getMessage());
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onNetWorkError(String url) {
        LogCat.i(TAG, "onNetWorkError");
        // Clears the loading flags so a later refresh or load-more can start again, and hides the
        // empty-list prompt.
        isLoadMoreData = false;
        isLoading = false;
        if (swipeRefreshView != null) {
            swipeRefreshView.resetNoMoreData();
        }
        if (goToFollow != null)
            goToFollow.setVisibility(View.GONE);

        // If rows are already on screen, the error is not shown; otherwise only a toast appears.
        // The error view stays hidden in both cases.
        if (normalRecyclerAdapter != null && mContentBean != null && normalRecyclerAdapter.getItemCount() != 0) {
            //当前已经在此视图显示的时候,不提示错误信息
            srl_error.setVisibility(View.GONE);
            LogCat.i(TAG, "onNetWorkError srl_error.setVisibility(View.GONE)");
        } else {
            ToastUtils.showMsg(getContext(), R.string.network_error);
            srl_error.setVisibility(View.GONE);
            LogCat.i(TAG, "onNetWorkError srl_error.setVisibility(View.VISIBLE)");
        }
    }

    @Override
    protected String getFragmentKey() {
        // Fixed key handed to the base class for this fragment.
        return "base_fragment_videofragment";
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated by the base class; it must contain gotofollow and follow, which initView
        // looks up.
        return R.layout.fragment_paike;
    }
}
