// Stand-in for Xiaomi's TinyDataStorage (com.xiaomi.core.tinydata.TinyDataStorage), not served here:
// appends tiny data items, one tab-separated line each, to "tiny_data.data" in the app's files folder.
// Callers serialize on LOCK (and TinyDataLockTask also takes a file lock across processes).
package com.xiaomi.core.tinydata;

import android.content.Context;

import com.xiaomi.core.IOUtils;
import com.xiaomi.core.TinyDataItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class TinyDataStorage {
    public static final Object LOCK = new Object();

    public static void writeTinyData(Context context, TinyDataItem item) throws IOException {
        File file = new File(context.getFilesDir(), "tiny_data.data");
        IOUtils.ensureFileExists(file);
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        try {
            writer.write(item.getTimestamp() + "\t" + clean(item.getCategory()) + "\t" + clean(item.getName()) + "\t"
                    + clean(item.getData()) + "\n");
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ');
    }
}
