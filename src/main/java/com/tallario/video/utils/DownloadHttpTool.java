/*
 * Downloads one file into localPath through an HTTP Range request on a background thread, keeping
 * progress in shared preferences so it can resume after a restart. Callers run ready() first to
 * load or create the saved record and pre-size the file, then start() to launch the thread, which
 * writes chunks at the saved offset; pause() stops its loop after the current chunk. Each chunk
 * sends a handler message with arg1 set to the bytes written, and start() sends what 0 with arg1 0
 * when the saved progress already covers the file. Only one record is stored, so a new file name
 * replaces the old download.
 */
package com.tallario.video.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHttpTool {
    /** 下载状态 */
    private enum Download_State{Downloading, Pause, Ready};

    /**
     * Total bytes: taken from Content-Length in initFirst, or the saved end position plus one in
     * ready().
     */
    private long fileSize;  // 文件的大小
    private int threadCount; // 线程总的数量
    private String urlstr;
    private String localPath;
    private String fileName;
    /**
     * Bytes saved as complete when ready() last ran; the download thread does not advance it, so
     * getCompeleteSize shows that snapshot.
     */
    private int globalCompelete=0; // 已下载的字节数
    private Handler mHandler;
    private Context mContext;
    /**
     * volatile because pause() and start() write it on the caller's thread while the download
     * thread reads it after each chunk and resets it to Ready when it ends.
     */
    private volatile Download_State state = Download_State.Ready;
    private final static String TAG = "DownloadHttpTool";
    private DownloadInfo downloadInfo;

    public DownloadHttpTool(int threadCount, String urlstr, String localPath, String fileName, Context mContext, Handler mHandler) {
        this.threadCount = threadCount;
        this.urlstr = urlstr;
        this.localPath = localPath;
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.fileName = fileName;
    }

    /**
     * 下载之前的准备
     */
    public void ready(){
        LogCat.i(TAG, "ready");
        // Reset so that calling ready() again does not add the saved size twice.
        globalCompelete = 0;
        downloadInfo = getInfo(null);
        if (downloadInfo == null) {
            LogCat.i(TAG, "无下载数据，初始化");
            // initFirst may fail and save nothing, leaving downloadInfo null, so start() then does
            // nothing.
            initFirst();
            downloadInfo = getInfo(null);
        } else {
            // 检查是否有旧版本的下载，有的话删除旧版下载
            String filen = downloadInfo.getDownloadFilename();
            if (!StringUtil.isBlank(filen)) {
                // A record under another file name belongs to an older download; its record and
                // file are removed.
                if (!filen.equals(fileName)) {
                    LogCat.i(TAG, "有旧版本下载，删除：old=" + filen + ":new=" + fileName);
                    deleteFile(filen);
                }
            }
            // 文件不存在时重新初始化
            File file = new File(localPath + fileName);
            // A record whose file is gone cannot be resumed, so the record is cleared and the
            // download starts over.
            if(!file.exists()){
                LogCat.i(TAG, "ready !file.exists()");
                // 删除记录
                delete(null);
                initFirst();
                downloadInfo = getInfo(null);
            }else{
                // endPos is the index of the last byte, so a 1000-byte file has endPos 999 and
                // fileSize 999 + 1.
                fileSize = downloadInfo.getEndPos() + 1;
                LogCat.i(TAG, "ready file.exists():" + file.getPath() + " endPos=" + fileSize
                        + " file.length()=" + file.length());
                globalCompelete += downloadInfo.getCompeleteSize();
                LogCat.i(TAG, "ready file.exists()" + "globalCompelete:" + globalCompelete);
            }
        }
    }

    /**
     * 启动下载任务
     */
    public void start(){
        LogCat.i(TAG, "start");
        if (downloadInfo != null) {
            // Saved progress already covers the file, so completion is reported without any
            // network call.
            if (globalCompelete >= fileSize) {
                Message message = Message.obtain();
                message.what = 0;
                message.obj = urlstr;
                message.arg1 = 0;
                mHandler.sendMessage(message);
                return;
            }
            // 仅在wifi下下载
            if (!NetWorkUtils.isWifi(mContext)) {
                LogCat.i(TAG, "非WIFI，中断start");
                return;
            }
            // Prevents a second thread from writing the same range while one is running.
            if(state == Download_State.Downloading){
                LogCat.i(TAG, "Downloading，中断start");
                return;
            }
            state = Download_State.Downloading;
            LogCat.i(TAG, "startThread");

            new DownloadThread(downloadInfo.getThreadId(), downloadInfo.getStartPos(),
                    downloadInfo.getEndPos(), downloadInfo.getCompeleteSize(), urlstr).start();
        }
    }

    /** 停止下载，结束下载线程中的循环 */
    public void pause(){
        // The thread checks this after each chunk, so it stops only after finishing that write and
        // saving progress.
        state = Download_State.Pause;
    }

    /** 删除资源 */
    public void delete(){
        compelete();
        File file = new File(localPath +"/"+ fileName);
        file.delete();
    }
    /** 删除指定的旧文件 */
    public void deleteFile(String pickey){
        // delete(pickey) clears the record only when it names this file, but the file itself is
        // deleted either way.
        delete(pickey);
        File file = new File(localPath +"/"+ pickey);
        file.delete();
    }

    /** 下载完成 删除记录 */
    public void compelete(){
        delete(null);
    }

    public long getFileSize(){
        return fileSize;
    }

    public String getFileName(){
        return fileName;
    }

    public long getCompeleteSize(){ return globalCompelete; }

    // 第一次下载，获取文件大小
    private void initFirst() {
        LogCat.i(TAG,"initFirst:1:"+fileSize);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlstr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5*1000);
            connection.setRequestMethod("GET");
            // fileSize comes from the Content-Length header; the connection is used only to read
            // headers and is closed in the finally block.
            fileSize = connection.getContentLength();
            LogCat.i(TAG,"initFirst:2:"+localPath + " size:"+fileSize);
            File fileParent = new File(localPath);
            if (!fileParent.exists()) {
                try {
                    // mkdir creates only the last directory level, so localPath's parent must
                    // already exist.
                    boolean mkdir = fileParent.mkdir();
                    LogCat.i(TAG,"initFirst:3:mkdir:" + mkdir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File file = new File(fileParent ,fileName);
            if(!file.exists()){
                file.createNewFile();
            }
            //本地访问文件
            RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
            try {
                accessFile.setLength(fileSize);
            } finally {
                accessFile.close();
            }
        } catch (Exception e) {
            // Any failure returns before a record is saved, so the next ready() retries from
            // scratch.
            e.printStackTrace();
            return;
        } finally {
            if (connection != null) connection.disconnect();
        }
        // The saved range runs from the start of the last of threadCount equal slices to fileSize
        // - 1: for 1000 bytes and 1 thread 0 to 999, for 4 threads 750 (1000 / 4 * 3) to 999.
        long range = fileSize / threadCount;
        DownloadInfo info = new DownloadInfo((threadCount-1),range*(threadCount-1),fileSize-1,0,fileName);
        insertInfo(info);
    }

    /** 保存下载记录 */
    public void insertInfo(DownloadInfo info) {
        LogCat.i(TAG,"insertInfos::"+info.getStartPos());
        // The four values are fixed preference keys shared by every instance, so only one record
        // exists at a time.
        SharedPreferencesUtils.saveLong(mContext, DownloadInfo.STARTPOS, info.getStartPos());
        SharedPreferencesUtils.saveLong(mContext, DownloadInfo.ENDPOS, info.getEndPos());
        SharedPreferencesUtils.saveLong(mContext, DownloadInfo.COMPLETESIZE, info.getCompeleteSize());
        SharedPreferencesUtils.saveString(mContext, DownloadInfo.DOWNLOAD_FILENAME, info.getDownloadFilename());
    }

    /** 根据pickey得到信息，没有也返回空 */
    public DownloadInfo getInfo(String pickey) {
        long startPos = SharedPreferencesUtils.getLong(mContext, DownloadInfo.STARTPOS, 0);
        long endPos = SharedPreferencesUtils.getLong(mContext, DownloadInfo.ENDPOS, 0);
        long completeSize = SharedPreferencesUtils.getLong(mContext, DownloadInfo.COMPLETESIZE, 0);
        String filename = SharedPreferencesUtils.getString(mContext, DownloadInfo.DOWNLOAD_FILENAME);
        // A null key returns any saved record, a non-null key only the record with that file name;
        // a blank saved name means there is no record.
        if (pickey == null && !StringUtil.isBlank(filename))
            return new DownloadInfo(startPos, endPos, completeSize, filename);
        else if (pickey != null && !StringUtil.isBlank(filename) && pickey.equals(filename))
            return new DownloadInfo(startPos, endPos, completeSize, filename);
        return null;
    }

    /** 更新已下载大小的记录 */
    public void updataInfo(int threadId, long compeleteSize, String urlstr) {
        // Only the completed size is stored; threadId and urlstr are not saved.
        SharedPreferencesUtils.saveLong(mContext, DownloadInfo.COMPLETESIZE, compeleteSize);
    }

    /** 根据文件名清除下载记录 */
    public void delete(String pickey) {
        String filename = SharedPreferencesUtils.getString(mContext, DownloadInfo.DOWNLOAD_FILENAME);
        // A blank key clears the record unconditionally, otherwise only when it names the saved
        // file; the version-check time key is cleared along with it.
        if ((!StringUtil.isBlank(pickey) && filename != null && filename.length() > 0 && filename.equals(pickey)) || StringUtil.isBlank(pickey)) {
            SharedPreferencesUtils.remove(mContext, DownloadInfo.STARTPOS);
            SharedPreferencesUtils.remove(mContext, DownloadInfo.ENDPOS);
            SharedPreferencesUtils.remove(mContext, DownloadInfo.COMPLETESIZE);
            SharedPreferencesUtils.remove(mContext, DownloadInfo.DOWNLOAD_FILENAME);
            SharedPreferencesUtils.remove(mContext, "CHECK_VERSION_WARM_TIME"); // 删除apk同时删除时间间隔记录
        }
    }

    // 真正开始下载
    private class DownloadThread extends Thread{

        private int threadId;  //线程id
        private long startPos;
        private long endPos;
        /**
         * Length of this thread's range, with both startPos and endPos inclusive.
         */
        private long totalThreadSize;
        private long compeleteSize;
        private String urlstr;

        public DownloadThread(int threadId, long startPos, long endPos,
                              long compeleteSize, String urlstr) {
            super();
            this.threadId = threadId;
            this.startPos = startPos;
            this.endPos = endPos;
            this.totalThreadSize = endPos - startPos + 1;
            this.urlstr = urlstr;
            this.compeleteSize = compeleteSize;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            RandomAccessFile randomAccessFile = null;
            InputStream is = null;
	        try {
                randomAccessFile = new RandomAccessFile(localPath +"/"+ fileName,"rwd");
                // Resumes after the bytes already written; the Range header below asks the server
                // for the same offset up to endPos.
                randomAccessFile.seek(startPos + compeleteSize);
                //将要下载的写入文件
                URL url = new URL(urlstr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5 * 1000);
                connection.setRequestMethod("GET");
                // Resuming the 0 to 999 range with 400 bytes done sends bytes=400-999.
                connection.setRequestProperty("Range", "bytes=" + (startPos+ compeleteSize) + "-" + endPos);
                is = connection.getInputStream();
                byte[] buffer = new byte[16048];
                int length = -1;
                while((length = is.read(buffer)) != -1 ){
                    randomAccessFile.write(buffer,0,length);
                    compeleteSize += length;
                    // 通知下载进度
                    Message message = Message.obtain();
                    message.what = threadId;
                    message.obj = urlstr;
                    message.arg1 = length;
                    // One message per chunk read, so the receiver sums arg1 to track progress.
                    mHandler.sendMessage(message);
                    // 保存进度
                    updataInfo(threadId,compeleteSize, urlstr);
                    LogCat.i(TAG,"Threadid::"+threadId+"    compelete::"+compeleteSize+"    total::"+totalThreadSize);
                    // Stops once the range is full, even if the server sends more bytes.
                    if (compeleteSize >= totalThreadSize)
                        break;
                    if (state != Download_State.Downloading) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != is) is.close();
                    if (null != randomAccessFile) randomAccessFile.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The state is reset after the inner try, so it returns to Ready even when closing
                // a stream or the connection throws, allowing start() to run again.
                state = Download_State.Ready;
            }
        }
    }
}
