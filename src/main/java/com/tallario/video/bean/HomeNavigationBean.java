/*
 * Parses the home navigation response, all read from the "data" object, into the tab tree and its
 * extras: city names with aliases, a floating button, search keywords, a header HomeItem list, the
 * top-level HomeNavigationItem list and action bar settings. Each part is optional, and an absent
 * part leaves its field null. Blank input, or any exception while parsing, such as a non-object
 * city or tab element, returns null for the whole response. clone makes a copy whose tab list can
 * be changed without affecting the original.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNavigationBean extends ContentWithDataListBean{

    public int selected;
    public int fixed;
    public String version;
    public List<HomeNavigationItem> data;
    public List<String> searchkeys;

    public List<String> citys;
    /**
     * Maps each city name to the alias from the same element.
     */
    public Map<String,String> citysMap;
    public ActionBarEntity actionBarEntity;

    public String headimgurl;
    public String barcolor;

    public String sType;
    public String sUrl;
    public String sImgUrl;
    public String sDocid;
    public String sVideo;
    public String sTitleImg;



    public static HomeNavigationBean getBean(String json){
        if(StringUtil.isBlank(json)){
            return null;
        }
        try{
            HomeNavigationBean result = new HomeNavigationBean();
            JSONObject rootObj = new JSONObject(json);
            result.errcode = rootObj.optInt("errcode");
            result.errmsg = rootObj.optString("errmsg");

            JSONObject dataObj = rootObj.optJSONObject("data");
            // Without data, the bean keeps errcode and errmsg, and every other field stays at its
            // default.
            if(dataObj != null){
                result.selected = dataObj.optInt("selected");
                result.fixed = dataObj.optInt("fixed");
                result.version = dataObj.optString("version");
                result.headimgurl = dataObj.optString("headimgurl");
                result.barcolor = dataObj.optString("barcolor");

                JSONArray cityArray =  dataObj.optJSONArray("citys");
                if(cityArray!=null){
                    result.citys = new ArrayList<>();
                    result.citysMap = new HashMap<>();
                    // getJSONObject throws on a non-object element, which makes getBean return
                    // null. A repeated name appears twice in citys, while citysMap keeps the later
                    // alias.
                    for(int i = 0;i<cityArray.length();i++){
                        JSONObject cityObj = cityArray.getJSONObject(i);
                        String city = cityObj.optString("name");
                        String cityalias = cityObj.optString("aliasname");
                        result.citys.add(city);
                        result.citysMap.put(city,cityalias);
                    }
                }

                // The floating button at this level uses the same keys as in HomeNavigationItem,
                // but without title, isshowclose and webview_type.
                JSONObject floatButton = dataObj.optJSONObject("floatbutton");
                if(floatButton != null){
                    result.sType = floatButton.optString("type");
                    result.sUrl = floatButton.optString("url");
                    result.sImgUrl = floatButton.optString("imgurl");
                    result.sVideo = floatButton.optString("videoUrl");
                    result.sDocid = floatButton.optString("docid");
                    result.sTitleImg = floatButton.optString("titleimg");
                }

                JSONArray rowHeadDataList = dataObj.optJSONArray("searchkey");
                if(rowHeadDataList != null){
                    result.searchkeys = new ArrayList<>();
                    for(int i = 0; i < rowHeadDataList.length(); i++){
                        // optString turns non-string elements into text, so a number becomes its
                        // decimal string.
                        String keyword = rowHeadDataList.optString(i);
                        result.searchkeys.add(keyword);
                    }
                }

                JSONArray headDataArray = dataObj.optJSONArray("searchlist");
                HomeItem homeItem;
                if(headDataArray != null){
                    result.headerDataList = new ArrayList<>();
                    for(int i = 0; i < headDataArray.length(); i++){
                        // A null or non-object element fails this cast and aborts the parse; a
                        // JSON object always yields a non-null item.
                        homeItem = HomeItem.getItem((JSONObject) headDataArray.opt(i));
                        result.headerDataList.add(homeItem);
                    }
                }

                JSONArray dataArray = dataObj.optJSONArray("list");
                if(dataArray != null){
                    result.data = new ArrayList<>();
                    HomeNavigationItem item;
                    for(int i = 0; i < dataArray.length(); i++){
                        // HomeNavigationItem.getItem can return null after its own failure, and
                        // that null is added to the list.
                        item = HomeNavigationItem.getItem(dataArray.getJSONObject(i));
                        result.data.add(item);
                    }
                }

                JSONObject actionBarObj = dataObj.optJSONObject("actionbar");
                if(actionBarObj!=null){
                    result.actionBarEntity = new ActionBarEntity();
                    result.actionBarEntity.imgurl = actionBarObj.optString("imgurl");
                    result.actionBarEntity.show = actionBarObj.optInt("show");
                    result.actionBarEntity.time = actionBarObj.optInt("time");
                    result.actionBarEntity.systemuistatus = actionBarObj.optInt("systemuistatus");
                }
            }

            return result;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HomeNavigationBean clone(){
        HomeNavigationBean result = new HomeNavigationBean();
        result.errcode = this.errcode;
        result.errmsg = this.errmsg;
        result.selected = this.selected;
        result.fixed = this.fixed;
        result.version = this.version;
        result.searchkeys = this.searchkeys;
        result.headimgurl = this.headimgurl;
        if(this.data != null){
            // The cast assumes data is an ArrayList, which holds for lists built by getBean.
            result.data = (List<HomeNavigationItem>) ((ArrayList<HomeNavigationItem>) this.data).clone();
        }
        result.citys = this.citys;
        result.citysMap = this.citysMap;
        result.barcolor = this.barcolor;
        result.sType = this.sType;
        result.sUrl = this.sUrl;
        result.sImgUrl = this.sImgUrl;
        result.sVideo = this.sVideo;
        result.sDocid = this.sDocid;
        result.sTitleImg = this.sTitleImg;
        if(this.actionBarEntity!=null){
            result.actionBarEntity = this.actionBarEntity.clone();
        }
        return result;
    }

}
