/*
 * Variant of the header base class for screens with a search box: initView requires the bar, picks
 * up the search container and its EditText when present, and sends left and right taps to
 * overridable hooks. onInitViewFinish runs after BaseActivity.onCreate has inflated the layout and
 * found the views.
 */
package com.tallario.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.video.R;

/**
 * 自定义actionbar父类,带搜索框
 */
public abstract class BaseActionBarSearchActivity extends BaseActivity {

	protected View actionbar;
	/** 搜索框容器 */
	protected LinearLayout llSearch ;
	/** 左右按钮容器 */
	protected LinearLayout llActionbarLeft, llActionbarRight;
	protected TextView tvActionbarRight;
	protected View mView_line_top;
	/** 搜索框 */
	protected EditText ed_search ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInitViewFinish();
	}

	/** 初始化View高层 */
	@Override
	protected void initView() {
		actionbar = findViewById(R.id.actionbar);
		if (actionbar == null) {
			throw new RuntimeException("if you want to use BaseActionbarActivity"
					+ ",must include layout activity_headview_actionbar and "
					+ "use it after super.onCreate(bundle)");
		}
		llSearch = (LinearLayout) findViewById(R.id.ll_search) ;
		// ed_search is looked up only when the search container exists, so it stays null
		// otherwise.
		if(llSearch != null){
			ed_search = (EditText) findViewById(R.id.ed_search) ;
		}
		llActionbarLeft = (LinearLayout) findViewById(R.id.ll_actionbar_left);
		llActionbarRight = (LinearLayout) findViewById(R.id.ll_actionbar_right);
		tvActionbarRight = (TextView) findViewById(R.id.tv_actionbar_right);
		mView_line_top = findViewById(R.id.view_line_top) ;
		if (llActionbarLeft != null) {
			llActionbarLeft.setOnClickListener(onActionBarItemClickListener);
		}

		if (llActionbarRight != null) {
			llActionbarRight.setOnClickListener(onActionBarItemClickListener);
		}
	}

	/** 点击事件入口 */
	protected View.OnClickListener onActionBarItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener field is protected, so a subclass may attach it to a bt_actionbar_right
			// view as well; that id then reaches the same right-click hook.
			switch (v.getId()) {
			case R.id.ll_actionbar_left:
				onActionbarLeftClick(v);
				break;
			case R.id.ll_actionbar_right:
			case R.id.bt_actionbar_right:
				onActionbarRightClick(v);
			default:
				break;
			}
		}
	};

	/**
	 * 显示搜索框
	 */
	protected void setSearchEditTextViewVisible() {
		// Only shows the container; nothing in this class hides it again.
		if (llSearch != null) {
			llSearch.setVisibility(View.VISIBLE) ;
		}
	}
	
	/**  
	 * 设置actionbar右侧文字颜色  
	 */
	protected void setActionbarRightTextColor(int id){
		// Does nothing when the layout lacks a right text view.
		if(tvActionbarRight != null){
			tvActionbarRight.setTextColor(getResources().getColor(id));
		}
	}
	/**  
	 * 设置actionbar右侧文字  
	 * @param id 资源id
	 * void
	 */
	protected void setActionbarRightText(int id) {
		setActionbarRightText(id, "") ;
	}

	/**
	 * 设置actionbar右侧文字
	 * 
	 * @param resId
	 *            资源id
	 * @param obj
	 *            绑定对象
	 */
	protected void setActionbarRightText(int resId, String obj) {
		// -1 hides the right container; unlike the other base class, this text setter never
		// touches an icon or the text view's visibility.
		if (resId != -1) {
			llActionbarRight.setTag(obj) ;
			llActionbarRight.setVisibility(View.VISIBLE);
			tvActionbarRight.setText(resId);
		} else {
			llActionbarRight.setVisibility(View.GONE);
		}
	}


	/** 左侧点击事件 **/
	protected void onActionbarLeftClick(View v) {
		// The default left action closes the screen.
		finish();
	}

	/** 右侧点击事件 **/
	protected void onActionbarRightClick(View v) {
	}

	/** 初始化完成 */
	protected void onInitViewFinish() {
	}

}
