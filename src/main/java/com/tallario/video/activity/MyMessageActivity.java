/*
 * Hosts MyMessageFragment for one of three message lists. The "type" extra chooses the list and
 * defaults to system messages. The type selects the endpoint URL and action-bar title that the
 * fragment and title use. Logged-out users are sent away when the screen resumes.
 */
package com.tallario.video.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tallario.video.R;
import com.tallario.video.event.MainEvent;
import com.tallario.video.fragment.MyMessageFragment;

import org.greenrobot.eventbus.EventBus;

public class MyMessageActivity extends BaseActionBarActivity
{
	/**
	 * Values accepted in the "type" extra; each maps to its own list endpoint and title.
	 */
	public static final int TYPE_FLAG_SYTEM = 101;
	public static final int TYPE_FLAG_PRAISE = 102;
	public static final int TYPE_FLAG_COMMENT = 103;
	
	public int type;
	private String url;
	public int resTitleId;
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_base_fragment_actionbar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		type = getIntent().getIntExtra(
				"type", TYPE_FLAG_SYTEM);
		// A type outside the three constants leaves url null and resTitleId 0, and both are still
		// passed on.
		switch (type)
		{
			case TYPE_FLAG_SYTEM:
				url = "https://vapi.video.example/app.php?m=Message&a=getMessageList";
				resTitleId = R.string.activity_mymessage;
				break;
			case TYPE_FLAG_PRAISE:
				url = "https://vapi.video.example/app.php?m=Message&a=getPraiseList";
				resTitleId = R.string.activity_mymessage_praise;
				break;
			case TYPE_FLAG_COMMENT:
				url = "https://vapi.video.example/app.php?m=Message&a=getCommentList";
				resTitleId = R.string.str_reply;
				break;
		}
		// The switch runs before super.onCreate so url and resTitleId are already set when
		// initView and initFragment read them.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView()
	{
		super.initView();
		setActionbarTitle(resTitleId, "");
		initFragment();
	}

	private void initFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the restored fragment is kept rather than a second one being added.
		if (fragmentManager.findFragmentById(R.id.fragment) != null)
		{
			return;
		}
		MyMessageFragment fragment = MyMessageFragment.newInstance(type, url);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragment, fragment);
		transaction.commit();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!getNanduApplication().isLogined())
		{
			EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
			this.finish();
		}
	}
}
