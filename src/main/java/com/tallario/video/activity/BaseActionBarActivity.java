/*
 * Base for screens with a shared header bar: after the layout is inflated it finds the bar's
 * views, sends taps on the left, right and title areas to one listener, and routes them to
 * overridable hooks. Setters switch each side between an icon and text, or hide it when given -1
 * or null text. The bar must be in the layout, since initView throws otherwise, and the setters
 * work only once BaseActivity.onCreate has run initView; onInitViewFinish is the first hook where
 * that holds.
 */
package com.tallario.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.utils.StringUtil;

/**
 * 自定义actionbar父类,
 * 
 * 头部actionbar必须使用
 * 
 * <include layout="@layout/activity_headview_actionbar" />
 * 
 * 这个控件为actionbar的默认布局,并且必须写,方便使用
 */
public abstract class BaseActionBarActivity extends BaseActivity {

	public View actionbar;
	/** 左右按钮容器 */
	public LinearLayout llActionbarLeft, llActionbarRight;
	protected ImageView ivActionbarLeft, ivActionbarTitle, ivActionbarRight;
	protected TextView tvActionbarLeft, tvActionbarRight, tvActionbarTitle;
	protected View mView_line_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after BaseActivity.onCreate has set the content and called initView, so overrides
		// can use every bar view.
		onInitViewFinish();
	}

	/** 初始化View高层 */
	@Override
	protected void initView() {
		actionbar = findViewById(R.id.actionbar);
		// Failing here makes a missing header obvious at startup rather than as a null pointer
		// later in a setter.
		if (actionbar == null) {
			throw new RuntimeException("if you want to use BaseActionbarActivity"
					+ ",must include layout activity_headview_actionbar and "
					+ "use it after super.onCreate(bundle)");
		}
		llActionbarLeft = (LinearLayout) findViewById(R.id.ll_actionbar_left);
		ivActionbarLeft = (ImageView) findViewById(R.id.iv_actionbar_left);
		tvActionbarLeft = (TextView) findViewById(R.id.tv_actionbar_left);
		llActionbarRight = (LinearLayout) findViewById(R.id.ll_actionbar_right);
		tvActionbarRight = (TextView) findViewById(R.id.tv_actionbar_right);
		tvActionbarTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		ivActionbarTitle = (ImageView) findViewById(R.id.iv_actionbar_title);
		mView_line_top = findViewById(R.id.view_line_top);
		ivActionbarRight = (ImageView) findViewById(R.id.iv_actionbar_right);
		// The title text view is assumed present; only the image title and the two containers are
		// null-checked.
		tvActionbarTitle.setOnClickListener(onActionBarItemClickListener);

		if (ivActionbarTitle != null) {
			ivActionbarTitle.setOnClickListener(onActionBarItemClickListener);
		}

		if (llActionbarLeft != null) {
			llActionbarLeft.setOnClickListener(onActionBarItemClickListener);
		}

		if (llActionbarRight != null) {
			llActionbarRight.setOnClickListener(onActionBarItemClickListener);
		}
	}

	/**  
	 * 设置顶部分割线  
	 * @param visibility void
	 */
	protected void setViewTopLineVisibility(int visibility){
		// Null-checked because the top line view is optional in the layout.
		if(mView_line_top != null){
			mView_line_top.setVisibility(visibility) ;
		}
	}

	/** 点击事件入口 */
	private View.OnClickListener onActionBarItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag ;
			// Left and right taps always reach their hooks; title taps are dropped unless a String
			// tag was set through a title setter, and a tag of another type would fail the cast.
			switch (v.getId()) {
			case R.id.ll_actionbar_left:
				onActionbarLeftClick(v);
				break;

			case R.id.ll_actionbar_right:
				onActionbarRightClick(v);
				break;
			case R.id.iv_actionbar_title:
				tag = (String)v.getTag() ;
				if(tag == null){
					return;
				}
				onActionbarTitleClick(v,tag);
				break;
			case R.id.tv_actionbar_title:
				tag = (String)v.getTag() ;
				if(tag == null){
					return;
				}
				onActionbarTitleClick(v,tag);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置左侧按钮显示图片
	 * 
	 * @param resId
	 *            图片
	 */
	public void setActionbarLeftDrawable(int resId, String obj) {
		// -1 hides the whole left container; any other id shows the icon, hides the text and
		// stores obj as the container's tag.
		if (resId != -1) {
			llActionbarLeft.setTag(obj);
			llActionbarLeft.setVisibility(View.VISIBLE);
			ivActionbarLeft.setImageResource(resId);
			ivActionbarLeft.setVisibility(View.VISIBLE);
			tvActionbarLeft.setVisibility(View.GONE);
		} else {
			llActionbarLeft.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置主标题
	 * 
	 * @param resId
	 *            资源
	 */
	protected void setActionbarTitle(int resId, String obj) {
		if(ivActionbarTitle != null){
			ivActionbarTitle.setTag(obj);
		}
		// Both title views carry the same tag, so a tap on either reports it to
		// onActionbarTitleClick.
		tvActionbarTitle.setTag(obj);
		setActionbarTitle(resId);
	}
	
	/**
	 * 设置主标题
	 * 
	 * @param resId
	 *            资源
	 */
	protected void setActionbarTitle(int resId) {
		if (tvActionbarTitle != null) {
			if (resId != -1) {
				tvActionbarTitle.setVisibility(View.VISIBLE);
				tvActionbarTitle.setText(resId);
				if (ivActionbarTitle != null) {
					// Resource 0 removes any background from the image title.
					ivActionbarTitle.setBackgroundResource(0);
				}
			} else {
				tvActionbarTitle.setVisibility(View.GONE);
			}
		}
	}
	/**  
	 * 设置主标题颜色  
	 */
	public void setActionbarTitleColor(int id){
		if(tvActionbarTitle != null){
			tvActionbarTitle.setTextColor(getResources().getColor(id));
		}
	}

	/**
	 * 设置主标题
	 * 
	 * @param title
	 *            主标题
	 * @param obj
	 *            按下标识
	 */
	public void setActionbarTitle(String title, String obj) {
		if(ivActionbarTitle != null){
			ivActionbarTitle.setTag(obj);
		}
		tvActionbarTitle.setTag(obj);
		setActionbarTitle(title);
	}

	/**
	 * 设置主标题
	 * 
	 * @param title
	 *            主标题
	 */
	protected void setActionbarTitle(String title) {
		// When StringUtil.isBlank reports the title blank, the view is hidden rather than showing
		// empty text.
		if (!StringUtil.isBlank(title)) {
			tvActionbarTitle.setVisibility(View.VISIBLE);
			tvActionbarTitle.setText(title);
		} else {
			tvActionbarTitle.setVisibility(View.GONE);
		}
	}
	/**  
	 * 设置actionbar右侧文字  
	 * @param resId 资源id
	 */
	protected void setActionbarRightText(int resId) {
		setActionbarRightText(resId, "") ;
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
		// Text and icon share the right container: showing text hides the icon, and -1 hides the
		// container.
		if (resId != -1) {
			llActionbarRight.setTag(obj) ;
			ivActionbarRight.setVisibility(View.GONE) ;
			llActionbarRight.setVisibility(View.VISIBLE);
			tvActionbarRight.setVisibility(View.VISIBLE);
			tvActionbarRight.setText(resId);
		} else {
			llActionbarRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置actionbar右侧文字
	 * 
	 * @param text
	 *            文字
	 * @param backgroundResId
	 *            背景资源id
	 */
	protected void setActionbarRightText(String text, int backgroundResId) {
		// Null text hides the right side; this overload always tags the container with an empty
		// string and also sets the text's background.
		if (text != null) {
			llActionbarRight.setTag("") ;
			ivActionbarRight.setVisibility(View.GONE) ;
			llActionbarRight.setVisibility(View.VISIBLE);
			tvActionbarRight.setVisibility(View.VISIBLE);
			tvActionbarRight.setText(text);
			tvActionbarRight.setBackgroundResource(backgroundResId);
		} else {
			llActionbarRight.setVisibility(View.GONE);
		}
	}


	/**  
	 * 设置右侧图标  
	 */
	public void setActionbarRightDrawable(int resId) {
		setActionbarRightDrawable(resId, "") ;
	}

	/**
	 *  
	 * 设置右侧图标
	 */ 
	public void setActionbarRightDrawable(int resId,String obj) {
		// Mirror of the text setter: the icon is shown and the text hidden.
		if (resId != -1) {
			llActionbarRight.setTag(obj) ;
			tvActionbarRight.setVisibility(View.GONE) ;
			llActionbarRight.setVisibility(View.VISIBLE);
			ivActionbarRight.setImageResource(resId);
			ivActionbarRight.setVisibility(View.VISIBLE);
		} else {
			llActionbarRight.setVisibility(View.GONE);
		}
	}

	/** 左侧点击事件 **/
	protected void onActionbarLeftClick(View v) {
		// The default left action closes the screen; override to change it.
		finish();
	}

	/** 右侧点击事件 **/
	protected void onActionbarRightClick(View v) {
	}

	/**
	 * 点击事件
	 * 
	 * @param v  点击触发的View
	 * @param tag 当前view的tag属性
	 */ 
	protected void onActionbarTitleClick(View v, String tag) {
	}

	/** 初始化完成 */
	protected void onInitViewFinish() {
		
	}
}
