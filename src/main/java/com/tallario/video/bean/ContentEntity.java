/*
 * Plain serializable holder for one content item: ids, text, counts and flags, a list of image
 * URLs and a video. praisecount is an int, while replycount is a string.
 */
package com.tallario.video.bean;

import java.io.Serializable;
import java.util.List;

public class ContentEntity implements Serializable{
	public String uid;
	public String summary;
	public String url;
	public String title;
	public int praisecount;
	public int favored;
	public String replycount;
	public int followed;
	public int sharecount;
	public String shareicon;
	public int replyneed;
	public int replystat;
	public int report;
	public List<String> imglist;
	public String video;
	public String flagid;
	public String flag;
	public String indicator;
	public String docid;
	public String headimgurl;
	public String author;
}
