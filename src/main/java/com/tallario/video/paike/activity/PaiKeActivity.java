/*
 * Opens the upload screen. initView titles the bar, reads the picker's src and selection from the
 * intent and adds PaiKeFragment once. Every onResume sends a user who is not logged in away.
 */
package com.tallario.video.paike.activity;

import com.tallario.video.R;
import com.tallario.video.activity.BaseActionBarActivity;
import com.tallario.video.event.MainEvent;
import com.tallario.video.paike.fragment.PaiKeFragment;
import com.tallario.video.utils.LogCat;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The user's own uploads. Hosts PaiKeFragment and hands it the picker's selection: with src
 * "PaikeViewList" and "selector_results" the fragment starts uploading those files.
 */
public class PaiKeActivity extends BaseActionBarActivity {
    private static final String TAG = "PaiKeActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_fragment_actionbar;
    }

    @Override
    protected void initView() {
        super.initView();
        setActionbarTitle(R.string.misc_paike_title, "");
        String src = getIntent().getStringExtra("src");
        // Null when the intent carries no selection; it is passed on as is.
        ArrayList<String> results = getIntent().getStringArrayListExtra("selector_results");
        LogCat.i(TAG, "initView src=" + src + " results=" + results);
        // After recreation the fragment manager restores the earlier fragment, so adding again
        // would stack a second one over it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, PaiKeFragment.newInstance(src, results)).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so a logout made elsewhere closes this screen on return;
        // MainEvent.CHOOSE_TYPE is posted before finish.
        if (!getNanduApplication().isLogined()) {
            EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
            finish();
        }
    }
}
