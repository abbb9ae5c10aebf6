/*
 * Backs a three-tab pager: titles come from CONTENT, and each page is a new FragCtrl built from
 * its position, the context and the app object. FragmentPagerAdapter calls getItem only when it
 * holds no fragment for that position.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.View.FragCtrl;

public class TabAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private FHApp fhapp;
    public static final String[] CONTENT = new String[]{"按商品", "按店铺", "按品牌"};

    public TabAdapter(FragmentManager fm, Context context, FHApp app) {
        super(fm);
        mContext = context;
        fhapp = app;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps any position into the three titles.
        return CONTENT[position % CONTENT.length].toUpperCase();
    }

    @Override
    public Fragment getItem(int position) {
        return new FragCtrl(position, mContext, fhapp);
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }
}
