/*
 * Feeds ViewPager2 a fixed list of pre-built GuideFragment pages. The page count is the list size,
 * and each position returns the fragment stored there.
 */
package com.renritia.coderead.ui.guide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages of the guide: one GuideFragment per position.
 */
public class GuideAdapter extends FragmentStateAdapter {
    private final List<GuideFragment> fragments;

    public GuideAdapter(@NonNull FragmentActivity activity, List<GuideFragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance held in the list rather than a new one; position must lie between 0
        // and size - 1.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
