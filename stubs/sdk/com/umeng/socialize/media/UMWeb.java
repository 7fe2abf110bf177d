// Stand-in for UMeng share's UMWeb (com.umeng.socialize.media.UMWeb), not served here: a web page link.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
