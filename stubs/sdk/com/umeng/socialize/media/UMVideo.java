// Stand-in for UMeng share's UMVideo (com.umeng.socialize.media.UMVideo), not served here: a video link and its page.
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
    private String h5Url;

    public UMVideo(String videoUrl) {
        super(videoUrl);
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }
}
