/*
 * Holds a list of JZDataSource items, either parsed from a feed response or built from HomeItem
 * objects. getBean fills the list from the top-level "data" array through JZDataSource.getItem and
 * drops the entries it rejects. turn converts a HomeItem field by field. Both add overloads create
 * the list on first use, so callers can append to a bean made with the no-argument constructor.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoBean extends ContentBean {
    /**
     * Null for a bean from the no-argument constructor until the first add, and null after getBean
     * when the response has no "data" array.
     */
    public List<JZDataSource> data;
    public String pageversion;

    public VideoBean(JZDataSource dataSource) {
        data = new ArrayList<>();
        add(dataSource);
    }

    public VideoBean() {
    }

    public void add(JZDataSource dataSource) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(dataSource);
    }

    /**
     * Some HomeItem names differ: userName becomes author and memberType becomes type. flag,
     * autoPlay and summary are not copied and keep their JZDataSource defaults. Unlike
     * JZDataSource.getItem, this does not reject items that lack both video URLs, and a null item
     * throws.
     */
    public static synchronized JZDataSource turn(HomeItem item) {
        JZDataSource dataSource = new JZDataSource();
        dataSource.docid = item.docid;
        dataSource.uid = item.uid;
        dataSource.title = item.title;
        dataSource.author = item.userName;
        dataSource.url = item.url;
        dataSource.userAvatar = item.userAvatar;

        dataSource.type = item.memberType;
        dataSource.shareImg = item.shareImg;
        dataSource.shareUrl = item.shareUrl;
        dataSource.shareTitle = item.shareTitle;
        dataSource.shareSummary = item.shareSummary;

        dataSource.isPraise = item.isPraise;
        dataSource.praiseCount = item.praiseCount;
        dataSource.indicator = item.indicator;
        dataSource.videoUrl = item.videoUrl;
        dataSource.videoDetailUrl = item.videoDetailUrl;
        dataSource.titleImg = item.titleImg;
        dataSource.isFollow = item.isFollow;

        dataSource.showCommentIco = item.showCommentIco;
        dataSource.showRecommendIco = item.showRecommendIco;
        dataSource.showPraiseIco = item.showPraiseIco;
        dataSource.showShareIco = item.showShareIco;

        dataSource.commentCount = item.commentCount;
        dataSource.shareCount = item.shareCount;
        dataSource.isVertical = item.isVertical;
        dataSource.videoFirstFrame = item.videoFirstFrame;
        dataSource.shareCardState = item.shareCardState;
        return dataSource;
    }

    public VideoBean(HomeItem item) {
        data = new ArrayList<>();
        add(item);
    }

    public void add(HomeItem item) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(turn(item));
    }

    public static VideoBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            VideoBean bean = new VideoBean();
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            // Kept as text; an empty string when the key is absent.
            bean.pageversion = jsonObject.optString("pageversion");
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null) {
                bean.data = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for a non-object element, and getItem returns null
                    // for that case or for an entry with no video URL. Both are skipped, so the
                    // list can be shorter than the array.
                    JZDataSource item = JZDataSource.getItem(array.optJSONObject(i));
                    if (item != null) {
                        bean.data.add(item);
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
