package com.tallario.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallario.video.fragment.BaseFragment;

import java.util.List;

/**
 * Pager of the main tabs (home, paike, user), one fragment per page in list order.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> list;

    public MainFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
