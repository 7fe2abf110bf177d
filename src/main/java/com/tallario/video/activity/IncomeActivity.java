/*
 * Shows the logged-in user's total income and real-name certification text, and sends taps to the
 * recording, income-record and certification screens. onCreate starts autoLoadData, which posts
 * the user token to the income endpoint through NanduClient. Both callback outcomes reach
 * onLoadDataFinish or a toast through runOnUiThread. isLoading keeps requests from overlapping.
 * onActivityResult reopens recording once registration has granted it.
 */
package com.tallario.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.bean.IncomeBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.MainEvent;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class IncomeActivity extends BaseActionBarActivity implements
		View.OnClickListener
{
	private final String TAG = "IncomeActivity";
	private TextView tvIncome;
	private TextView tvCertification;
	private View btPaike;
	
	/**
	 * Set true when a request starts. autoLoadData returns at once while it is set. It is cleared
	 * on response, in onLoadDataFinish, and when building the request throws.
	 */
	protected boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The load starts after super.onCreate. onLoadDataFinish writes to tvIncome and
		// tvCertification, so those fields must be assigned before a response arrives.
		autoLoadData();
	}

	@Override
	protected void initView()
	{
		// If a lookup or listener setup throws, the exception is only printed, and fields assigned
		// after the failing step stay null.
		try
		{
			super.initView();
			tvCertification = (TextView) findViewById(R.id.tv_certification_message);
			btPaike = findViewById(R.id.ll_paike);
			tvIncome = (TextView) findViewById(R.id.tv_income);
			
			btPaike.setOnClickListener(this);
			findViewById(R.id.ll_recorder).setOnClickListener(this);
			findViewById(R.id.ll_certification).setOnClickListener(this);
			initActionBar();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!getNanduApplication().isLogined())
		{
			// A logged-out user never sees this screen: MainEvent(CHOOSE_TYPE) is posted and the activity
			// closes.
			EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
			this.finish();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private void initActionBar()
	{
		setActionbarLeftDrawable(R.drawable.nv50_back, "");
		setActionbarTitle(getString(R.string.activity_income_title), "IncomeActivity");
		setActionbarRightText(R.string.activity_income_rem);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogCat.i(TAG, "onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the UI thread. A non-null bean formats totalMoney into activity_income_fee and shows
	 * Constants.realNameStatus. Null, which is passed on network failure, shows the hint text and
	 * an empty certification line. In both cases the loading flag is cleared.
	 */
	private void onLoadDataFinish(IncomeBean bean)
	{
		if (bean != null)
		{
			tvIncome.setText(getString(R.string.activity_income_fee, bean.totalMoney));
			tvCertification.setText(Constants.realNameStatus);
		}else
		{
			tvIncome.setText(getString(R.string.activity_income_fee_hint));
			tvCertification.setText("");
		}
		isLoading = false;
	}
	
	/**
	 * Posts only the token as form data. A second call while a request is in flight is ignored.
	 */
	public void autoLoadData() {
		if (isLoading)
			return;
		isLoading = true;
		try
		{
			String url = "https://vapi.video.example/app.php?m=Income&a=myIncome";
			FormBody.Builder builder = new FormBody.Builder();
			String token = getNanduApplication().getUserToken();
			builder.add("token", token);
			LogCat.i(TAG, "loadMenuInfo = " + url + "&" + builder.toString());
			NanduClient.post(url, builder, new Callback()
			{

				@Override
				public void onFailure(Call call, IOException e)
				{
					LogCat.i(TAG, "onFailure");
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							onLoadDataFinish(null);
						}
					});

				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException
				{
					LogCat.i(TAG, "loadMenuInfo = onSuccess");
					// Cleared here on the callback thread, before parsing, so a new load can start
					// while the UI update is still pending.
					isLoading = false;
					String content = new String(response.body().bytes(), "utf-8");
					LogCat.i(TAG, "response = " + content);
					final IncomeBean homeBean = IncomeBean.getBean(content);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							// The login-state filter runs for every response, including an
							// unparsable one where homeBean is null.
							RequestFilterClass.filterRespLoginState(
									IncomeActivity.this, homeBean);
							// errcode 0 updates the screen. A server errmsg or the gson_error text
							// is only toasted, so the views keep their previous contents.
							if (homeBean != null && homeBean.errcode == 0)
							{
								onLoadDataFinish(homeBean);
							}
							else if (homeBean != null
									&& homeBean.errmsg != null)
							{
								ToastUtils.showMsg(getNanduApplication(), homeBean.errmsg);
							}
							else
							{
								ToastUtils.showMsg(getNanduApplication(), R.string.gson_error);
							}
						}
					});

				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
			// Reset so that a later call can try again after the request could not be sent.
			isLoading = false;
		}
	}

	@Override
	protected void onActionbarRightClick(View view)
	{
		// Opens a web screen with MainActivity.initBean.incomeExplain, passing the same string
		// used as the right action-bar text.
		AppUtils.startWebActivity(IncomeActivity.this, null
				, MainActivity.initBean.incomeExplain, null
				, getString(R.string.activity_income_rem), false);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_income;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogCat.i(TAG, "onActivityrequestCode:" + requestCode
				+ "------onActivityresultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_PROCAMERA_LOGIN is the request code passed to startRegisterPaiKe. On return,
		// recording opens only if isProcamera() is now 1.
		if(requestCode == MainActivity.REQUEST_PAIKE_LOGIN || requestCode == MainActivity.REQUEST_PROCAMERA_LOGIN ) {
			try
			{
				// Only a flag of 1 after registration opens recording. Any exception here is
				// printed and ignored.
				if(getNanduApplication().isProcamera() == 1) {
					AppUtils.startVideoRecordActivity(this);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			// Users with isProcamera() equal to 1 go straight to recording. Others go to
			// registration with REQUEST_PROCAMERA_LOGIN, whose result onActivityResult handles.
			case R.id.ll_paike:
				//派课入口开放权限
				if(getNanduApplication().isProcamera() == 1) {
					AppUtils.startVideoRecordActivity(this);
				}else {
					AppUtils.startRegisterPaiKe(this,MainActivity.REQUEST_PROCAMERA_LOGIN);
				}
				break;
			case R.id.ll_recorder:
				//收入记录
				AppUtils.startIncomeListActivity(this);
				break;
			case R.id.ll_certification:
				//认证
				if (!StringUtil.isBlank(Constants.realNameUrl))
					AppUtils.startWebActivity(this, null, Constants.realNameUrl,
							null, null, false);
				break;
		}
	}
}
