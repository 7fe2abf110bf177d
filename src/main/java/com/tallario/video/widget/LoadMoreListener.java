/*
 * A single-method callback; implementers act when onLoadMore is invoked.
 */
package com.tallario.video.widget;

public interface LoadMoreListener {
    public void onLoadMore();
}
