/*
 * Carries either a content item or a numeric type to comment-list subscribers; each constructor
 * sets only one, leaving the other null or 0.
 */
package com.tallario.video.event;

import com.tallario.video.bean.ContentEntity;

/**
 * 评论fragment
 */
public class CommentsFragmentEvent {
    public static int REFRESH_TYPE = 1;
    public int type;
    public ContentEntity bean;

    public CommentsFragmentEvent(ContentEntity bean) {
        this.bean = bean;
    }

    public CommentsFragmentEvent(int type) {
        this.type = type;
    }
}
