package com.tallario.images_selector.models;

import android.graphics.Bitmap;

import com.tallario.video.utils.Bimp;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Selection state of the image picker and the gallery preview, kept apart from VideoListContent
 * so the two pickers never share a selection.
 */
public class ImageListContent {

    public static final ArrayList<String> SELECTED_IMAGES = new ArrayList<String>();

    public static boolean bReachMaxNumber = false;

    public static boolean isImageSelected(String path) {
        return SELECTED_IMAGES.contains(path);
    }

    public static void toggleImageSelected(String path) {
        if (!SELECTED_IMAGES.remove(path)) {
            SELECTED_IMAGES.add(path);
        }
    }

    /** Null when the file cannot be read. */
    public static Bitmap getBitmap(String path) {
        try {
            return Bimp.revitionImageSize(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
