/*
 * Feeds a ViewPager one page per AddonTab, using the fragment each tab already holds and each
 * tab's own title. The tab list is kept by reference, so the caller's changes show up in getCount.
 * Every page counts as changed on notifyDataSetChanged.
 */
package com.eltaren.yumist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	ArrayList<AddonTab> tabs;
    private long lastUpdate = 0;
	
	public TabPagerAdapter(FragmentManager fm, ArrayList<AddonTab> tabs) {
        super(fm);
        
        this.tabs = tabs;
    }

	@Override
    public int getItemPosition(Object object) {
        // Causes adapter to reload all Fragments when
        // notifyDataSetChanged is called
        return POSITION_NONE;
    }
	
    @Override
    public Fragment getItem(int i) {
    	// Returns the tab's existing fragment rather than a new one; the argument reads only feed
    	// the log.
    	final TabFragment item = tabs.get(i).getTabFragment();
        
    	// Debug: Retrieve and log nested arguments
    	final Bundle arguments = item.getArguments();
        final String title = arguments.getString("title");
        final String message = arguments.getString("message", "");
        final String imageUrl = arguments.getString("image_url", "");
        final String id = arguments.getString("id");
        MyApplication.logMessage("TabPagerAdapter::getItem(" + i + ") title = " + title);
        MyApplication.logMessage("TabPagerAdapter::getItem(" + i + ") message = " + message);
        MyApplication.logMessage("TabPagerAdapter::getItem(" + i + ") imageUrl = " + imageUrl);
        MyApplication.logMessage("TabPagerAdapter::getItem(" + i + ") tabId = " + id);

        return item;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from the AddonTab, not from the fragment's arguments.
        final String pageTitle = tabs.get(position).getTitle();
        MyApplication.logMessage("TabPagerAdapter::getPageTitle(" + position + ") title = " + pageTitle);
        return pageTitle;
    }
}
