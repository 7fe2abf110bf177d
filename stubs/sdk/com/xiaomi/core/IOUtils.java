// Stand-in for Xiaomi's IOUtils (com.xiaomi.core.IOUtils), not served here.
package com.xiaomi.core;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class IOUtils {
    /** Creates the file, and its folders, when it does not exist yet. */
    public static void ensureFileExists(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("cannot create " + parent);
        }
        if (!file.exists() && !file.createNewFile() && !file.exists()) {
            throw new IOException("cannot create " + file);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
    }
}
