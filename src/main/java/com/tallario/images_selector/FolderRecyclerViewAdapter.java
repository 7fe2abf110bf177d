/*
 * Binds each FolderItem of the given list to a row. On a tap it writes the tapped position into
 * the static FolderListContent.selectedFolderIndex, redraws every row so only that one shows the
 * check mark, and passes the folder to the listener. The list is kept as given, so later changes
 * to it appear after the next notify. The selection is shared static state and is read again on
 * every bind.
 */
package com.tallario.images_selector;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallario.images_selector.models.FolderItem;
import com.tallario.images_selector.models.FolderListContent;
import com.tallario.images_selector.models.ImageItem;
import com.tallario.images_selector.utilities.DraweeUtils;
import com.tallario.video.R;
import com.tallario.video.utils.LogCat;

import java.io.File;
import java.util.List;

/**
 * Rows of the picker's folder popup: cover, name and count. A tap makes the row the selected
 * folder (FolderListContent.selectedFolderIndex) and tells the listener.
 */
public class FolderRecyclerViewAdapter extends RecyclerView.Adapter<FolderRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "FolderRecyclerViewAdapter";
    private final List<FolderItem> mValues;
    private final OnFolderRecyclerViewInteractionListener mListener;

    public FolderRecyclerViewAdapter(List<FolderItem> items, OnFolderRecyclerViewInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.misc_item_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FolderItem folder = mValues.get(position);
        holder.mName.setText(folder.name);
        // The count leaves out camera items, so a folder holding the camera tile and 12 photos
        // shows 12.
        int count = 0;
        for (ImageItem item : folder.mImages) {
            if (!item.isCamera()) {
                count++;
            }
        }
        holder.mCount.setText(holder.itemView.getContext().getString(R.string.misc_folder_count, count));
        // A missing or deleted cover file clears the drawee's controller, so a recycled row does
        // not keep the previous folder's cover.
        if (folder.coverImagePath != null && new File(folder.coverImagePath).exists()) {
            DraweeUtils.showThumb(Uri.fromFile(new File(folder.coverImagePath)), holder.mCover);
        } else {
            holder.mCover.setController(null);
        }
        holder.mChecked.setVisibility(position == FolderListContent.selectedFolderIndex ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time rather than taken from the
                // bind, because rows may have moved since then. NO_POSITION means the row is being
                // removed, and the tap is ignored.
                int pos = holder.getAdapterPosition();
                LogCat.i(TAG, "onClick: " + pos + " " + folder);
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                FolderListContent.selectedFolderIndex = pos;
                // A full refresh is used because both the newly selected row and the previously
                // selected row must redraw their check mark.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onFolderItemInteraction(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView mCover;
        public final TextView mName;
        public final TextView mCount;
        public final ImageView mChecked;

        public ViewHolder(View view) {
            super(view);
            mCover = (SimpleDraweeView) view.findViewById(R.id.misc_folder_cover);
            mName = (TextView) view.findViewById(R.id.misc_folder_name);
            mCount = (TextView) view.findViewById(R.id.misc_folder_count);
            mChecked = (ImageView) view.findViewById(R.id.misc_folder_checked);
        }
    }
}
