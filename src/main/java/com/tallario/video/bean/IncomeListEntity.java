/*
 * Serializable holder for one income record's title, ctime and money strings, filled by
 * IncomeListBean.getBean.
 */
package com.tallario.video.bean;

import java.io.Serializable;

public class IncomeListEntity implements Serializable {
    public String title;
    public String ctime;
    public String money;
}
