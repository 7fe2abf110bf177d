/*
 * Carries one type code to its subscribers; CLEAN_TYPE and CLOSE_TYPE are defined.
 */
package com.tallario.video.event;

/**
 * 录制页面事件
 */
public class RecordEvent {

    public static final int CLEAN_TYPE = 1;
    public static final int CLOSE_TYPE = 2;

    public int type;
    public RecordEvent(int type) {
        this.type = type;
    }
}
