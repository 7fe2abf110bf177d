/*
 * Declares login(int) and the four integer platform codes a caller can pass to it.
 */
package com.tallario.video.fragment;

public interface ILoginWithOther {

    public static final int QQ_platform = 111;
    public static final int WEIBO = 122;
    public static final int WEIXIN = 133;
    public static final int MINE = 88;

    public void login(int paltform);
}
