/*
 * Hosts IncomeListFragment to show the income record list, handing it the optional "uid" intent
 * extra. The screen closes for logged-out users.
 */
package com.tallario.video.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tallario.video.R;
import com.tallario.video.event.MainEvent;
import com.tallario.video.fragment.IncomeListFragment;

import org.greenrobot.eventbus.EventBus;

public class IncomeListActivity extends BaseActionBarActivity
{

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_base_fragment_actionbar;
	}

	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate so uid is already set when initFragment builds the fragment.
		// It is null when the intent has no "uid" extra.
		uid = getIntent().getStringExtra("uid");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView()
	{
		super.initView();
		setActionbarTitle(R.string.activity_income_record, "");
		initFragment();
	}

	private void initFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager restores the existing fragment, so adding another
		// would stack a duplicate.
		if (fragmentManager.findFragmentById(R.id.fragment) != null)
		{
			return;
		}
		IncomeListFragment fragment = IncomeListFragment.newInstance(uid);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragment, fragment);
		transaction.commit();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A logged-out user is sent back through MainEvent(CHOOSE_TYPE) and this screen closes.
		if (!getNanduApplication().isLogined())
		{
			EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
			this.finish();
		}
	}
}
