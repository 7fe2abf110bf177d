/*
 * Lets the user pick one of four font-size levels (0 to 3) and stores the choice in the
 * application object. onCreate binds four clickable rows and four check images, then reads the
 * saved level and shows its check. Each row click goes through onClick to changFontSize, which
 * moves the check and saves the level at once, with no confirm step. onResume closes the screen
 * and posts an event when no user is logged in.
 */
package com.tallario.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tallario.video.R;
import com.tallario.video.event.MainEvent;

import org.greenrobot.eventbus.EventBus;

public class SetFontSizeActivity extends BaseActionBarActivity implements View.OnClickListener
{
    private View vFontSmall, vFontNormal, vFontBig, vFontOverBig;
    private ImageView ivFontSmall, ivFontNormal, ivFontBig, ivFontOverBig;

    /**
     * Holds only the level read at startup; clicks do not update it, so after that the
     * application's stored value is the one that counts.
     */
    private int flag_font_size_switch;

    // 0 small, 1 normal, 2 big, 3 over big
    private void setFontSizeStatusView(int flag_font_size) {
        switch (flag_font_size) {
            case 0:
                ivFontSmall.setVisibility(View.VISIBLE);
                ivFontNormal.setVisibility(View.INVISIBLE);
                ivFontBig.setVisibility(View.INVISIBLE);
                ivFontOverBig.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ivFontSmall.setVisibility(View.INVISIBLE);
                ivFontNormal.setVisibility(View.VISIBLE);
                ivFontBig.setVisibility(View.INVISIBLE);
                ivFontOverBig.setVisibility(View.INVISIBLE);
                break;
            case 2:
                ivFontSmall.setVisibility(View.INVISIBLE);
                ivFontNormal.setVisibility(View.INVISIBLE);
                ivFontBig.setVisibility(View.VISIBLE);
                ivFontOverBig.setVisibility(View.INVISIBLE);
                break;
            case 3:
                ivFontSmall.setVisibility(View.INVISIBLE);
                ivFontNormal.setVisibility(View.INVISIBLE);
                ivFontBig.setVisibility(View.INVISIBLE);
                ivFontOverBig.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vFontSmall = findViewById(R.id.ll_font_size_small);
        vFontNormal = findViewById(R.id.ll_font_size_normal);
        vFontBig = findViewById(R.id.ll_font_size_big);
        vFontOverBig = findViewById(R.id.ll_font_size_over_big);

        ivFontSmall = (ImageView) findViewById(R.id.iv_font_size_small);
        ivFontNormal = (ImageView) findViewById(R.id.iv_font_size_normal);
        ivFontBig = (ImageView) findViewById(R.id.iv_font_size_big);
        ivFontOverBig = (ImageView) findViewById(R.id.iv_font_size_over_big);

        vFontSmall.setOnClickListener(this);
        vFontNormal.setOnClickListener(this);
        vFontBig.setOnClickListener(this);
        vFontOverBig.setOnClickListener(this);

        // Must come after the image views are found above, since setFontSizeStatusView
        // dereferences all four of them.
        flag_font_size_switch = getNanduApplication().getFontSizeStatus();
        setFontSizeStatusView(flag_font_size_switch);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_setting_font_size;
    }

    @Override
    public void initView()
    {
        super.initView();
        setActionbarTitle(R.string.activity_setting_font_size, "");
        setActionbarLeftDrawable(R.drawable.nv50_back, "");
    }

    @Override
    public void onClick(View v) {
        // Maps each row id to its level; for example, tapping the big row passes 2.
        switch (v.getId()) {
            case R.id.ll_font_size_small:
                changFontSize(0);
                break;
            case R.id.ll_font_size_normal:
                changFontSize(1);
                break;
            case R.id.ll_font_size_big:
                changFontSize(2);
                break;
            case R.id.ll_font_size_over_big:
                changFontSize(3);
                break;
            default:
                break;
        }
    }

    /**
     * The check is moved before the value is saved, and both happen on every tap, even when the
     * level already selected is tapped again.
     */
    private void changFontSize(int font_size) {
        setFontSizeStatusView(font_size);
        getNanduApplication().setFontSizeStatus(font_size);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no user is logged in on return, MainEvent(CHOOSE_TYPE) is posted to subscribers and this
        // screen closes, so it stays open only while logged in.
        if(!getNanduApplication().isLogined()) {
            EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
            finish();
        }
    }
}
