/*
 * Shows one of two screens chosen by the boolean intent extra "qrcode": a centre-cropped image
 * under the activity_setting_qrcode title, or an about page with a square image, a version line
 * and two views revealed by tapping the image. The left icon closes the screen through the base
 * class, whose setup in super.onCreate must finish before any view here is looked up.
 */
package com.tallario.video.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.constant.Constants;

public class AboutActivity extends BaseActionBarActivity {

	private String mPageName = "AboutActivity";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	Bitmap bg = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionbarLeftDrawable(R.drawable.nv50_back, "");

		ImageView imageView = (ImageView) findViewById(R.id.iv_activity_about_bg);

		// Failures in either branch, including OutOfMemoryError, are caught and dropped, leaving
		// the screen partly set up.
		try {
			if (getIntent().getBooleanExtra("qrcode", false)) {
				mPageName = "AboutActivity_qrcode";
				setActionbarTitle(R.string.activity_setting_qrcode);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageBitmap(bg);
			} else {
				mPageName = "AboutActivity_about";
				setActionbarTitle(R.string.activity_setting_about);
				TextView tv_ver = (TextView) findViewById(R.id.tv_activity_about_ver);
				// Side and top margin scale with the screen width that BaseActivity stores: on a
				// 1080 px screen the image is 360 by 360 px with a 270 px margin.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Constants.screenWidth / 3
						, Constants.screenWidth / 3);
				layoutParams.topMargin = Constants.screenWidth/4;
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				imageView.setLayoutParams(layoutParams);
				tv_ver.setText("version:" + Constants.versionName + "." + Constants.versionCode);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.tv_activity_about_line).setVisibility(View.VISIBLE);
						findViewById(R.id.tv_activity_about_name).setVisibility(View.VISIBLE);
					}
				});
			}
		}catch (Exception | OutOfMemoryError e){}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's pixels, and nulling bg makes a later pass skip it.
		if (bg!=null&&!bg.isRecycled()){
			bg.recycle();
			bg = null;
		}
		System.gc();
	} 

}
