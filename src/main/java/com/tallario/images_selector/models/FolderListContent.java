package com.tallario.images_selector.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static list of the folders found by the picker, looked up by path, and the index of the folder
 * shown. clear() empties both together.
 */
public class FolderListContent {

    public static final ArrayList<FolderItem> FOLDERS = new ArrayList<FolderItem>();

    private static final HashMap<String, FolderItem> FOLDERS_MAP = new HashMap<String, FolderItem>();

    public static int selectedFolderIndex = 0;

    public static void clear() {
        FOLDERS.clear();
        FOLDERS_MAP.clear();
        selectedFolderIndex = 0;
    }

    public static void addItem(FolderItem item) {
        FOLDERS.add(item);
        FOLDERS_MAP.put(item.path, item);
    }

    public static FolderItem getItem(String folderPath) {
        return FOLDERS_MAP.get(folderPath);
    }

    /** Null when the list is empty or the index is out of range. */
    public static FolderItem getSelectedFolder() {
        if (selectedFolderIndex >= 0 && selectedFolderIndex < FOLDERS.size()) {
            return FOLDERS.get(selectedFolderIndex);
        }
        return null;
    }
}
