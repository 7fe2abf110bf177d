/*
 * Carries a single int type code; LOGIN_TYPE is the only code defined.
 */
package com.tallario.video.event;

/**
 * 注册成功或登录失败事件
 */

public class SignSucessOrLoginFailedEvent {
    public static int LOGIN_TYPE = 10000;
    public int type;
    public SignSucessOrLoginFailedEvent(int type) {
        this.type = type;
    }
}
