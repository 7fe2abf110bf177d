// Stand-in for UMeng share's UMusic (com.umeng.socialize.media.UMusic), not served here: a music link and its page.
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
    private String targetUrl;

    public UMusic(String musicUrl) {
        super(musicUrl);
    }

    public String getmTargetUrl() {
        return targetUrl;
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
