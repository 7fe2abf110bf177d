/*
 * Action bar settings filled from the "actionbar" object of the navigation response;
 * HomeNavigationBean.clone copies it through clone.
 */
package com.tallario.video.bean;

import java.io.Serializable;

public class ActionBarEntity implements Serializable{
    public int show;
    public int time;
    public String imgurl;
    public int systemuistatus;

    /**
     * Copies the four fields one by one without calling super.clone, so the class does not need to
     * implement Cloneable.
     */
    @Override
    public ActionBarEntity clone() {
        ActionBarEntity entity = new ActionBarEntity();
        entity.show = this.show;
        entity.time = this.time;
        entity.imgurl = this.imgurl;
        entity.systemuistatus = this.systemuistatus;

        return entity;
    }
}
