package com.xiaomi.core.tinydata;

import android.content.Context;

import com.xiaomi.base.util.logging.Logger;
import com.xiaomi.core.IOUtils;
import com.xiaomi.core.TinyDataItem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Writes tiny data while holding an exclusive lock on "tiny_data.lock",
 * so that only one process at a time does the write.
 */
final class TinyDataLockTask implements Runnable {

    private Context context;
    private TinyDataItem data;

    /**
     * Creates the task.
     *
     * @param context the context
     * @param data    the data
     */
    TinyDataLockTask(Context context, TinyDataItem data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        RandomAccessFile randomAccessFile = null;
        FileLock fileLock = null;
        // FileLock only excludes other processes; a second lock on the same file from this JVM
        // throws, so threads here are serialized on the shared monitor first.
        synchronized (TinyDataStorage.LOCK) {
            try {
                File file = new File(context.getFilesDir(), "tiny_data.lock");
                IOUtils.ensureFileExists(file);
                randomAccessFile = new RandomAccessFile(file, "rw");
                // Blocks until no other process holds the lock.
                fileLock = randomAccessFile.getChannel().lock();
                TinyDataStorage.writeTinyData(context, data);
            } catch (Exception e) {
                // Failures are only logged; the item is not retried.
                Logger.log(e);
            } finally {
                if (fileLock != null && fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (IOException e) {
                        Logger.log(e);
                    }
                }
                IOUtils.closeQuietly(randomAccessFile);
            }
        }
    }
}
