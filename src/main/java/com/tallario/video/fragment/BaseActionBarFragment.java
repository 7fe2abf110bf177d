/*
 * Adds a shared action bar to fragments: initView looks up the left, right and title views under
 * R.id.actionbar in the inflated layout and wires the clickable ones to one listener. That
 * listener dispatches by view id to the overridable onActionbarLeftClick, onActionbarRightClick
 * and onActionbarTitleClick hooks. The setter methods show, hide and fill those views and store a
 * button_text in each view's tag, which the listener hands to the title hook. Subclasses must let
 * initView run through super.initView before calling any setter, since the setters read the fields
 * it fills.
 */
package com.tallario.video.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.utils.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class BaseActionBarFragment extends BaseFragment {

    /**
     * Root of the action bar in the layout; when the layout has no R.id.actionbar view this stays
     * null and none of the other view fields below are looked up.
     */
    protected View actionbar;
    protected ImageView ivActionbarTitle;
    protected TextView tvActionbarTitle;
    protected View mView_line_top;
    protected LinearLayout llActionbarLeft;
    protected LinearLayout llActionbarRight;
    protected TextView tvActionbarLeft;
    protected ImageView ivActionbarLeft;
    protected TextView tvActionbarRight;
    protected CircleImageView ciActionBarRight;
    protected ImageView ivActionbarRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化actionbar，子类覆盖此方法可更改部分subview字体或者颜色，按钮显示隐藏等。 父类的initView()方法要保留 子类中使用时需要放在所有的title相关操作代码前面。
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        actionbar = view.findViewById(R.id.actionbar);
        // Every sub-view lookup depends on the action bar being present, and the setters that
        // dereference these fields without a null check need it in the layout.
        if (actionbar != null) {
            llActionbarLeft = (LinearLayout) view.findViewById(R.id.ll_actionbar_left);
            ivActionbarLeft = (ImageView) view.findViewById(R.id.iv_actionbar_left);
            tvActionbarLeft = (TextView) view.findViewById(R.id.tv_actionbar_left);
            if (llActionbarLeft != null) {
                // The left and right containers and both title views share one listener, which
                // tells them apart by view id.
                llActionbarLeft.setOnClickListener(onActionBarItemClickListener);
            }
            llActionbarRight = (LinearLayout) view.findViewById(R.id.ll_actionbar_right);
            tvActionbarRight = (TextView) view.findViewById(R.id.tv_actionbar_right);
            tvActionbarTitle = (TextView) view.findViewById(R.id.tv_actionbar_title);
            ivActionbarTitle = (ImageView) view.findViewById(R.id.iv_actionbar_title);
            mView_line_top = view.findViewById(R.id.view_line_top);
            if (llActionbarRight != null) {
                llActionbarRight.setOnClickListener(onActionBarItemClickListener);
            }
            ivActionbarRight = (ImageView) view.findViewById(R.id.iv_actionbar_right);
            ciActionBarRight = (CircleImageView) view.findViewById(R.id.iv_actionbar_rightcircle);
            if (tvActionbarTitle != null) {
                tvActionbarTitle.setOnClickListener(onActionBarItemClickListener);
            }
            if (ivActionbarTitle != null) {
                ivActionbarTitle.setOnClickListener(onActionBarItemClickListener);
            }
        }
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE, and does nothing when the layout has no
     * view_line_top.
     */
    protected void setViewTopLineVisibility(int visibility) {
        if (mView_line_top != null) {
            mView_line_top.setVisibility(visibility);
        }
    }

    /**
     * actionbar左边点击时候的响应
     *
     * @param view
     */
    protected void onActionbarLeftClick(View view) {

    }

    /**
     * actionbar右边点击时候的响应
     *
     * @param view
     */
    protected void onActionbarRightClick(View view) {

    }

    /**
     * actionbar标题点击时候的响应
     *
     * @param view
     * @param button_text 标题的tag值
     */
    protected void onActionbarTitleClick(View view, String button_text) {

    }

    /**
     * Stores an empty tag with the icon; passing -1 hides the left area instead.
     */
    public void setActionbarLeftDrawable(int drawableId) {
        setActionbarLeftDrawable(drawableId, "");
    }

    public void setActionbarLeftDrawable(Bitmap bitmap) {
        // A null bitmap hides the whole left area; a non-null one shows the image in place of the
        // left text and resets the tag to an empty string.
        if (bitmap != null) {
            llActionbarLeft.setTag("");
            ivActionbarLeft.setVisibility(View.VISIBLE);
            if (tvActionbarLeft != null) {
                tvActionbarLeft.setVisibility(View.GONE);
            }

            ivActionbarLeft.setImageBitmap(bitmap);
            llActionbarLeft.setVisibility(View.VISIBLE);
        } else {
            llActionbarLeft.setVisibility(View.GONE);
        }
    }

    // 设置左侧图标
    public void setActionbarLeftDrawable(int drawableId, String button_text) {
        // -1 means no icon: it hides the left container and leaves its tag and image as they were.
        // Otherwise the image replaces the left text, and button_text becomes the container's tag.
        if (drawableId != -1) {
            llActionbarLeft.setTag(button_text);
            ivActionbarLeft.setVisibility(View.VISIBLE);
            if (tvActionbarLeft != null) {
                tvActionbarLeft.setVisibility(View.GONE);
            }
            ivActionbarLeft.setImageResource(drawableId);
            llActionbarLeft.setVisibility(View.VISIBLE);
        } else {
            llActionbarLeft.setVisibility(View.GONE);
        }
    }

    // 设置标题文字
    protected void setActionbarTitle(int titleResId, String button_text) {
        // Both title views get the same tag, so a click on either passes button_text to
        // onActionbarTitleClick; without a tag the listener ignores title clicks.
        ivActionbarTitle.setTag(button_text);
        tvActionbarTitle.setTag(button_text);
        setActionbarTitle(titleResId);
    }

    // 设置标题文字
    protected void setActionbarTitle(int titleResId) {
        if (tvActionbarTitle != null) {
            // -1 hides the title text; any other id shows it and removes the title image's
            // background resource.
            if (titleResId != -1) {
                tvActionbarTitle.setVisibility(View.VISIBLE);
                tvActionbarTitle.setText(titleResId);
                if (ivActionbarTitle != null) {
                    ivActionbarTitle.setBackgroundResource(0);

                }
            } else {
                tvActionbarTitle.setVisibility(View.GONE);
            }
        }
    }

    // 重载设置标题文字

    public void setActionbarTitle(String title, String button_text) {
        // Unlike the int overload, this tolerates a layout without a title image view, but the
        // title text view is still required.
        if (ivActionbarTitle != null)
            ivActionbarTitle.setTag(button_text);
        tvActionbarTitle.setTag(button_text);
        setActionbarTitle(title);
    }

    protected void setActionbarTitle(String title) {
        // A title that StringUtil.isBlank rejects hides the text view instead of showing an empty
        // label.
        if (!StringUtil.isBlank(title)) {
            tvActionbarTitle.setVisibility(View.VISIBLE);
            tvActionbarTitle.setText(title);
        } else {
            tvActionbarTitle.setVisibility(View.GONE);
        }
    }

    public void setActionbarRightDrawable(int drawableId) {
        setActionbarRightDrawable(drawableId, "");
    }

    // 设置右侧图标
    protected void setActionbarRightDrawable(int drawableId, String button_text) {
        // -1 hides the right container. Otherwise the icon is shown in the plain image view, the
        // right text and the circular image are hidden, and button_text becomes the container's
        // tag; the right hook receives only the view, so it must read the tag itself.
        if (drawableId != -1) {
            llActionbarRight.setTag(button_text);
            if (tvActionbarRight != null) {
                tvActionbarRight.setVisibility(View.GONE);
            }
            llActionbarRight.setVisibility(View.VISIBLE);
            ivActionbarRight.setImageResource(drawableId);

            ciActionBarRight.setVisibility(View.GONE);
        } else {
            llActionbarRight.setVisibility(View.GONE);
        }

    }

    /**
     * Left and right clicks go straight to their hooks, while a title click is forwarded only when
     * the clicked view carries a tag. For example, after setActionbarTitle("Home", "home") a tap
     * on the title passes "home", and before any tag is set title taps do nothing.
     */
    protected View.OnClickListener onActionBarItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            String button_text = null;
            switch (id) {
                case R.id.ll_actionbar_left:
                    onActionbarLeftClick(v);
                    break;
                case R.id.ll_actionbar_right:
                    onActionbarRightClick(v);
                    break;
                case R.id.tv_actionbar_title:
                    button_text = (String) v.getTag();
                    if (button_text == null) {
                        return;
                    }
                    onActionbarTitleClick(v, button_text);
                    break;
                case R.id.iv_actionbar_title:
                    button_text = (String) v.getTag();
                    if (button_text == null) {
                        return;
                    }
                    onActionbarTitleClick(v, button_text);
                    break;
            }
        }
    };

}
