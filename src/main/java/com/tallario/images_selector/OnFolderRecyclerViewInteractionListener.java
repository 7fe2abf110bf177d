package com.tallario.images_selector;

import com.tallario.images_selector.models.FolderItem;

/**
 * Receives interactions with items of the folder list.
 */
public interface OnFolderRecyclerViewInteractionListener {
    /**
     * Called when a folder row is chosen.
     */
    void onFolderItemInteraction(FolderItem item);
}
