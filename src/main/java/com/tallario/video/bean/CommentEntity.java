/*
 * One comment as read by CommentsBean.getBean, with counts and time kept as strings and isPraise
 * as an int.
 */
package com.tallario.video.bean;

import java.io.Serializable;

public class CommentEntity implements Serializable{

	public String id;
	public String isDelete;
	public String content;
	public String ctime;
	public String praiseCount;
	public String username;
	public String avatar;

	public String memberType;

	public int isPraise;
}
