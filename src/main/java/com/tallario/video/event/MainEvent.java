/*
 * Main-screen event holding an int type plus several optional payload fields; each constructor
 * fills only its own fields, leaving the others at null or 0. setFlag and getFlag read and write
 * the same type field.
 */
package com.tallario.video.event;

/**
 * 首页事件更新统一事件
 */
public class MainEvent {

    public String typeName;

    public static final int CHOOSE_TYPE = 1;
    public static final int CLEAR_TYPE = 2;
    public static final int OPEN_TAB = 11;

    public static final int OPEN_PAGE = 12;

    public Object data;

    public int type;

    public int index;

    public int loginType;

    public int newpagerType;

    /**
     * Negative, so it cannot be mistaken for a loginType left at its default of 0.
     */
    public static final int NO_LOGIN_MODEL = -1;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setFlag(int type) {
        this.type = type;
    }

    public int getFlag() {
        return this.type;
    }

    public MainEvent(int type,int loginType,int newpagerType){
        this.type = type;
        this.loginType = loginType;
        this.newpagerType = newpagerType;
    }


    public MainEvent(int type,int index,String typeName){
        this.type = type;
        this.index = index;
        this.typeName = typeName;
    }


    public MainEvent(int type){
        this.type = type;
    }

    public MainEvent(Object data,int type){
        this.data = data;
        this.type = type;
    }
}
