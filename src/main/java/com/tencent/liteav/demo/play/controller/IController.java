package com.tencent.liteav.demo.play.controller;

import android.graphics.Bitmap;

import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.bean.TCPlayImageSpriteInfo;
import com.tencent.liteav.demo.play.bean.TCPlayKeyFrameDescInfo;
import com.tencent.liteav.demo.play.bean.TCVideoQuality;

import java.util.List;

/**
 * What the player tells its controller. Play states: 1 playing, 2 paused, 3 loading, 4 ended.
 * Play types: 1 on demand, 2 live, 3 live time-shift. Times are in seconds.
 */
public interface IController {
    void show();

    void hide();

    void showBackground();

    void hideBackground();

    void setBackground(Bitmap bitmap);

    void release();

    void updatePlayState(int playState);

    void updateVideoProgress(long current, long duration);

    void updateVideoQuality(TCVideoQuality quality);

    void setVideoQualityList(List<TCVideoQuality> list);

    void updatePlayType(int type);

    void updateTitle(String title);

    void updateImageSpriteInfo(TCPlayImageSpriteInfo info);

    void updateKeyFrameDescInfo(List<TCPlayKeyFrameDescInfo> list);

    void initInterface(SuperPlayerModel model);

    void updateInterface(SuperPlayerModel model);
}
