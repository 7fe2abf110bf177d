/*
 * Builds one navigation tab from JSON, with its child tabs and an optional floating button.
 * getItem recurses into "list" when hasChild is 1. Otherwise the item adds itself to subData, so
 * subData is non-empty for every leaf and a caller can treat each tab as a list of pages.
 */
package com.tallario.video.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页每一个list对象导航
 *
 */
public class HomeNavigationItem extends ContentBean {

    public String title;
    public String name;
    public String url;
    public int hasChild = 0;
    public int selected;
    public int jsbridge;

    public int webview_type;

    public List<HomeNavigationItem> subData;
    public int refresh;

    public String sType;
    public String sUrl;
    public String sImgUrl;
    public String sVideo;
    public String sDocid;
    public String sTitle;
    public int isshowclose;

    public String sTitleImg;
    /**
     * Not set by getItem, so it starts as true.
     */
    public boolean isShowFloatButton = true;

    public HomeNavigationItem(){
        subData = new ArrayList<>();
    }

    public static HomeNavigationItem getItem(JSONObject itemObj) {
        if(itemObj != null){
            try {
                HomeNavigationItem item = new HomeNavigationItem();
                item.title = itemObj.optString("title");
                item.name = itemObj.optString("name");
                item.url = itemObj.optString("url");
                item.hasChild = itemObj.optInt("hasChild");
                item.selected = itemObj.optInt("selected");
                // Only the value 1 marks a parent; any other value, including a missing key, makes
                // a leaf.
                if(item.hasChild == 1){
                    JSONArray listArray = itemObj.optJSONArray("list");
                    if(listArray != null){
                        HomeNavigationItem listItem;
                        for(int j = 0; j < listArray.length(); j++){
                            // getJSONObject throws on a non-object child, and the catch below
                            // turns that into null for this whole item. A child whose own parse
                            // fails is added as null.
                            listItem = getItem(listArray.getJSONObject(j));
                            item.subData.add(listItem);
                        }
                    }
                }else{
                    // A leaf lists itself as its only sub-page, so subData refers back to its
                    // owner.
                    item.subData.add(item);
                }

                // Read from topRefresh, and 0 when the key is absent.
                item.refresh = itemObj.optInt("topRefresh", 0);
                item.jsbridge = itemObj.optInt("jsbridge");
                JSONObject floatButton = itemObj.optJSONObject("floatbutton");
                if(floatButton != null){
                    item.sType = floatButton.optString("type");
                    item.sUrl = floatButton.optString("url");
                    item.sImgUrl = floatButton.optString("imgurl");
                    item.sVideo = floatButton.optString("videoUrl");
                    item.sDocid = floatButton.optString("docid");
                    item.sTitleImg = floatButton.optString("titleimg");
                    item.sTitle = floatButton.optString("title");
                    item.isshowclose = floatButton.optInt("isshowclose");
                    // The floating button fields stay null or zero when the floatbutton object is
                    // absent.
                    item.webview_type = floatButton.optInt("webview_type",0);
                }

                return item;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return  null;
    }
}
