package com.tallario.video.utils;

/**
 * State of a ranged download (DownloadHttpTool), stored in SharedPreferences under the keys
 * below: the slice start and inclusive end, the bytes done and the file name.
 */
public class DownloadInfo {
    public static final String STARTPOS = "download_start_pos";
    public static final String ENDPOS = "download_end_pos";
    public static final String COMPLETESIZE = "download_complete_size";
    public static final String DOWNLOAD_FILENAME = "download_filename";

    private int threadId;
    private long startPos;
    private long endPos;
    private long compeleteSize;
    private String downloadFilename;

    public DownloadInfo(int threadId, long startPos, long endPos, int compeleteSize, String downloadFilename) {
        this(startPos, endPos, compeleteSize, downloadFilename);
        this.threadId = threadId;
    }

    /** A stored record; only the last thread's slice is stored, so threadId is 0. */
    public DownloadInfo(long startPos, long endPos, long compeleteSize, String downloadFilename) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.downloadFilename = downloadFilename;
    }

    public int getThreadId() {
        return threadId;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public long getCompeleteSize() {
        return compeleteSize;
    }

    public String getDownloadFilename() {
        return downloadFilename;
    }
}
