// Stand-in for Xiaomi's TinyDataItem (com.xiaomi.core.TinyDataItem), not served here: one small
// record (category, name, data) with the time it was made.
package com.xiaomi.core;

public class TinyDataItem {
    private final String category;
    private final String name;
    private final String data;
    private final long timestamp;

    public TinyDataItem(String category, String name, String data) {
        this.category = category;
        this.name = name;
        this.data = data;
        this.timestamp = System.currentTimeMillis();
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
