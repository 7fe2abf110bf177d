/*
 * Shows a swipeable full-screen preview of a list of image paths and lets the user either uncheck
 * images or delete them, then returns the resulting list to the caller. onCreate fills the static
 * ImageListContent.SELECTED_IMAGES from intent extras, builds one page view per path through
 * initListViews, and hands that list to MyPageAdapter. The field location, updated by the
 * page-change listener, tells GalleryDelListener and del which index to act on, so
 * SELECTED_IMAGES, listViews and states stay index-aligned. The "type" extra picks the mode: "1"
 * shows a page counter and a delete action, other values show a confirm button, and null also adds
 * a check toggle to each page.
 */
package com.tallario.video.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallario.images_selector.models.ImageListContent;
import com.tallario.video.R;
import com.tallario.video.photoview.PhotoView;
import com.tallario.video.widget.CustomViewPager;
import com.tallario.video.utils.Bimp;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.LogCat;

import java.io.File;
import java.util.ArrayList;

/**
 * 游览图片
 */
public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {


    // 返回按钮
    private View mButtonBack;
    // 确定按钮
    private Button mButtonConfirm;
    // 删除按钮
    private View llDel;
    private Context mContext;

    private CustomViewPager pager;
    /**
     * 选中状态切换监听
     */
    private GalleryDelListener delListener;
    private MyPageAdapter adapter;
    /**
     * Shared by every check button built in initListViews; onCreate sets it before the pages are
     * built, with 16 px margins and right gravity.
     */
    FrameLayout.LayoutParams lp;
    private TextView tvTitle, tvLeft;
    private String type;
    private String path;
    private int position;
    /**
     * Index of the page currently shown, starting at 0; onPageSelected keeps it current, and both
     * the check listener and del act on this index.
     */
    private int location = 0;
    private ArrayList<View> listViews = null;
    /**
     * One flag per entry of SELECTED_IMAGES, same order; true means the image stays in the result
     * when the confirm button is pressed.
     */
    private boolean[] states;// 选中/不选中

    private final String mPageName = "GalleryActivity";
    /**
     * Count of true entries in states, shown in the confirm button text and the counter.
     */
    private int selNum = 0;
    /**
     * Index of a path that was appended because the caller's list did not contain it; stays -1
     * otherwise, so no page starts unchecked.
     */
    int unSeelctPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plugin_camera_gallery);
        mContext = this;
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                LogCat.i("BaseActivity", "haveStausBar true");
                int vis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(vis);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 取消半透明状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            Intent intent = getIntent();
            // parseInt throws when the extra is absent or not numeric, and the catch block below
            // then skips all remaining setup.
            position = Integer.parseInt(intent.getStringExtra("position"));
            type = intent.getStringExtra("type");
            path = intent.getStringExtra("path");
            int currentPostion = intent.getIntExtra("ID", 0);
            ArrayList<String> initSList = intent.getStringArrayListExtra("selector_initial_selected_list");

            //初始化添加过来的选中的数据和清空原有的
            ImageListContent.SELECTED_IMAGES.clear();
            //如果有文件路径，把这个路径放到list的shou条，后面设置他为选中的
            if (path != null && path.length() > 1) {
                if (initSList == null) {
                    initSList = new ArrayList<>();
                }
                boolean isContain = false;
                // If the path is already in the list, the pager opens on its existing index
                // instead of appending it again.
                for (int i = 0; i < initSList.size(); i++) {
                    if (initSList.get(i).equals(path)) {
                        isContain = true;
                        currentPostion = i;
                        break;
                    }
                }
                //如果initSList里面不包含这个当前的要右键点开的图片地址，就加上
                if (!isContain) {
                    // Example: list [a, b] with path c becomes [a, b, c], and unSeelctPos and
                    // currentPostion become 2.
                    initSList.add(path);
                    unSeelctPos = initSList.size() - 1;
                    //然后右键的图片的pos是这个新加的位置,unSeelctPos
                    currentPostion = unSeelctPos;
                }

            }
            if (initSList != null && initSList.size() > 0) {
                ImageListContent.SELECTED_IMAGES.addAll(initSList);

                //默认是全选中的
                states = new boolean[ImageListContent.SELECTED_IMAGES.size()];
                for (int i = 0; i < states.length; i++) {
                    states[i] = true;
                }
                selNum = states.length;

                LogCat.i("GalleryActivity", "onCreate:selNum:" + selNum + " unSeelctPos:" + unSeelctPos);
                //如果原有的选中的list中是最后一个，就重置中没选中
                if (unSeelctPos == selNum - 1) {
                    states[unSeelctPos] = false;
                    selNum--;
                    LogCat.i("GalleryActivity", "onCreate:selNum:" + selNum + " unSeelctPos:" + unSeelctPos);
                }

            }
            //返回左键
            mButtonBack = findViewById(R.id.ll_actionbar_left);
            mButtonBack.setOnClickListener(this);
            //删除
            llDel = findViewById(R.id.ll_actionbar_right);
            llDel.setOnClickListener(this);
            mButtonConfirm = (Button) findViewById(R.id.bt_actionbar_right);
            mButtonConfirm.setOnClickListener(this);
            tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
            tvLeft = (TextView) findViewById(R.id.tv_actionbar_left);

            initActionBar();


            // Mode "1" shows a one-based counter and the delete action; every other value shows
            // the confirm button and a title instead.
            if (type != null && type.equals("1")) {

                tvLeft.setVisibility(View.VISIBLE);
                // Example: opening on index 1 of three images shows "(2/3)".
                tvLeft.setText("(" + (currentPostion + 1) + "/" + ImageListContent.SELECTED_IMAGES.size() + ")");
                llDel.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.GONE);
            } else {
                mButtonConfirm.setVisibility(View.VISIBLE);
                tvLeft.setVisibility(View.GONE);
                llDel.setVisibility(View.GONE);
                mButtonConfirm.setTextColor(getResources().getColor(R.color.default_item_title_black));
                tvTitle.setText(getString(R.string.activity_preview));
            }
            tvTitle.setTextColor(getResources().getColor(R.color.default_item_title_black));

            isShowOkBt();

            pager = (CustomViewPager) findViewById(R.id.gallery01);
            pager.setOnPageChangeListener(pageChangeListener);
            lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(16, 16, 16, 16);
            lp.gravity = Gravity.RIGHT;

            // Pages are built in list order, so page i, states[i] and SELECTED_IMAGES entry i
            // refer to the same image.
            int size = ImageListContent.SELECTED_IMAGES.size();
            for (int i = 0; i < size; i++) {
                String path = ImageListContent.SELECTED_IMAGES.get(i);
                LogCat.i("GalleryActivity", "onCreate:" + path);
                initListViews(path, i);
            }

            adapter = new MyPageAdapter(listViews);
            pager.setAdapter(adapter);
            int padding = getResources().getDimensionPixelOffset(R.dimen.margin_10);
            pager.setPageMargin(padding);
            // Opens on the clicked image, whose index may have been changed above to the existing
            // or appended entry.
            pager.setCurrentItem(currentPostion);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent-status bit in the window flags, leaving the other
        // flags unchanged.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initListViews(String path, final int location) {
        if (listViews == null)
            listViews = new ArrayList<View>();

        PhotoView img = new PhotoView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // GIF paths and paths with no existing file are loaded by Glide; an existing non-GIF file
        // is decoded through ImageListContent.getBitmap.
        if (path.endsWith(".gif")) {
            Glide.with(this).load(path).apply(GlideReques.blurImgOptions).into(img);
        } else {
            File file = new File(path);
            if (file.exists()) {
                Bitmap bm = ImageListContent.getBitmap(path);
                img.setImageBitmap(bm);
            } else {
                Glide.with(this).load(path).apply(GlideReques.blurImgOptions).into(img);
            }
        }
        // Only when no type was passed is each page wrapped in a FrameLayout with a check button
        // laid over the image at the right.
        if (type == null) {
            FrameLayout view;
            view = new FrameLayout(this);
            ImageButton imageButton = new ImageButton(this);
            imageButton.setTag(new Integer(location));
            imageButton.setLayoutParams(lp);

            // The starting icon matches states: the appended path gets the unchecked icon, every
            // other page the checked one.
            if (location == unSeelctPos) {
                imageButton.setBackgroundResource(R.drawable.icon50_check);
            } else {
                imageButton.setBackgroundResource(R.drawable.icon50_check_on);
            }
            // One listener instance is shared by all check buttons; it reads the current page
            // index, not which button was built for which page.
            if (delListener == null) {
                delListener = new GalleryDelListener();
            }
            imageButton.setOnClickListener(delListener);
            view.addView(img);
            view.addView(imageButton);
            listViews.add(view);
        } else
            listViews.add(img);
    }

    /**
     * 图片翻页适配器
     *
     */

    class MyPageAdapter extends PagerAdapter {
        /**
         * Holds the same list object the activity keeps, so removals made by del show up here.
         */
        private ArrayList<View> listViews;

        /**
         * Cached count; setListViews must be called after the list changes so getCount reflects
         * the new size.
         */
        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {// 构造函数
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {// 自己写的一个方法用来添加数据
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        @Override
        public int getCount() {// 返回数量
            return size;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {// 销毁View对象
            ((CustomViewPager) container).removeView(listViews.get(position
                    % size));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {// 返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
            try {
                ((CustomViewPager) container).addView(listViews.get(position % size), 0);
            } catch (Exception e) {

            }

            return listViews.get(position % size);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged,
            // which del relies on after removing a view.
            return POSITION_NONE;
        }

    }

    private class GalleryDelListener implements View.OnClickListener {// 切换当前图片的选中状态
        @Override
        public void onClick(View v) {
            LogCat.i("GalleryActivity", "GalleryDelListener:onClick:" + location);

            Integer i = (Integer) v.getTag();
            // Flips the flag for the page on screen and moves selNum and Bimp.max the same way, so
            // the counts follow each toggle.
            states[location] = !states[location];
            if (states[location]) {
                ((ImageView) v).setBackgroundResource(R.drawable.icon50_check_on);
                Bimp.max++;
                selNum++;
            } else {
                ((ImageView) v).setBackgroundResource(R.drawable.icon50_check);
                selNum--;
                Bimp.max--;
            }
            // Mode "1" shows the checked count in the counter; other modes show it in the confirm
            // button along with Bimp.num.
            if (type != null && type.equals("1")) {
                tvLeft.setText("(" + (selNum) + "/" + ImageListContent.SELECTED_IMAGES.size() + ")");
            } else {
                mButtonConfirm.setText(getString(R.string.selector_action_done, selNum, Bimp.num));
            }
        }
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int selectedPosition) {// 页面选择响应函数
            location = selectedPosition;
            if (type != null && type.equals("1")) {
                // Keeps the counter one-based for the newly selected page, for example index 0 of
                // 4 shows "(1/4)".
                tvLeft.setText("(" + (location + 1) + "/" + ImageListContent.SELECTED_IMAGES.size() + ")");
            }
        }

        @Override
        public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {// 页面滑动响应函数

        }

        @Override
        public void onPageScrollStateChanged(int state) {// 滑动状态改变

        }
    };

    private void del() {
        // When the last page is deleted the list is emptied and the screen closes instead of
        // leaving an empty pager.
        if (listViews.size() == 1) {// 删除完了以后则执行以下操作
            ImageListContent.SELECTED_IMAGES.clear();
            Bimp.max = 0;
            // In mode "1" the caller gets the now empty list; otherwise the button text is updated
            // and a change broadcast is sent before closing.
            if (type != null && type.equals("1")) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selector_results",
                        ImageListContent.SELECTED_IMAGES);
                setResult(RESULT_OK, intent);
            } else {
                mButtonConfirm.setText(getString(R.string.selector_action_done,
                        ImageListContent.SELECTED_IMAGES.size(), Bimp.num));
                sendBroadcast(new Intent(
                        "data.broadcast.action.change"));
            }
            finish();
        } else {
            // The same index is removed from SELECTED_IMAGES and listViews so their entries stay
            // aligned.
            ImageListContent.SELECTED_IMAGES.remove(location);
            Bimp.max--;

            // The pager's children are removed before the adapter gets the shortened list;
            // notifyDataSetChanged then rebuilds the pages.
            pager.removeAllViews();
            listViews.remove(location);
            adapter.setListViews(listViews);

            if (type != null && type.equals("1")) {
                tvLeft.setText("(" + (location + 1) + "/" + ImageListContent.SELECTED_IMAGES.size() + ")");
            } else {
                mButtonConfirm.setText(getString(R.string.selector_action_done,
                        ImageListContent.SELECTED_IMAGES.size(), Bimp.num));
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void isShowOkBt() {
        // True whenever type is not "1", including null.
        if (type == null || type != null && !type.equals("1")) {

            // The button is clickable only while at least one image is in the list.
            if (ImageListContent.SELECTED_IMAGES.size() > 0) {
                mButtonConfirm.setText(getString(R.string.selector_action_done, selNum, Bimp.num));
                mButtonConfirm.setClickable(true);
                mButtonConfirm.setTextColor(Color.WHITE);
            } else {
                mButtonConfirm.setClickable(false);
                mButtonConfirm.setTextColor(Color.parseColor("#E1E0DE"));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
        // Only back is handled and consumed here. Every other key code goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Mode "1" returns the list as it stands after any deletions; other modes report
                // cancellation and return no list.
                if (type != null && type.equals("1")) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selector_results",
                            ImageListContent.SELECTED_IMAGES);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonBack) {

            LogCat.i("GalleryActivity", "onActionbarLeftClick:");
            //---------------- 退出页面 处理 -------------------
            if (type != null && type.equals("1")) {
                LogCat.i("GalleryActivity", "onActionbarLeftClick:RESULT_OK");
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selector_results",
                        ImageListContent.SELECTED_IMAGES);
                setResult(RESULT_OK, intent);
            } else {
                LogCat.i("GalleryActivity", "onActionbarLeftClick:RESULT_CANCELED");
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (view == mButtonConfirm) {

            //---------------- 确认 处理 -------------------

            if (type != null && type.equals("1")) {
                showMessageOKCancel(getString(R.string.activity_is_delete_picture),
                        getString(R.string.string_nd_ok), getString(R.string.str_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                del();
                            }
                        }, null);
            } else {

                //去除删除了的图片添加到删除前的list中去
                if (null != states) {
                    // Unchecked entries are removed from the end backwards so earlier indices do
                    // not shift; for example states [true, false, false] removes index 2, then 1,
                    // leaving one image.
                    for (int i = states.length - 1; i >= 0; i--) {
                        if (!states[i]) {
                            //如果没选中，就删除
                            ImageListContent.SELECTED_IMAGES.remove(i);
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selector_results",
                        ImageListContent.SELECTED_IMAGES);
                setResult(RESULT_OK, intent);
                finish();
            }
            LogCat.i("GalleryActivity", "onActionbarRightClick:");

        } else if (view == llDel) {
            LogCat.i("GalleryActivity", "onActionbarRightClick:del");

            //---------------- 删除图片 处理 -------------------
            showMessageOKCancel(getString(R.string.activity_is_delete_picture),
                    getString(R.string.string_nd_ok), getString(R.string.str_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            del();
                        }
                    }, null);
        }
    }


    private void showMessageOKCancel(String message, String Ok, String cancel, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // The dialog uses the AlertDialogCustom style through a ContextThemeWrapper around this
        // activity.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setMessage(message).setPositiveButton(Ok, okListener).setNegativeButton(cancel, cancelListener).create().show();

    }

    private void initActionBar() {
    }
}
