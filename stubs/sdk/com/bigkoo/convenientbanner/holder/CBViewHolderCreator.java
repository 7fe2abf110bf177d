// Stand-in for ConvenientBanner's holder factory (com.bigkoo.convenientbanner.holder.CBViewHolderCreator), not served here.
package com.bigkoo.convenientbanner.holder;

/** Makes one page holder; the holder must implement {@link Holder}. */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
