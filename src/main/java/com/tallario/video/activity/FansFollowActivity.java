/*
 * Hosts a fans or following list. onCreate reads type, title, uid and url from the intent and
 * finishes if type is 0 or url is missing. initView sets the action bar title and adds a
 * FansFollowFragment built from the same extras.
 */
package com.tallario.video.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tallario.video.R;
import com.tallario.video.fragment.FansFollowFragment;

/**
 * 粉丝与关注列表
 */
public class FansFollowActivity extends BaseActionBarActivity {


    private int type;
    private int title;
    private String uid;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields are already set if the base
        // class runs initView during that call.
        type = getIntent().getIntExtra("type", 0);
        title = getIntent().getIntExtra("title", 0);
        uid = getIntent().getStringExtra("uid");
        url = getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);
        if (type == 0 || url == null) {
            finish();
            return;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setActionbarTitle(title, "");
        initFragment();
    }

    private void initFragment() {
        // A fragment already in the container, such as one the fragment manager restored after
        // recreation, is kept rather than adding a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) != null) {
            return;
        }
        FansFollowFragment mFansFragment = FansFollowFragment.newInstance(uid, url, type);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment, mFansFragment);

        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_fragment_actionbar;
    }
}
