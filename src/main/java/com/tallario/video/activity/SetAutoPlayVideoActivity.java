/*
 * Settings screen where the user chooses when videos auto-play: on all networks, on wifi only, or
 * never. On create it reads the stored mode from the application and marks the matching row. Each
 * row tap stores and marks the new mode through switchWifi, and the actionbar's left item closes
 * the screen. onResume also closes it whenever no user is logged in.
 */
package com.tallario.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tallario.video.R;
import com.tallario.video.event.MainEvent;

import org.greenrobot.eventbus.EventBus;

public class SetAutoPlayVideoActivity extends BaseActionBarActivity implements View.OnClickListener {

	/**
	 * Mode read once at creation. Later taps store their mode straight to the application and do
	 * not update this field.
	 */
	private int flag_wifi_switch;
	private ImageView ivAll;
	private ImageView ivWifi;
	private ImageView ivClose;
	private View vAll;
	private View vWifi;
	private View vClose;
 
    /**
     * Marks the chosen auto-play mode (2 all, 1 wifi, otherwise off) and stores it.
     */
    private void switchWifi(int status) {
		if (status == 2) {
			ivAll.setVisibility(View.VISIBLE);
			ivWifi.setVisibility(View.INVISIBLE);
			ivClose.setVisibility(View.INVISIBLE);
		} else if (status == 1) {
			ivAll.setVisibility(View.INVISIBLE);
			ivWifi.setVisibility(View.VISIBLE);
			ivClose.setVisibility(View.INVISIBLE);
		} else {
			ivAll.setVisibility(View.INVISIBLE);
			ivWifi.setVisibility(View.INVISIBLE);
			ivClose.setVisibility(View.VISIBLE);
		}
		getNanduApplication().setAutoWifiStatus(status);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vAll = findViewById(R.id.rl_activity_autoplay_all);
		vWifi = findViewById(R.id.rl_activity_autoplay_wifi);
		vClose = findViewById(R.id.rl_activity_autoplay_close);
		ivAll = (ImageView) findViewById(R.id.switch_activity_autoplay_all);
		ivWifi = (ImageView) findViewById(R.id.switch_activity_autoplay_wifi);
		ivClose = (ImageView) findViewById(R.id.switch_activity_autoplay_close);
		vAll.setOnClickListener(this);
		vWifi.setOnClickListener(this);
		vClose.setOnClickListener(this); 
		flag_wifi_switch = getNanduApplication().getAutoWifiStatus();
		// Any stored value other than 1 or 2 shows the "off" row as selected.
		switchWifi(flag_wifi_switch);
	}

	@Override
	public void initView() {
		super.initView();
		setActionbarTitle(R.string.activity_setting_wifi, "");
		setActionbarLeftDrawable(R.drawable.nv50_back, "");
	}

	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_autoplay;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_activity_autoplay_all:
			switchWifi(2);
			break;
		case R.id.rl_activity_autoplay_wifi:
			switchWifi(1);
			break;
		case R.id.rl_activity_autoplay_close:
			// Stores 0, which switchWifi treats as "off".
			switchWifi(0);
			break;
		case R.id.ll_actionbar_left:
			finish();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Checked on every resume, so a logout made elsewhere closes this screen on return, after
		// MainEvent(CHOOSE_TYPE) is posted.
		if (!getNanduApplication().isLogined()) {
			EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
			finish();
		}
	}
}
