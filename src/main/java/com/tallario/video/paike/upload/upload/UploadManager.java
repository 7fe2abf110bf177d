/*
 * Keeps upload tasks by id and runs each one on a two-thread pool; every task added here shares
 * one OkHttp client. Pause, resume and cancel only set a task's status, and the task's own run
 * loop polls that status to wait, go on or stop. init(Context, SQLiteDatabase) stores the
 * application context that parseEntity2Task needs and creates the manager.
 */
package com.tallario.video.paike.upload.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class UploadManager {
    static UploadManager manager;
    /**
     * A run holds its worker thread through every chunk, including time spent paused, so a third
     * added task waits in the queue until one of the first two ends.
     */
    private int mPoolSize = 2;
    /**
     * Future of each run, keyed by task id, and checked so that a run still in progress is not
     * started a second time.
     */
    private Map<String, Future> mFutureMap;
    private OkHttpClient mClient;
    private ExecutorService mExecutor;
    private Map<String, UploadTask> mCurrentTaskList;//正在上传列表
    private static SQLiteDatabase db;
    private static Context mContext;
    public UploadManager() {
        initOkhttpClient();
        mExecutor = Executors.newFixedThreadPool(mPoolSize);
        mFutureMap = new HashMap<>();
        mCurrentTaskList = new HashMap<String, UploadTask>();
    }

    /**
     * Repeats the null check while holding the class lock, so threads racing through getInstance
     * do not each build a manager.
     */
    private static synchronized void init() {
        if (manager == null) {
            manager = new UploadManager();
        }
    }

    //获取实例
    public final static UploadManager getInstance() {
        if (manager == null) {
            init();
        }
        return manager;
    }

    public static void init(Context context,SQLiteDatabase database){
        mContext = context.getApplicationContext();
        db = database;
        getInstance();
    }

    /**
     * Every task added through addUploadTask gets this client in place of the one its constructor
     * made.
     */
    private void initOkhttpClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1000, TimeUnit.SECONDS);
        builder.readTimeout(1000, TimeUnit.SECONDS);
        builder.writeTimeout(1000, TimeUnit.SECONDS);
        mClient = builder.build();
    }

    /**
     * 添加上传任务
     *
     * @param task
     */
    public void addUploadTask(UploadTask task) {
        // Only a task in UPLOADING is skipped. A task in PAUSE, ERROR or any other state is reset
        // to INIT. If its earlier run is still live, that run goes on; otherwise it is submitted
        // again, replacing its map entries under the same id.
        if (task == null || isUploading(task)) {
            return;
        }
        task.setClient(mClient);
        task.setUploadStatus(UploadStatus.UPLOAD_STATUS_INIT);
        mCurrentTaskList.put(task.getId(), task);
        Future running = mFutureMap.get(task.getId());
        if (running != null && !running.isDone()) {
            return;
        }
        Future future = mExecutor.submit(task);
        mFutureMap.put(task.getId(), future);
    }



    /**
     * 判断上传任务是否已经在上传中
     *
     * @param task
     * @return
     */
    private boolean isUploading(UploadTask task) {
        return task != null && task.getUploadStatus() == UploadStatus.UPLOAD_STATUS_UPLOADING ?true:false;
    }



    /**
     * 暂停
     *
     * @param id
     */
    public void pause(final String id) {
        UploadTask uploadTask = getUploadTask(id);
        // The posted PAUSE gives onPause; the run loop then keeps its place at the current chunk
        // and checks once a second.
        if(uploadTask!=null)uploadTask.setUploadStatus(UploadStatus.UPLOAD_STATUS_PAUSE);
    }

    /**
     * 恢复上传
     */
    public void resume(String id, UploadTaskListener listenerR) {
        UploadTask uploadTask = getUploadTask(id);
        // The run loop goes on from the chunk it paused at, and the posted status gives an
        // onUploading call with the current percent.
        if(uploadTask!=null)uploadTask.setUploadStatus(UploadStatus.UPLOAD_STATUS_UPLOADING);
    }

    /**
     * 取消上传
     *
     * @param id
     */
    public void cancel(final String id) {
        UploadTask uploadTask = getUploadTask(id);
        if (uploadTask != null) {
            // CANCEL makes the run loop break at its next check; the Handler has no case for it,
            // so no listener call follows.
            mCurrentTaskList.remove(id);
            mFutureMap.remove(id);
            uploadTask.setUploadStatus(UploadStatus.UPLOAD_STATUS_CANCEL);
        }
    }

    /**
     * 更新上传任务的ViewHolder
     *
     * @param task 用于获取ID
     */
    public void updateUploadTask(UploadTask task) {
        if (task == null) {
            return;
        }
        // A task already held keeps running and only takes the new view holder, so its later
        // callbacks reach the new row; an unknown task is stored but not submitted.
        UploadTask existingTask = getUploadTask(task.getId());
        if (existingTask != null) {
            existingTask.setViewHolder(task.getViewHolder());
            mCurrentTaskList.put(existingTask.getId(), existingTask);
        } else {
            mCurrentTaskList.put(task.getId(), task);
        }
    }

    /**
     * 获取上传任务
     *
     * @param id
     * @return
     */
    public UploadTask getUploadTask(String id) {
        return mCurrentTaskList.get(id);
    }

    /**
     * 是否已经在正在上传中
     *
     * @param id
     * @return
     */
    public boolean hadUploadTask(String id) {
        // True for any held task, including paused or failed ones, until cancel removes it.
        return mCurrentTaskList.get(id) != null;
    }


    /**
     * Returns the same object, not a copy, with a fresh Builder filled from the task's own fields.
     */
    private UploadTask parseEntity2Task(UploadTask entity) {
        UploadTask task = entity;
        UploadTask.Builder buildere = new UploadTask.Builder(mContext)
                .setUploadStatus(entity.getUploadStatus())
                .setFileName(entity.getFileName())
                .setUrl(entity.getUrl())
                .setId(entity.getId());
        task.setBuilder(buildere);
        return task;
    }


}
