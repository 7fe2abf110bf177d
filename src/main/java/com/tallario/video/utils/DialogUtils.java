/*
 * Shows in-window progress overlays, a cancel-follow popup and an OK/Cancel alert. The progress
 * overlay is a view added to the activity's content once and afterwards only shown or hidden, so
 * callers keep the returned view and pass it back on the next call. The popup is held in static
 * fields shared across calls; opening it dims the activity window, and its dismiss listener
 * restores full opacity.
 */
package com.tallario.video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.constant.ThemeConstant;
import com.tallario.video.interFace.CancelAttentionListener;
import com.tallario.video.widget.GrayWhiteSkinFrameLayout;

public class DialogUtils {
	private static PopupWindow popupWindow; //取消关注弹窗
	private static View popupWindow_view; //取消关注的布局

	public static View showProgressDialog(Context context, int messgeId, View dialogView) {
		if (context == null)
			return null;
		// The null check comes before getString because resolving the resource needs the context.
		return showProgressDialog(context, context.getString(messgeId), dialogView);
	}

	public static View showProgressDialog(Context context, String message, View dialogView) {
		if (context == null)
			return null;
		boolean nonull = true;
		// A null view means first use: the layout is inflated and its background set to alpha 200
		// of 255; a view passed in is reused and made visible again.
		if (dialogView == null) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
            LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.parentLayout);
            ll.getBackground().setAlpha(200);
			nonull = false;
		} else {
			dialogView.setVisibility(View.VISIBLE);
		}
		TextView text = (TextView) dialogView.findViewById(R.id.msgTextView);
		ProgressBar bar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
		ImageView done = (ImageView) dialogView.findViewById(R.id.done);
		text.setText(message);
		// Each show resets to the spinner state and hides the done icon, whatever state the reused
		// view was left in.
		bar.setVisibility(View.VISIBLE);
		done.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Only a newly inflated view is added, so reuse does not stack copies; the cast requires
		// the context to be an Activity.
		if (!nonull)
			((Activity)context).addContentView(dialogView, params);
		return dialogView;
	}

	public static void closeProgressDialog(View view) {
		// The overlay stays attached and is only hidden, ready to be passed back for reuse.
		if (view != null)
			view.setVisibility(View.GONE);
	}

	/**
	 * 取消关注弹窗
	 */
	public static void cancelAttention(View view, final Activity context, String str, final CancelAttentionListener cancelAttentionListener, String cancelText, String attentionText){
		// The popup and its view are static and built on the first call, and again when called
		// from another activity. The gray-white skin wrapper is therefore applied or skipped per
		// build, and texts set by earlier calls on that build stay unless replaced.
		if(popupWindow != null && popupWindow_view.getContext() != context){
			popupWindow = null;
			popupWindow_view = null;
		}
		if(popupWindow == null){
			if(popupWindow_view == null){
				popupWindow_view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_attention, null);
			}
			// Wrapping replaces popupWindow_view with the frame, so the findViewById calls below
			// search through the wrapper.
			if (ThemeConstant.isGrayWhiteSkin) {
				GrayWhiteSkinFrameLayout grayWhiteSkinFrameLayout = new GrayWhiteSkinFrameLayout(context, null);
				grayWhiteSkinFrameLayout.addView(popupWindow_view);
				popupWindow_view = grayWhiteSkinFrameLayout;
			}
			popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable together with setOutsideTouchable lets a touch outside the
			// popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
		}
		// Dims by setting window alpha to 0.8; the dismiss listener is replaced on every call so
		// it resets alpha on the current activity.
		backgroundAlpha(context, 0.8f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});
		TextView textView_cancel = (TextView) popupWindow_view.findViewById(R.id.cancel);
        TextView textView_attention = (TextView) popupWindow_view.findViewById(R.id.cancel_attention);
        TextView textView_attention_title = (TextView) popupWindow_view.findViewById(R.id.cancel_attention_title);
		// A blank text leaves the button's current text, which may come from the layout or from an
		// earlier call on the same popup.
		if (!StringUtil.isBlank(cancelText)) {
			textView_cancel.setText(cancelText);
		}
		if (!StringUtil.isBlank(attentionText)) {
			textView_attention.setText(attentionText);
		}
		textView_attention_title.setText(str);
		textView_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners receive the popup so they decide when to dismiss it; a click does not
				// dismiss it here.
				cancelAttentionListener.setCancelListener(v, popupWindow);
			}
		});
        textView_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAttentionListener.setCancelAttentionListener(v, popupWindow);
			}
		});
		//显示PopupWindow
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

    /**
     * 设置阴影
     */
    public static void backgroundAlpha(Activity context, float bgAlpha)
    {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // alpha applies to the whole activity window; FLAG_DIM_BEHIND is added on every call and
        // not cleared here, even when alpha returns to 1.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
	/**
	 * 显示确定/取消弹窗
	 */
	public static void showMessageOKCancel(Context context, String message,
			String posText, String negText,
			DialogInterface.OnClickListener posListener,
			DialogInterface.OnClickListener negListener) {

		// The theme wrapper applies the AlertDialogCustom style; a null listener makes that button
		// simply close the dialog.
		new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.AlertDialogCustom)).setMessage(message)
				.setPositiveButton(posText, posListener)
				.setNegativeButton(negText, negListener).create().show();

	}

}
