/*
 * Process-wide static store for a picker: a list of loaded items, a list of selected paths and a
 * shared camera entry, with clear() emptying both lists together.
 */
package com.tallario.images_selector.models;

import android.graphics.Bitmap;

import com.tallario.video.utils.Bimp;

import java.io.IOException;
import java.util.ArrayList;

public class VideoListContent {

	public static final ArrayList<ImageItem> IMAGES = new ArrayList<ImageItem>();

	public static final ArrayList<String> SELECTED_IMAGES = new ArrayList<String>();

	/**
	 * Its path is the one ImageItem.isCamera tests for.
	 */
	public static final ImageItem cameraItem = new ImageItem("", "/CAMERA/CAMERA");

	public static void clear(){
		IMAGES.clear();
		SELECTED_IMAGES.clear();
	}

	public static void addItem(ImageItem item) {
		IMAGES.add(item);
	}

	public static boolean isImageSelected(String path) {
		return SELECTED_IMAGES.contains(path);
	}

	public static void toggleImageSelected(String path) {
		// Toggling the same path twice leaves it unselected, and while only this method adds paths
		// the selection holds no duplicates.
		if (SELECTED_IMAGES.contains(path)) {
			SELECTED_IMAGES.remove(path);
		} else {
			SELECTED_IMAGES.add(path);
		}
	}

	public static Bitmap getBitmap(String item) {
		Bitmap bm = null;
		try {
			bm = Bimp.revitionImageSize(item);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static boolean bReachMaxNumber = false;
}
