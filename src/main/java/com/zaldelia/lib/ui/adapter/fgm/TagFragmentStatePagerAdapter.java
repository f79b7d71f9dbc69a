/*
 * Pages fragments in a ViewPager and keys both live fragments and their saved states by a string
 * tag, rather than by position. instantiateItem and destroyItem queue add and remove operations on
 * one shared transaction, which finishUpdate commits synchronously. A destroyed fragment's state
 * is stored under its tag and applied again when that tag is instantiated later. saveState and
 * restoreState carry both maps through a Bundle, and because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged destroys and rebuilds the pages.
 */
package com.zaldelia.lib.ui.adapter.fgm;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 功能描述：使用tag来命名fragment
 *
 */
public abstract class TagFragmentStatePagerAdapter extends PagerAdapter {
    private static final String TAG = "TagFragmentStatePagerAdapt";

    private final FragmentManager mFragmentManager;
    /**
     * Created lazily by instantiateItem or destroyItem, and cleared by finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;

    /**
     * TreeMap keys iterate in string order, so "10" comes before "2"; saveState writes its arrays
     * in that order.
     */
    private Map<String, Fragment.SavedState> mSavedState = new TreeMap<>();
    private Map<String, Fragment> mFragments = new TreeMap<>();
    private Fragment mCurrentPrimaryItem = null;

    public TagFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }


    public abstract Fragment getItem(int position);

    /**
     * A null or empty tag from an override makes callers fall back to makeFragmentName.
     */
    public String getTag(int position) {
        return String.valueOf(position);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String fragmentTag = getTag(position);
        if (TextUtils.isEmpty(fragmentTag)) {
            // Fall back to the FragmentPagerAdapter-style name.
            fragmentTag = makeFragmentName(container.getId(), getItemId(position));
        }
        // A fragment already known for this tag is returned without being added again.
        Fragment fragment = mFragments.get(fragmentTag);
        if (fragment != null) {
            return fragment;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        Fragment.SavedState savedState = mSavedState.get(fragmentTag);
        if (savedState != null) {
            // Saved state is applied before the fragment is added, so it restores its earlier
            // state.
            fragment.setInitialSavedState(savedState);
        }
        // New pages start hidden; setPrimaryItem turns on the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(fragmentTag, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        String fragmentTag = getTag(position);
        if (TextUtils.isEmpty(fragmentTag)) {
            // Fall back to the FragmentPagerAdapter-style name.
            fragmentTag = makeFragmentName(container.getId(), getItemId(position));
        }
        // State is saved only for an added fragment; otherwise any stale entry for the tag is
        // dropped.
        if (fragment.isAdded()) {
            mSavedState.put(fragmentTag, mFragmentManager.saveFragmentInstanceState(fragment));
        } else {
            mSavedState.remove(fragmentTag);
        }
        mFragments.remove(fragmentTag);
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Nothing changes when the same fragment is primary again; otherwise the previous one is
        // hidden before the new one is shown.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            try {
                // Any exception from the commit is ignored, and the transaction is still cleared
                // so the next update starts a fresh one.
                mCurTransaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
            }
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = null;
        if (mSavedState.size() > 0) {
            bundle = new Bundle();
            // Two parallel arrays: the tag and its state share the same index.
            String[] states_key = new String[mSavedState.size()];
            Fragment.SavedState[] savedStateArr = new Fragment.SavedState[mSavedState.size()];
            Iterator<String> iterator = mSavedState.keySet().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                String key = states_key[index] = iterator.next();
                savedStateArr[index] = mSavedState.get(key);
                index++;
            }
            bundle.putStringArray("states_key", states_key);
            bundle.putParcelableArray("states", savedStateArr);
        }
        // Live added fragments are stored under "b-" plus their tag, so restoreState can tell them
        // apart from the state arrays.
        for (String key : mFragments.keySet()) {
            Fragment f = mFragments.get(key);
            if (f != null && f.isAdded()) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                String fragmentKey = "b-" + key;
                mFragmentManager.putFragment(bundle, fragmentKey, f);
            }
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            String[] states_key = bundle.getStringArray("states_key");
            Parcelable[] savedStateArr = bundle.getParcelableArray("states");
            mSavedState.clear();
            mFragments.clear();
            // The arrays are paired by index, so states_key must be at least as long as states.
            if (savedStateArr != null && states_key != null) {
                int index = 0;
                for (Parcelable savedState : savedStateArr) {
                    mSavedState.put(states_key[index], (Fragment.SavedState) savedState);
                    index++;
                }
            }
            for (String key : bundle.keySet()) {
                // Example: key "b-3" restores the fragment under tag "3"; replaceFirst removes the
                // prefix, since startsWith has already confirmed it.
                if (key.startsWith("b-")) {
                    Fragment f = mFragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        f.setMenuVisibility(false);
                        mFragments.put(key.replaceFirst("b-", ""), f);
                    } else {
                        // A fragment that cannot be restored is logged and left out of mFragments.
                        Log.w("FragmentStatePagerAdapt", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    /**
     * Example: view id 7 and item id 4 give "android:switcher:7:4".
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Used only when building the fallback name for an empty tag.
     */
    public int getItemId(int position) {
        return position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reports every item as changed, so each data change re-creates all pages.
        return POSITION_NONE;
    }
}
