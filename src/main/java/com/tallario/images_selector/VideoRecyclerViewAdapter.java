/*
 * Shows a grid of video files with their durations, plus a camera entry, and keeps a shared,
 * capped set of selected paths in sync with each row's check button. Rows reuse the image item
 * layout, whose time label ViewHolder also finds. onBindViewHolder loads a thumbnail or the camera
 * icon, sets the duration, then sets the check mark from VideoListContent's selection state. Row
 * taps and check taps go to the listener, which must also be the Activity, because Glide loads are
 * tied to it. The selection cap comes from SelectorSettings.
 */
package com.tallario.images_selector;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tallario.images_selector.models.ImageItem;
import com.tallario.images_selector.models.VideoListContent;
import com.tallario.images_selector.utilities.DraweeUtils;
import com.tallario.images_selector.utilities.FileUtils;
import com.tallario.video.R;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.LogCat;
import com.tencent.qcloud.ugckit.utils.VideoChecker;

import java.io.File;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display video {@link com.tallario.images_selector.models.ImageItem}s
 * with their duration.
 */
public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "VideoRecyclerViewAdapter";
    /**
     * Holds the caller's list itself, not a copy, so positions and getItemCount follow whatever
     * the caller does to that list.
     */
    private final List<ImageItem> mValues;
    /**
     * Gets both kinds of click and is cast to Activity for Glide, so a listener that is not an
     * Activity makes GIF binds throw into the catch below.
     */
    private final OnImageRecyclerViewInteractionListener mListener;

    public VideoRecyclerViewAdapter(List<ImageItem> items, OnImageRecyclerViewInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the image grid; attachToRoot is false so RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final ImageItem imageItem = mValues.get(position);
        // The click listeners read holder.mItem rather than the captured item, so a recycled
        // holder always reports the item it currently shows.
        holder.mItem = imageItem;

        // A failure anywhere in binding ends in the catch, which blanks the row so it shows no
        // stale picture or duration.
        try{
        if (!imageItem.isCamera()) {
            LogCat.i(TAG, "onBindViewHolder !imageItem.isCamera()" + imageItem.path);
            File file = new File(imageItem.path);
            // When the file no longer exists, no thumbnail is requested and the row's picture is
            // cleared, but the duration below is still read.
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                // GIF files load through Glide with the shared item options; all other files go
                // through DraweeUtils into the same view.
                if (imageItem.path.endsWith(".gif")) {
                    Glide.with((Activity)mListener).load(uri).apply(GlideReques.itemOptions).into(holder.mDrawee);
                } else {
                    DraweeUtils.showThumb(uri, holder.mDrawee);
                }
            } else {
                holder.mDrawee.setImageURI((Uri) null);
            }
            // The duration is read from the path on every bind, and a failure here lands in the
            // catch.
            holder.tvTime.setText(VideoChecker.getVideoDuration(imageItem.path));

            // Visibility is reset on every file bind because a recycled holder may have been a
            // camera row that hid the button.
            holder.mChecked.setVisibility(View.VISIBLE);
            if (VideoListContent.isImageSelected(imageItem.path)) {
                holder.mChecked.setImageResource(R.drawable.icon50_check_on);
            } else {
                holder.mChecked.setImageResource(R.drawable.icon50_check);
            }

        } else {
            // The camera entry shows a bundled icon instead of a file, and its check button is
            // hidden; its time label is not set here.
            Uri uri = FileUtils.getUriByResId(R.drawable.icon_photograph);
            LogCat.i(TAG, "onBindViewHolder" + uri);
            if(imageItem.path.endsWith(".gif")){
                Glide.with((Activity)mListener).load(uri).apply(GlideReques.itemOptions).into(holder.mDrawee);
            }else{
                DraweeUtils.showThumb(uri, holder.mDrawee);

            }
            holder.mChecked.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind, replacing those from the holder's previous item.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCat.i(TAG, "mView onClick");
                if (null != mListener) {
                    LogCat.i(TAG, "onClick: Notify the active callbacks interface ");
                    mListener.onImageItemInteraction(holder.mItem);
                }
            }
        });

        holder.mChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCat.i(TAG, "onClick: " + holder.mItem.toString());

                // A tap on an unselected video selects it only while VideoListContent holds fewer
                // than mMaxImageNumber paths; for example, with a limit of 1 and one path
                // selected, nothing toggles. A tap on a selected video always unselects it.
                if (!holder.mItem.isCamera()) {
                    //点击到了选择的按钮
                    if (!VideoListContent.isImageSelected(holder.mItem.path)) {
                        //还没选择
                        if (VideoListContent.SELECTED_IMAGES.size() < SelectorSettings.mMaxImageNumber) {
                            VideoListContent.toggleImageSelected(holder.mItem.path);
                            holder.mChecked.setImageResource(R.drawable.icon50_check_on);
                        } else {
                            // At the limit the selection is left as is and only VideoListContent's
                            // flag is raised, for the listener to read.
                            VideoListContent.bReachMaxNumber = true;
                        }
                    } else {
                        //已经选择
                        VideoListContent.toggleImageSelected(holder.mItem.path);
                        holder.mChecked.setImageResource(R.drawable.icon50_check);
                    }
                }else{
                    //点击到了照相机的按钮
                    LogCat.i(TAG, "onClick: do nothing here ");
                }

                // The listener is notified after every check tap, including refused ones and
                // camera taps.
                if (null != mListener) {
                    LogCat.i(TAG, "onClick: Notify the active callbacks interface ");
                    mListener.onImageItemSelectInteraction(holder.mItem);
                }

            }
        });
        }catch (Exception e){
            e.printStackTrace();
            // Clearing both views keeps a recycled row from showing the previous item's duration
            // and picture after a failed bind.
            holder.tvTime.setText("");
            holder.mDrawee.setImageURI((Uri) null);
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's child views, including the duration label, so binding does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public SimpleDraweeView mDrawee;
        public ImageView mChecked;
        public ImageItem mItem;
        public TextView tvTime;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mDrawee = (SimpleDraweeView) mView.findViewById(R.id.image_drawee);
            mChecked = (ImageView) mView.findViewById(R.id.image_checked);
            tvTime = (TextView) mView.findViewById(R.id.image_time);
        }

    }
}
