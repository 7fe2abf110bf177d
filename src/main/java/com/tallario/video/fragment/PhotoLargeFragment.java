/*
 * Reads the url from its arguments in onCreateView, so setUri must run before the view is created,
 * and hands it to Glide to load into a PhotoView. A spinner stays visible until Glide reports the
 * load finished, whether it succeeded or failed. Taps go to the hosting PhotoLargeActivity when
 * the host is one, and long presses go to ImageOnLongClickHelper.
 */
package com.tallario.video.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tallario.video.R;
import com.tallario.video.activity.PhotoLargeActivity;
import com.tallario.video.photoview.PhotoView;
import com.tallario.video.webview.ImageOnLongClickHelper;

/**
 * One page of the album viewer: the picture, zoomable. A tap shows or hides the viewer's bars, a
 * long press offers save and share.
 */
public class PhotoLargeFragment extends Fragment {
    private static final String ARG_URL = "url";

    /** Sets the picture's url; call before the fragment is added. */
    public void setUri(String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.misc_fragment_photo_large, container, false);
        // A fragment without arguments gets a null url, and the long-press handler then returns
        // false, so no menu opens.
        final String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        final View progress = root.findViewById(R.id.misc_photo_progress);
        PhotoView photo = (PhotoView) root.findViewById(R.id.misc_photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check makes a tap do nothing when the fragment sits in another
                // activity.
                if (getActivity() instanceof PhotoLargeActivity) {
                    ((PhotoLargeActivity) getActivity()).onSingleTapUp();
                }
            }
        });
        photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (url == null || getActivity() == null) {
                    return false;
                }
                ImageOnLongClickHelper.showListDialog(getActivity(), v, url);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progress.setVisibility(View.GONE);
                // Both callbacks return false, which lets Glide go on to set the image or the
                // error placeholder on the PhotoView. The listener only hides the spinner.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progress.setVisibility(View.GONE);
                return false;
            }
        }).into(photo);
        return root;
    }
}
