// Stand-in for ConvenientBanner's page click listener (com.bigkoo.convenientbanner.listener.OnItemClickListener), not served here.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    /** @param position index in the list given to setPages */
    void onItemClick(int position);
}
