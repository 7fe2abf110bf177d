/*
 * Serializable value holding a media entry's name, path and optional time; two items count as
 * equal when their paths match ignoring case, and the fixed path "/CAMERA/CAMERA" marks the
 * special camera entry.
 */
package com.tallario.images_selector.models;

import android.util.Log;

import com.tallario.video.utils.LogCat;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String name;

	public String path;

	/** 时间标记 */
	public int time;

	public static final String CAMERA_PATH = "Camera";

	public ImageItem(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public ImageItem(String name, String path, int time) {
		this.name = name;
		this.path = path;
		this.time = time;
	}

	public boolean isCamera() {
		return path.equals("/CAMERA/CAMERA") ;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			ImageItem androidFile = (ImageItem) obj;
			// Paths "/a/B.jpg" and "/A/b.JPG" compare equal here; an argument that is not an
			// ImageItem falls back to identity equality.
			return this.path.equalsIgnoreCase(androidFile.path);
		} catch (ClassCastException e) {
			LogCat.e(TAG, "equals: " + Log.getStackTraceString(e));
		}
		return super.equals(obj);
	}

	@Override
	public String toString() {
		return "ImageItem{" +
				"name='" + name + '\'' +
				", path='" + path + '\'' +
				'}';
	}

	private static final String TAG = "ImageItem";
}
