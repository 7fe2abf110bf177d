/*
 * Shows one channel's list screen. The "name", "api" and "refresh" intent extras are read before
 * the base setup runs. The name becomes the action bar title, and a DiscoveryMainFragment built
 * from the name and api fills the fragment container. Tapping the title scrolls that fragment's
 * recycler view back to the top.
 */
package com.tallario.video.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tallario.video.R;
import com.tallario.video.fragment.DiscoveryMainFragment;

public class ChannelActivity extends BaseActionBarActivity {

	private final String TAG = "ChannelActivity";
	private String name;
	private String api;
	private String refresh;
	private DiscoveryMainFragment contentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		name = getIntent().getStringExtra("name");
		api = getIntent().getStringExtra("api");
		refresh = getIntent().getStringExtra("refresh");
		// A missing "api" extra asks the activity to finish, but execution still carries on into
		// super.onCreate below.
		if(api == null){
			finish();
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		try {
			super.initView();
			initActionBar();
			initFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActionbarTitleClick(View view, String type) {
		// Only title taps tagged with this activity's TAG, as set in initActionBar, scroll the
		// list. The child-count check skips the scroll while the recycler view shows no items.
		if (type.equals(TAG)) {
			if (contentFragment.getRecyclerView().getChildCount() > 0) {
				contentFragment.getRecyclerView().scrollToPosition(0);
				contentFragment.getRecyclerView().smoothScrollToPosition(0);
			}
		}
	}

	private void initActionBar() {
		setActionbarLeftDrawable(R.drawable.nv50_back, "");
		setActionbarTitle(name, TAG);
	}

	private void initFragment() {
		try{
			FragmentManager fm = getSupportFragmentManager();
			// If the manager already holds a fragment in the container, such as after the activity
			// is recreated, that instance is kept as contentFragment and no second copy is added.
			contentFragment = (DiscoveryMainFragment) fm.findFragmentById(R.id.fragment);
			if (contentFragment != null) {
				return;
			}
			contentFragment = DiscoveryMainFragment.newInstance(name,api+"",null,0,name);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment, contentFragment);
			ft.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_base_fragment_actionbar;
	}
}
