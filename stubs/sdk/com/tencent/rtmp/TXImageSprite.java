// Stand-in for Tencent LiteAV's TXImageSprite (com.tencent.rtmp.TXImageSprite), not served here: keeps
// the thumbnail sprite of a video (WebVTT index and sprite images) until released.
package com.tencent.rtmp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TXImageSprite {
    private String vttUrl;
    private List<String> imageUrls = new ArrayList<>();

    public TXImageSprite(Context context) {
    }

    public void setVTTUrlAndImageUrls(String vttUrl, List<String> imageUrls) {
        this.vttUrl = vttUrl;
        this.imageUrls = imageUrls == null ? new ArrayList<String>() : new ArrayList<>(imageUrls);
    }

    public void release() {
        vttUrl = null;
        imageUrls.clear();
    }
}
