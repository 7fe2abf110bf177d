/*
 * Looks up the views of a small video item row: thumbnail, start icon, duration, delete control,
 * status text, submit button and circular progress. It then sizes the thumbnail as a square.
 */
package com.tallario.video.paike.bean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.constant.Constants;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.widget.CircleProgressView;

public class ViewHolder_Video_Small extends ViewHolder_Base {

	/**
	 * Derived from the screen width when the holder is created. For a 1080-pixel screen, 1080 *
	 * 0.22666… = 244.8, which the int cast truncates to 244.
	 */
	protected final int picWidth = (int) (Constants.screenWidth * 0.22666666666666666);
	public ImageView mTv_content_pic;
	public ImageView ivStart;
	public TextView tvDuration;
	public View ivDelete;
	public TextView tvStatus;
	public Button tvSubmit;
	public CircleProgressView circleProgressView;


	public ViewHolder_Video_Small(View itemView, boolean isRight) {
		super(itemView, isRight);

		mTv_content_pic = (ImageView) itemView.findViewById(R.id.tv_content_pic);
		ivStart = (ImageView) itemView.findViewById(R.id.iv_start);
		tvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
		ivDelete = itemView.findViewById(R.id.delete);
		tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
		tvSubmit = (Button) itemView.findViewById(R.id.tv_submit);
		circleProgressView = (CircleProgressView) itemView.findViewById(R.id.progress);

		// The params object is edited in place rather than set again. Doing this before the row is
		// first laid out makes the thumbnail a picWidth square.
		ViewGroup.LayoutParams lp = mTv_content_pic.getLayoutParams();
		lp.width = picWidth;
		lp.height = picWidth;

	}
}
