package com.tallario.images_selector.models;

import java.util.ArrayList;

/**
 * One media folder: its display name, its directory path, the cover file and the items in it.
 */
public class FolderItem {
    public String name;
    public String path;
    public String coverImagePath;
    public final ArrayList<ImageItem> mImages = new ArrayList<ImageItem>();

    public FolderItem(String name, String path, String coverImagePath) {
        this.name = name;
        this.path = path;
        this.coverImagePath = coverImagePath;
    }

    public void addImageItem(ImageItem item) {
        mImages.add(item);
    }

    @Override
    public String toString() {
        return "FolderItem{name='" + name + "', path='" + path + "', count=" + mImages.size() + '}';
    }
}
