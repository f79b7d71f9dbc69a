package com.zaldelia.lib.ui.adapter.fgm;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each, in list order.
 */
public class BaseFragmentPagerAdapter extends TagFragmentStatePagerAdapter {

    private final List<? extends TagObject<? extends Fragment>> mFragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<? extends TagObject<? extends Fragment>> fragments) {
        super(fm);
        // The list is held as given, not copied, so the pages and the count follow it.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position).getObject();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
