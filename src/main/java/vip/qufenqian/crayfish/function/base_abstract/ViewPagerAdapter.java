/*
 * Supplies a pager with fragments and optional titles from two parallel lists given at
 * construction; position i reads index i of each list.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    @Override
    public int getCount() {
        // A null or empty list gives 0 pages, so the pager never asks getItem for a position.
        return (fragments != null && fragments.size() > 0) ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments != null && fragments.size() > 0) {
            return fragments.get(position);
        }
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every page gets an empty title; with titles the list must be at least as
        // long as fragments.
        if (titles != null) {
            return titles.get(position);
        }
        return "";
    }

    protected ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
}
