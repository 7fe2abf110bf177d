/*
 * Pairs a Fragment with its tab title and an optional navigation item, url and name; the
 * two-argument constructor sets only title and fragment.
 */
package com.tallario.video.bean;

import android.support.v4.app.Fragment;

public class FragmentBean {
	
	public Fragment fragment;
	public String title;
	public HomeNavigationItem item;
	public String url;

	public String name;

	public FragmentBean(){
		
	}

	public FragmentBean(String title,Fragment fragment){
		this.title = title;
		this.fragment = fragment;
	}
	
}
