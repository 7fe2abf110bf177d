/*
 * Base for parsed responses: errcode and errmsg come from the server, and initTime is set to the
 * current time in milliseconds by updateInitTime.
 */
package com.tallario.video.bean;

import java.io.Serializable;

public class ContentBean implements Serializable{
	public int errcode;
	public String errmsg;
	public long initTime;

	public ContentBean(){
	}

	public void updateInitTime(){
		initTime = System.currentTimeMillis();
	}

}
