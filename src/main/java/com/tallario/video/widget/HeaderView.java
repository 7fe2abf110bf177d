/*
 * Avatar header that inflates a layout holding a circular image and a small corner badge. The
 * avatar is loaded with Glide from a URL. The badge is shown, hidden or given a drawable either by
 * a numeric badge code or by a role tag. The tag overload first loads the avatar and then maps the
 * tag to a badge code.
 */
package com.tallario.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tallario.video.R;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class HeaderView extends FrameLayout {
    private ImageView iv_red;
    private CircleImageView civ_header;
    /**
     * This is kept from the constructor for the Glide and resource lookups.
     */
    private Context context;

    /**
     * These are the badge codes for setRightBottomImageViewUrl: 0 clears and hides the badge,
     * while 1 and 2 each show it with a different drawable.
     */
    public final static int DEFAULT_V = 0;
    public final static int BLUE_V = 1;
    public final static int RED_V = 2;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.common_header_view, this);
        // The child lookups only work once inflate has added the layout to this frame, so initView
        // must run after it.
        initView();
    }

    public void initView() {
        iv_red = (ImageView) findViewById(R.id.iv_red);
        civ_header = (CircleImageView) findViewById(R.id.header);
    }

    public void setRightBottomImageIsVisible(boolean isVisible) {
        if (isVisible) iv_red.setVisibility(VISIBLE);
        else iv_red.setVisibility(GONE);
    }

    public void setRightBottomImageViewUrl(int imageId) {
        // A code other than the three constants matches no case and leaves the badge unchanged.
        switch (imageId) {
            case DEFAULT_V:
                iv_red.setImageDrawable(null);
                setRightBottomImageIsVisible(false);
                break;
            case BLUE_V:
                setRightBottomImageIsVisible(true);
                iv_red.setImageDrawable(context.getResources().getDrawable(R.drawable.nv40_v));
                break;
            case RED_V:
                setRightBottomImageIsVisible(true);
                iv_red.setImageDrawable(context.getResources().getDrawable(R.drawable.nd24_v));
                break;
        }
    }


    public void setImageViewUrl(String url) {
        // A blank URL is skipped, so the avatar keeps whatever image it already showed.
        if (!StringUtil.isBlank(url)) {
            Glide.with(context).load(url).apply(GlideReques.itemOptions).into(civ_header);
        }
    }

    public void setImageViewUrl(String url, String tag) {
        setImageViewUrl(url);
        // For example, "journalist" shows the badge with the RED_V drawable, while "member" and
        // any unknown tag hide it.
        switch (tag) {
            case "member":
                setRightBottomImageIsVisible(false);
                break;
            case "organization":
                setRightBottomImageIsVisible(true);
                setRightBottomImageViewUrl(BLUE_V);
                break;
            case "journalist":
                setRightBottomImageIsVisible(true);
                setRightBottomImageViewUrl(RED_V);
                break;
            default:
                setRightBottomImageIsVisible(false);
                break;
        }
    }
}
