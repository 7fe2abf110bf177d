/*
 * Keeps fragments only for pages currently attached to the pager, and saves the instance state of
 * removed ones, keyed by getItemId rather than position. instantiateItem reuses a cached fragment,
 * or creates one through getItem and restores its saved state. destroyItem saves that state and
 * removes the fragment. Both queue work on one transaction, begun lazily and committed
 * synchronously in finishUpdate. saveState and restoreState persist saved states under "s"+id keys
 * and live fragments under "f"+id keys.
 */
package com.tallario.video.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tallario.video.utils.LogCat;

public abstract class NdFragmentStatePagerAdapter extends PagerAdapter {
    private static final String TAG = "NdFragmentStatePagerAdapter";
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    /**
     * Saved instance state per item id for pages that were removed, read when the same id is
     * instantiated again.
     */
    private SparseArray<Fragment.SavedState> mSavedState = new SparseArray<>();
    /**
     * Live fragments per item id. instantiateItem checks this first, so one id is never added
     * twice.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<>();
    private Fragment mCurrentPrimaryItem = null;

    public NdFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * The default id is the position. Overriding it lets saved state follow an item when positions
     * shift.
     */
    public int getItemId(int position) {
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added into the container by its view id, so a container without an id
        // cannot host them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        int itemId = getItemId(position);
        // A cached fragment is returned as-is, without opening a transaction.
        fragment = mFragments.get(itemId);
        if (fragment != null) {
            return fragment;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        LogCat.i(TAG, "Adding item #" + position + ": f=" + fragment);
        Fragment.SavedState saveState = mSavedState.get(itemId);
        if (saveState != null) {
            // Initial saved state has to be set before the fragment is added, so the page comes
            // back with its earlier view state.
            fragment.setInitialSavedState(saveState);
        }
        // New pages start with menus and the visibility hint off; setPrimaryItem turns them on for
        // the current page only.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(itemId, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        LogCat.i(TAG, "Removing item #" + position + ": f=" + object + " v=" + fragment.getView());
        // Searched by value because the position passed in may differ from the item id used as the
        // key.
        int index = mFragments.indexOfValue(fragment);
        if (index >= 0) {
            int key = mFragments.keyAt(index);
            // Fragments that were never added store null, so the next instantiate for that id
            // starts fresh.
            mSavedState.put(key, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
            mFragments.remove(key);
        }
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only one page is primary at a time: the previous page loses its menu and visibility
        // hint, and the new page gains them.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Executes all queued adds and removes synchronously, without throwing if the host
            // state was already saved, then drops the transaction so the next update begins a new
            // one.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view when that view is the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged destroys and re-instantiates
        // each page, saving and restoring state through mSavedState.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Example: saved state for id 2 and an added fragment with id 0 produce the keys "s2" and
        // "f0". Null is returned when there is nothing to store.
        Bundle state = null;
	    try {
	        if (mSavedState.size() > 0) {
	            state = new Bundle();
	            for (int i = 0; i < mSavedState.size(); i++) {
	                int savedKey = mSavedState.keyAt(i);
	                Fragment.SavedState fss = mSavedState.get(savedKey);
	                if (fss != null) {
	                    state.putParcelable("s" + savedKey, fss);
	                }
	            }
	        }
	        for (int i = 0; i < mFragments.size(); i++) {
	            int savedKey = mFragments.keyAt(i);
	            Fragment f = mFragments.get(savedKey);
	            if (f != null && f.isAdded()) {
	                if (state == null) {
	                    state = new Bundle();
	                }
	                String key = "f" + savedKey;
	                mFragmentManager.putFragment(state, key, f);
	            }
	        }
	    } catch (Exception e) {
	        // On any exception the bundle built so far, possibly null, is still returned.
	        LogCat.e(TAG, "java.lang.ArrayIndexOutOfBoundsException: " + e.getMessage());
	    }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader is needed to unparcel the Fragment.SavedState entries below.
            bundle.setClassLoader(loader);
            // Both maps are rebuilt only from the bundle, dropping whatever the adapter held
            // before.
            mSavedState.clear();
            mFragments.clear();
            Iterable<String> keys = bundle.keySet();
            try {
	            for (String key : keys) {
	                if (key.startsWith("f")) {
	                    // The text after the prefix is parsed as the item id. A non-numeric suffix
	                    // throws, and the catch below ends the loop, leaving the remaining keys
	                    // unread.
	                    int id = Integer.parseInt(key.substring(1));
	                    Fragment f = mFragmentManager.getFragment(bundle, key);
	                    if (f != null) {
	                        f.setMenuVisibility(false);
	                        mFragments.put(id, f);
	                    } else {
	                        LogCat.i(TAG, "Bad fragment at key " + key);
	                    }
	                } else if (key.startsWith("s")) {
	                    int id = Integer.parseInt(key.substring(1));
	                    Parcelable fss = bundle.getParcelable(key);
	                    if (fss instanceof Fragment.SavedState) {
	                        mSavedState.put(id, (Fragment.SavedState) fss);
	                    }
	                }
	            }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
