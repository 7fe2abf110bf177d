/*
 * Pairs an upload item with an optional file name; the one-argument constructor leaves fileName
 * null.
 */
package com.tallario.video.paike.bean;

public class MsgObj {

	public PaikeItem item;
	public String fileName;

	public MsgObj(PaikeItem item) {
		this.item = item;
	}

	public MsgObj(PaikeItem item, String fileName) {
		this.item = item;
		this.fileName = fileName;
	}
}
