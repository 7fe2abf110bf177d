/*
 * Integer codes for a task's state; the task stores one as its status and posts that number as its
 * Handler message code, whose switch picks the listener call.
 */
package com.tallario.video.paike.upload.upload;

public class UploadStatus {
    public static final int UPLOAD_STATUS_INIT = 1;     //初始化
    public static final int UPLOAD_STATUS_UPLOADING = 2;    //上传中
    public static final int UPLOAD_STATUS_CANCEL = 3;  //取消
    public static final int UPLOAD_STATUS_ERROR = 4; //上传错误
    public static final int UPLOAD_STATUS_COMPLETED = 5;   //上传完成
    public static final int UPLOAD_STATUS_PAUSE = 6;   //暂停
    public static final int UPLOAD_ERROR_FILE_NOT_FOUND = 7;   //文件未找到
    public static final int UPLOAD_ERROR_IO_ERROR = 8;   //io错误
}
