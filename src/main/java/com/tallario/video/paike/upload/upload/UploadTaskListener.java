/*
 * Callbacks a task makes on the main thread from its Handler: pause, progress as a percent string
 * with the confirmed chunk count, success with the file, and error.
 */
package com.tallario.video.paike.upload.upload;

import com.tallario.video.paike.bean.ViewHolder_Video_Small;

import java.io.File;

public interface UploadTaskListener {
    //暂停回调
    void onPause(UploadTask task, ViewHolder_Video_Small viewHolder);
    //显示上传进度
    void onUploading(UploadTask task, ViewHolder_Video_Small viewHolder, String uploadPercent,int position);
    //执行成功操作
    void onUploadSuccess(UploadTask task, ViewHolder_Video_Small viewHolder,File file);
    //执行失败后回调信息
    void onError(UploadTask task, ViewHolder_Video_Small viewHolder,int code,int position);
}
