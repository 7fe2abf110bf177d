/*
 * Serves FragmentBean entries, each a title and a fragment, to a FragmentPagerAdapter; a null list
 * yields zero pages.
 */
package com.tallario.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallario.video.bean.FragmentBean;

import java.util.List;

public class NDFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<FragmentBean> list;

    public NDFragmentPagerAdapter(FragmentManager fm, List<FragmentBean> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any failure, such as a null list or an out-of-range position, is printed and an empty
        // title is returned.
        try {
            return list.get(position).title;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Fragment getItem(int i) {
        return list == null ? null : list.get(i).fragment;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * POSITION_NONE makes ViewPager treat every page as changed, so notifyDataSetChanged rebuilds
     * all pages instead of keeping them in place.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
