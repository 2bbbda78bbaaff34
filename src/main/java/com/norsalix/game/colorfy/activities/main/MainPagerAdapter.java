/*
 * Supplies the main-screen pages to a view pager, with the fragment set chosen by
 * AppUtil.isArtRuntime. Page 0 is CategoryMainFragment when it is true and LibraryFragment when it
 * is false, and page 1 is MyArtFragment in both cases. The page count is whatever number the
 * constructor received.
 */
package com.norsalix.game.colorfy.activities.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsalix.game.colorfy.activities.LibraryFragment;
import com.norsalix.game.colorfy.activities.categoryMain.CategoryMainFragment;
import com.norsalix.game.colorfy.activities.myart.MyArtFragment;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Returned as the page count by getCount; getItem returns null for any position other than 0
     * and 1.
     */
    private int position;

    /**
     * Tab positions used when isArtRuntime is false; ProTab lists those used when it is true, and
     * both use indices 0 and 1.
     */
    public enum NormalTab {
        HOME(0),
        MY_ART(1);

        private int value = 0;

        NormalTab(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ProTab {
        GALLERY(0),
        MYART(1);
        private int value = 0;

        ProTab(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public MainPagerAdapter(FragmentManager fm, int position) {
        super(fm);
        this.position = position;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Evaluated on each getItem call, so both pages come from the same set only while the
        // result stays the same.
        if(AppUtil.isArtRuntime()) {
            if (ProTab.GALLERY.getValue() == position) {
                fragment = new CategoryMainFragment();
            } else if(ProTab.MYART.getValue() == position){
                fragment = new MyArtFragment();
            }
        } else {
            if(NormalTab.HOME.getValue() == position){
                fragment = new LibraryFragment();
            } else if(NormalTab.MY_ART.getValue() == position){
                fragment = new MyArtFragment();
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return position;
    }
}
