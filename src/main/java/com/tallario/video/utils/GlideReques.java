package com.tallario.video.utils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tallario.video.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Shared Glide request options.
 */
public class GlideReques {
    /** Blurred background images (author header, previews). */
    public static final RequestOptions blurImgOptions = RequestOptions
            .bitmapTransform(new BlurTransformation(25, 3))
            .placeholder(R.color.default_grey_color)
            .error(R.color.default_grey_color);
    /** Stronger blur for the Me tab header; keeps the old image until the new one is ready. */
    public static final RequestOptions blurImgOptions2 = RequestOptions
            .bitmapTransform(new BlurTransformation(50, 4))
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    /** Video card covers; callers add their own rounding. */
    public static final RequestOptions cardOption15 = new RequestOptions()
            .placeholder(R.color.default_grey_color)
            .error(R.color.default_grey_color)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    /** The floating button picture: shown only once loaded. */
    public static final RequestOptions floatOption = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
    /** Avatars (round views do the cropping). */
    public static final RequestOptions headOptions = new RequestOptions()
            .placeholder(R.drawable.icon140_avatar)
            .error(R.drawable.icon140_avatar)
            .dontAnimate();
    /** List item pictures. */
    public static final RequestOptions itemOptions = new RequestOptions()
            .placeholder(R.color.default_grey_color)
            .error(R.color.default_grey_color)
            .dontAnimate();
    public static final RequestOptions noPlaceholderOption = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    public static final RequestOptions nullOptions = new RequestOptions();
    /** Small author avatar on video cards. */
    public static final RequestOptions smallVideoOption = new RequestOptions()
            .placeholder(R.drawable.icon140_avatar)
            .error(R.drawable.icon140_avatar)
            .dontAnimate();
    /** Start-up ad and theme background: no placeholder over the splash picture. */
    public static final RequestOptions splashOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .dontAnimate();
    /** Player background, blurred afterwards by BitmapUtil.doBlur. */
    public static final RequestOptions videoDetailholderOption = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL);
}
