package com.tencent.liteav.demo.play;

import com.tallario.video.bean.HomeItem;
import com.tallario.video.bean.JZDataSource;
import com.tallario.video.utils.StringUtil;

/**
 * What a player plays: the video address and the item's id, title, author and cover.
 */
public class SuperPlayerModel {
    public String url;
    public String docid;
    public String title;
    public String author;
    public String coverUrl;
    public int autoPlay;
    public int isVertical;
    public int isPraise;

    public static SuperPlayerModel getModel(JZDataSource source) {
        return make(source.videoDetailUrl, source.videoUrl, source.docid, source.title, source.author,
                source.videoFirstFrame, source.titleImg, source.autoPlay, source.isVertical, source.isPraise);
    }

    public static SuperPlayerModel getModel(HomeItem item) {
        return make(item.videoUrl, item.videoDetailUrl, item.docid, item.title, item.userName,
                item.videoFirstFrame, item.titleImg, item.autoPlay, item.isVertical, item.isPraise);
    }

    /**
     * The player page plays an item's detail URL, a feed card its plain video URL; each falls
     * back to the other when blank. The first frame is the cover, else the title image.
     */
    private static SuperPlayerModel make(String url, String otherUrl, String docid, String title, String author,
                                         String firstFrame, String titleImg, int autoPlay, int isVertical,
                                         int isPraise) {
        SuperPlayerModel model = new SuperPlayerModel();
        model.url = StringUtil.isBlank(url) ? otherUrl : url;
        model.docid = docid;
        model.title = title;
        model.author = author;
        model.coverUrl = StringUtil.isBlank(firstFrame) ? titleImg : firstFrame;
        model.autoPlay = autoPlay;
        model.isVertical = isVertical;
        model.isPraise = isPraise;
        return model;
    }
}
