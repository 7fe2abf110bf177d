/*
 * Loads an image in two stages with Glide: a thumbnail from url goes into an ImageView first, and
 * once that load ends, whether it succeeds or fails, a request for urlLarge follows. On success
 * the large bitmap is passed to the zoomable view together with w, h and location. If the large
 * load fails or throws, the thumbnail stays visible and the large view is hidden. The thumbnail
 * bitmap is kept in a shared static field.
 */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.LogCat;

public class ViewUtils {
    /**
     * Holds the last thumbnail bitmap and is overwritten on each thumbnail load whose drawable is
     * a BitmapDrawable.
     */
    public static Bitmap thumbBitmap;
    public static Bitmap bitmap;

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it converted to
     * whole pixels.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static void loadImage(Context context, final String urlLarge,
                                 final SubsamplingScaleImageView3 largeImageView,
                                 final View progressView,
                                 final ImageView thumbImageView,
                                 final String url, final int w, final int h, final int[] location) {
        // The full-size load is chained from this target's callbacks, so it starts only after the
        // thumbnail request settles.
        Glide.with(context).load(url).apply(GlideReques.noPlaceholderOption).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                LogCat.i("ViewUtils", "=onResourceReady====" + url);
                try {
                    thumbImageView.setImageDrawable(resource);
                    // A non-bitmap drawable makes this cast throw, but the thumbnail is already
                    // shown by then and the catch still starts the large load.
                    thumbBitmap = ((BitmapDrawable) resource).getBitmap();
                    LoadOriginalImage(context, urlLarge, progressView, largeImageView, thumbImageView, w, h, location);
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadOriginalImage(context, urlLarge, progressView, largeImageView, thumbImageView, w, h, location);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                LogCat.i("ViewUtils", "=onLoadFailed====" + url);
                // Each outcome of the thumbnail request calls LoadOriginalImage once, so a failed
                // thumbnail still leads to the full image.
                if (context != null)
                    LoadOriginalImage(context, urlLarge, progressView, largeImageView, thumbImageView, w, h, location);
            }
        });
    }

    private static void LoadOriginalImage(Context context, final String urlLarge, final View progressView, final SubsamplingScaleImageView3 largeImageView, final ImageView thumbImageView, final int w, final int h, final int[] location) {
        // RESOURCE disk caching stores the decoded resource rather than the source data.
        Glide.with(context).load(urlLarge).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The progress view is hidden only here and in onLoadFailed, so it stays up while
                // the large request is pending.
                if (context != null) {
                    if (progressView != null)
                        progressView.setVisibility(View.GONE);
                    try {
                        // The thumbnail is hidden before the cast, so the catch below has to make
                        // it visible again if the cast or setImage fails.
                        thumbImageView.setVisibility(View.GONE);

                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        largeImageView.setImage(ImageSource.bitmap(bitmap), w, h, location);
                        // The drawable is attached under tag_second so other code holding this
                        // view can read the loaded image back.
                        largeImageView.setTag(com.tallario.video.R.id.tag_second, resource);
                    } catch (Exception e) {
                        e.printStackTrace();
                        thumbImageView.setVisibility(View.VISIBLE);
                        largeImageView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                LogCat.i("ViewUtils", "=onLoadFailed====");
                if (progressView != null)
                    progressView.setVisibility(View.GONE);
                // On failure the thumbnail is left as the only visible image.
                thumbImageView.setVisibility(View.VISIBLE);
                largeImageView.setVisibility(View.GONE);
            }
        });
    }

}
