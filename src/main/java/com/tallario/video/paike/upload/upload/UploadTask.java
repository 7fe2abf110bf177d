/*
 * Uploads one local video in chunks. run, on a manager worker thread, splits the file into
 * blockLength pieces and sends a chunkCheck request for each; a reply of 1 counts the piece as
 * done, and a reply of 0 starts a thread that posts its bytes as multipart form data. noPassCount
 * (pieces left), currentTaskCount (pieces in flight) and position (pieces confirmed) are shared
 * between run and those threads and change under the task's lock. Each status change goes through
 * onCallBack to a main-thread Handler, which calls the listener.
 */
package com.tallario.video.paike.upload.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.constant.Constants;
import com.tallario.video.paike.bean.PaikeItem;
import com.tallario.video.paike.bean.RespCreatVideoBean;
import com.tallario.video.paike.bean.ViewHolder_Video_Small;
import com.tallario.video.paike.upload.OkHttpRequestUtils;
import com.tallario.video.utils.LogCat;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadTask implements Runnable {
    private OkHttpClient mClient;
    private String id; //id,为了确保上传的正常可以设置id，来让任务的id为一个不可重复的字符串
    private String url;
    private String fileName;// 文件名
    private int uploadStatus; //上传状态
    private PaikeItem item;
    private static final int TASK_MAX = 5; //同时上传的最大分块数
    /**
     * Chunk size in bytes, 1048576. It is static and public, so a change applies to every task's
     * next run, to both the chunk count and each chunk's offset.
     */
    public static int blockLength = 1*1024*1024;
    private ViewHolder_Video_Small viewHolder;
    private Context context;
    private int chuncks;
    private int chunck;
    /**
     * Count of chunks confirmed by either reply; getUploadPercent divides it by chuncks.
     */
    private int position;
    /**
     * Chunks sent but not yet confirmed. run waits while this is above TASK_MAX, so at most six
     * are out at once: it still proceeds at 5 and raises the count to 6.
     */
    private int currentTaskCount = 0; //同一时间上传任务数
    /**
     * Chunks still to be confirmed. run sets this to chuncks, and the thread that brings it to
     * zero marks the task COMPLETED.
     */
    public int noPassCount = -1;
    private File file;
    private UploadTaskListener mListener;
    private Builder mBuilder;
    private int errorCode;
    /**
     * Set after the first onError of a run, so several failing chunk threads give one error
     * callback; it is cleared when run starts, while paused, and on completion.
     */
    private boolean isToastErrorMsg = false;

    private UploadTask(Builder builder) {
        mBuilder = builder;
        // Each task gets its own default client here; addUploadTask swaps in the manager's shared
        // one.
        mClient = new OkHttpClient();
        id = mBuilder.id;
        url = mBuilder.url;
        fileName = mBuilder.fileName;
        uploadStatus = mBuilder.uploadStatus;
        item = mBuilder.item;
        viewHolder = mBuilder.viewHolder;
        context = mBuilder.context;
        chuncks = mBuilder.chuncks;
        setmListener(builder.listener);
    }

    public PaikeItem getItem(){
        return item;
    }

    public int getChuncks(){
        return chuncks;
    }
    public final static MediaType MEDIA_TYPE_MULTIPART
            = MediaType.parse("multipart/form-data");

    //    获取文件并分块上传
    @Override
    public void run() {
        try {
            LogCat.i("UploadTask","run fileName:"+item.locpath);
            file = new File(item.locpath);
            // Ceiling division. For example, 2621440 bytes gives 2 full chunks plus 1, so 3. The
            // cast applies after the division, so a file over 2 GB still counts right. An empty
            // file gives 0 chunks, so the loop never runs and no completion is reported.
            if(file.length()%blockLength == 0){
                chuncks = (int) (file.length()/blockLength);
            }else{
                chuncks = (int) (file.length()/blockLength)+1;
            }
            noPassCount = chuncks;
            // Reset so that a task added again after an error starts with no chunks in flight and
            // can report a new error.
            currentTaskCount = 0;
            isToastErrorMsg = false;
            for (int i =0 ;i<chuncks;i++){
                // Checked before each chunk: ERROR from any chunk thread or CANCEL from the
                // manager ends the loop, but requests already sent still finish on their own
                // threads.
                if(uploadStatus == UploadStatus.UPLOAD_STATUS_ERROR || uploadStatus == UploadStatus.UPLOAD_STATUS_CANCEL){
                   // 失败退出
                    break;
                }
                else if(uploadStatus == UploadStatus.UPLOAD_STATUS_PAUSE){ //暂停时
                    // i-- followed by continue retries the same index, so after resume the loop
                    // starts at the chunk it stopped before.
                    i--;
                    isToastErrorMsg = false;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                else if(currentTaskCount>TASK_MAX) {//任务过多时
                    // Over the in-flight limit, the loop waits 200 ms and retries the same index
                    // until a confirmed chunk lowers the count.
                    LogCat.i("UploadTask","\u4efb\u52a1\u8fc7\u591a chunck="+i+" uploadStatus="+uploadStatus+" item.id:"+item.id+" SLEEP\uff1a"+currentTaskCount);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i--;
                    continue;
                }
                else if(uploadStatus == UploadStatus.UPLOAD_STATUS_PAUSE ||uploadStatus == UploadStatus.UPLOAD_STATUS_ERROR
                        ||uploadStatus == UploadStatus.UPLOAD_STATUS_COMPLETED
                        ){

                    // In effect this is reached only for COMPLETED, since PAUSE and ERROR are
                    // caught above; it waits 50 ms and retries the same index.
                    LogCat.i("UploadTask","\u5176\u5b83: chunck="+i+" uploadStatus="+uploadStatus+" item.id:"+item.id+" currentTaskCount:"+currentTaskCount);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i--;
                    continue;
                }
                // Counted before the request goes out, so the limit check on the next pass already
                // sees this chunk.
                synchronized (this) {
                    currentTaskCount++;
                }
                // The offset is i * blockLength. With 1 MB blocks, chunk 2 of a 2.5 MB file starts
                // at 2097152 and holds the last 524288 bytes.
                final byte[] block = FileUtils.getBlock(i * blockLength, file, blockLength);
                final int finalI = i;
                LogCat.i("UploadTask","run: chunck="+finalI+" mBlock.length="+block.length+" chuncks:"+chuncks+" file:"+file+" item.id:"+item.id);
                // Assigned directly, not through setUploadStatus, so no progress message is posted
                // here. Only INIT moves on, so a pause, cancel or error set since the checks above
                // stays.
                synchronized (this) {
                    if (uploadStatus == UploadStatus.UPLOAD_STATUS_INIT) uploadStatus = UploadStatus.UPLOAD_STATUS_UPLOADING;
                }
                // The chunkCheck query names this chunk by index, video id and the item's md5, and
                // sends the chunk's real length, which is shorter for the last one.
                Map<String,String> params = new HashMap<>();
                if(NanDuApplication.application!=null)params.put("token",NanDuApplication.application.getLoginToken());
                params.put("videoId", item.id);
                if(Constants.ANDROID_ID!=null)params.put("deviceid", Constants.ANDROID_ID);
                params.put("action", "chunkCheck");
                params.put("type", "video/mp4");
                params.put("name", fileName);
                params.put("chunkIndex", i+"");
                params.put("md5",item.md5);
                params.put("extension",item.ext);
                params.put("size",block.length+"");
                // The request is asynchronous, so the loop moves on to the next chunk without
                // waiting for a reply, bounded only by currentTaskCount.
                OkHttpRequestUtils.getInstance(context).OkHttpGetStringRequest("https://api.videoapp.example/app.php?m=Procamera&a=doUpload", params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Only the first failure changes the status and posts it, so one onError
                        // call follows.
                        if(uploadStatus != UploadStatus.UPLOAD_STATUS_ERROR){
                            uploadStatus = UploadStatus.UPLOAD_STATUS_ERROR;
                            onCallBack();
                        }
                        e.printStackTrace();
                    }
                    @Override
                    public void onResponse(String response) {
                        LogCat.i("UploadTask","chunkCheck resp:"+response);
                        RespCreatVideoBean resp = RespCreatVideoBean.getBean(response);
                        try {
                            // A reply of 1 confirms the chunk without sending its bytes. This path
                            // posts nothing unless it confirms the last chunk, so skipped chunks
                            // give no progress call.
                            if(resp.uploadStatus == 1){
                                synchronized (UploadTask.this) {
                                    noPassCount--;
                                    currentTaskCount--;
                                    position++;
                                    if(noPassCount == 0){
                                        uploadStatus = UploadStatus.UPLOAD_STATUS_COMPLETED;
                                        onCallBack();
                                    }
                                }
                            }
                            else if (resp.uploadStatus == 0) {

                            // On a reply of 0 the bytes are posted from a new thread, because
                            // execute blocks until the server answers.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LogCat.i("UploadTask","chunkUpload chunck:"+finalI+" length:"+block.length+" fileName:"+fileName+" item.ext:"+item.ext);
                                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                                    RequestBody chunkBody = RequestBody.create(MEDIA_TYPE_MULTIPART, block);
                                    builder.addFormDataPart("file", fileName, chunkBody);
                                    builder.addFormDataPart("name", fileName);
                                    builder.addFormDataPart("chunkIndex", finalI +"");
                                    builder.addFormDataPart("videoId", item.id);
                                    builder.addFormDataPart("type", "video/mp4");
                                    builder.addFormDataPart("md5",item.md5);
                                    builder.addFormDataPart("extension",item.ext);
                                    builder.addFormDataPart("action", "chunkUpload");
                                    if(NanDuApplication.application!=null)builder.addFormDataPart("token",NanDuApplication.application.getLoginToken());
                                    builder.addFormDataPart("size",block.length+"");
                                    // removeHeader followed by addHeader leaves a single
                                    // User-Agent header, the app's own.
                                    Request request = new Request.Builder()
                                            .url("https://api.videoapp.example/app.php?m=Procamera&a=doUpload").removeHeader("User-Agent").addHeader("User-Agent", Constants.userAgent)
                                            .post(builder.build())
                                            .build();
                                    Response response = null;
                                    RespCreatVideoBean bean = null;
                                    try {
                                        response = mClient.newCall(request).execute();
                                        String str = response.body().string();
                                        LogCat.i("UploadTask","chunkUpload Response:" + str);
                                        bean = RespCreatVideoBean.getBean(str);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Success needs an HTTP 2xx response and a body whose
                                    // uploadStatus is 1. Anything else fails the whole task,
                                    // including an exception that leaves response or bean null.
                                    if (response != null && response.isSuccessful() && bean!=null && bean.uploadStatus ==1) {
                                        // Chunk threads finish together, so the counts change
                                        // under one lock and only one of them sees zero.
                                        synchronized (UploadTask.this) {
                                            noPassCount--;
                                            currentTaskCount--;
                                            position++;
                                            if(noPassCount == 0){
                                                uploadStatus = UploadStatus.UPLOAD_STATUS_COMPLETED;
                                            }
                                        }
                                        // Posts whatever status is current, so a chunk confirmed
                                        // mid-file normally gives onUploading with the new
                                        // percent, and the last one gives onUploadSuccess.
                                        onCallBack();
                                    } else {
                                        //上传出错
                                        uploadStatus = UploadStatus.UPLOAD_STATUS_ERROR;
                                        onCallBack();
                                    }
                                }
                            }).start();
                            }

                        } catch (Exception e) {
                            if(uploadStatus != UploadStatus.UPLOAD_STATUS_ERROR){
                                uploadStatus = UploadStatus.UPLOAD_STATUS_ERROR;
                                onCallBack();
                            }
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during setup or the loop, such as a missing item path, fails the task.
            uploadStatus = UploadStatus.UPLOAD_STATUS_ERROR;
            onCallBack();
            e.printStackTrace();
        }
    }

    /**
     * Posts only the status code. The Handler reads viewHolder, position and the other fields when
     * it runs, so it reports their values at that later time.
     */
    private void onCallBack(){
        mHandler.sendEmptyMessage(uploadStatus);
    }

    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread posts.
     * mListener is called without a null check, so it must be set before the first status change.
     * INIT and CANCEL have no case and call nothing.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            LogCat.i("UploadTask","handleMessage code:"+code+" chunck:"+chunck+" noPassCount:"+noPassCount);
            switch (code){
                case UploadStatus.UPLOAD_STATUS_UPLOADING:
                        mListener.onUploading(UploadTask.this,viewHolder,getUploadPercent(),position);
                    break;
                case UploadStatus.UPLOAD_STATUS_ERROR:
                        if(!isToastErrorMsg){
                            mListener.onError(UploadTask.this,viewHolder,errorCode,position);
                            isToastErrorMsg =true;
                        }
                    break;
                case UploadStatus.UPLOAD_STATUS_COMPLETED:
                        mListener.onUploadSuccess(UploadTask.this,viewHolder,file);
                    isToastErrorMsg =false;
                    break;
                case UploadStatus.UPLOAD_STATUS_PAUSE:
                    mListener.onPause(UploadTask.this,viewHolder);
                    break;
                default:break;
            }
        }
    };


    /**
     * Gives position / chuncks as a whole percent: 1 of 3 is 33.3, shown as 33, and 2 of 3 is
     * 66.7, shown as 67. Once position reaches chuncks, including 0 of 0, it returns 100.
     */
    private String getUploadPercent() {
        // 计算上传百分比
        String s = "0";
        if(position >= chuncks)return "100";
        double percent = position * 1.0;
        double total = chuncks * 1.0;
        if (total > 0) {
            return new DecimalFormat("0").format((percent / total) * 100);
        }
        return s;
    }
    /**
     * 从URL中获取文件名称
     */
    private String  getFileNameFromUrl(String url) {
        if(!TextUtils.isEmpty(url)){
            return url.substring(url.lastIndexOf("/") + 1);
        }
        return System.currentTimeMillis()+"";
    }


    /**
     * Closes the stream and logs an IOException instead of throwing it.
     */
    private void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setViewHolder(ViewHolder_Video_Small _viewHolder_Video_small){
        viewHolder = _viewHolder_Video_small;
    }

    public void setContext(Context _context){
        context = _context;
    }

    public ViewHolder_Video_Small getViewHolder(){
        return viewHolder;
    }
    public void setClient(OkHttpClient mClient) {
        this.mClient = mClient;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public void setBuilder(Builder mBuilder) {
        this.mBuilder = mBuilder;
    }

    public String getId() {
        // An empty id is replaced by url and kept, so the manager's map key stays the same on
        // later calls.
        if(TextUtils.isEmpty(id))id = url;
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Holds the same lock as the chunk counters and posts the new status, so every call from the
     * manager reaches the Handler.
     */
    public synchronized void setUploadStatus(int mUploadStatus){
        uploadStatus = mUploadStatus;
        onCallBack();
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setmListener(UploadTaskListener mListener) {
        this.mListener = mListener;
    }

    //Builder类 建造者模式，链式编程
    public static class Builder {
        private String url;
        private String id; //有该id则用，没有就用url做为id
        private String fileName;
        /**
         * A task starts in INIT unless told otherwise; run moves only INIT on to UPLOADING.
         */
        private int uploadStatus = UploadStatus.UPLOAD_STATUS_INIT;
        private PaikeItem item;
        private UploadTaskListener listener;
        private Context context;
        private ViewHolder_Video_Small viewHolder;
        private int chuncks;
        private int chunck;

        public Builder(Context _context){
            context = _context;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setViewHolder(ViewHolder_Video_Small viewHolder) {
            this.viewHolder = viewHolder;
            return this;
        }

        public Builder setUrl(String mUrl) {
            url = mUrl;
            return this;
        }

        public Builder setPaikeItem(PaikeItem mItem) {
            item = mItem;
            return this;
        }

        public Builder setUploadStatus(int toStatus) {
            uploadStatus = toStatus;
            return this;
        }

        public Builder setChunck(int _chunck){
            this.chunck = _chunck;
            return this;
        }

        public Builder setChuncks(int _chuncks){
            this.chuncks = _chuncks;
            return this;
        }

        public Builder setFileName(String fileName){
            this.fileName = fileName;
            return this;
        }

        public Builder setListener(UploadTaskListener listener) {
            this.listener = listener;
            return this;
        }
        public UploadTask build() {
            return new UploadTask(this);
        }
    }

    /**
     * Each entry becomes its own form part, named by its key, with the value as a body of no media
     * type; a null or empty map adds nothing.
     */
    private void addParams(MultipartBody.Builder builder, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key)));
            }
        }
    }


}
