/*
 * Adds headerDataList, which HomeNavigationBean fills from its "searchlist" array.
 */
package com.tallario.video.bean;

import java.util.ArrayList;

public class ContentWithDataListBean extends ContentBean{

	public ArrayList<HomeItem> headerDataList;
	
}
