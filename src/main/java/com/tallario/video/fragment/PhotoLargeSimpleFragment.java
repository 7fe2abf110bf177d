package com.tallario.video.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView3;
import com.davemorrissey.labs.subscaleview.ViewUtils;
import com.tallario.video.R;

/**
 * One page of the simple photo viewer. Shows the thumbnail at once, then the full picture, which
 * opens from the tapped thumbnail's place (x, y, w, h on screen). A tap closes the viewer.
 */
public class PhotoLargeSimpleFragment extends Fragment {

    public static PhotoLargeSimpleFragment newInstance(int w, int h, int x, int y) {
        PhotoLargeSimpleFragment fragment = new PhotoLargeSimpleFragment();
        Bundle args = new Bundle();
        args.putInt("w", w);
        args.putInt("h", h);
        args.putInt("x", x);
        args.putInt("y", y);
        fragment.setArguments(args);
        return fragment;
    }

    /** Sets the picture's url and its thumbnail's url; call before the fragment is added. */
    public void setUri(String url, String urlThumb) {
        getArguments().putString("url", url);
        getArguments().putString("urlThumb", urlThumb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.misc_fragment_photo_simple, container, false);
        Bundle args = getArguments();
        SubsamplingScaleImageView3 large = (SubsamplingScaleImageView3) root.findViewById(R.id.misc_photo_large);
        ImageView thumb = (ImageView) root.findViewById(R.id.misc_photo_thumb);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        };
        large.setOnClickListener(close);
        thumb.setOnClickListener(close);
        String url = args.getString("url");
        String urlThumb = args.getString("urlThumb");
        ViewUtils.loadImage(getContext(), url, large, root.findViewById(R.id.misc_photo_progress), thumb,
                urlThumb == null ? url : urlThumb, args.getInt("w"), args.getInt("h"),
                new int[]{args.getInt("x"), args.getInt("y")});
        return root;
    }
}
