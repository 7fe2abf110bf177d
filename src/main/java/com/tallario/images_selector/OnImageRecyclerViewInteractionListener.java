package com.tallario.images_selector;

import com.tallario.images_selector.models.ImageItem;

/**
 * Receives clicks on items of the image list and on their select buttons.
 */
public interface OnImageRecyclerViewInteractionListener {
    /**
     * Called when the body of an image row is clicked.
     */
    void onImageItemInteraction(ImageItem item);
    /**
     * The adapters call this after every check-button click, whether or not selection changed.
     */
    void onImageItemSelectInteraction(ImageItem item);
}
