/*
 * Loads an image URI into a Fresco SimpleDraweeView as a small thumbnail, building a request that
 * is downsampled and auto-rotated and attaching it through a new controller.
 */
package com.tallario.images_selector.utilities;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 图片显示工具类
 */
public class DraweeUtils {

    private static String TAG = DraweeUtils.class.getSimpleName();

    /**
     * 显示缩略图
     * @param uri
     * @param draweeView
     */
    public static void showThumb(Uri uri, SimpleDraweeView draweeView) {
        // Fresco decodes at roughly this size, so a large photo takes far less memory than it
        // would at full resolution.
        ResizeOptions resizeOptions = new ResizeOptions(200,200);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setAutoRotateEnabled(true)
                .setResizeOptions(resizeOptions)
                .build();
        // Passing the view's current controller lets Fresco reuse it instead of allocating a new
        // one; the attached listener does nothing.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(draweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>())
                .build();
        draweeView.setController(controller);

    }
}
