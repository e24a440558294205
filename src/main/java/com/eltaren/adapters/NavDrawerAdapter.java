/*
 * Supplies rows to a list view from a list of NavDrawerItem, showing each item's title together
 * with either a drawable icon or an image loaded from a URL. getView reuses a recycled
 * NavDrawerListItem when one is given. setItem replaces or appends entries but leaves the refresh
 * to the caller.
 */
package com.eltaren.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltaren.customViews.NavDrawerListItem;
import com.eltaren.models.NavDrawerItem;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;

public class NavDrawerAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<NavDrawerItem> items;

    public NavDrawerAdapter(Context context, ArrayList<NavDrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the item when index lies in 0..count-1; any other index, negative ones included,
     * appends. Example: with three items, setItem(7, x) puts x at index 3. No refresh is sent, so
     * callers must call notifyDataSetChanged.
     */
    public void setItem(int index, NavDrawerItem item) {
        MyApplication.logMessage("NavDrawerListAdapter::setItem() position = " + index + ", item = " + item);
        if(index < this.getCount() && index >= 0)
        {
            // clear old item
            items.remove(index);

            // insert new item
            items.add(index, item);
        }
        else {
            // just push the new item to end of list
            items.add(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NavDrawerItem item = items.get(position);

        NavDrawerListItem listItem;
        // convertView is reused only when it is a NavDrawerListItem; otherwise a new row is built.
        if (convertView != null && convertView instanceof NavDrawerListItem) {
            listItem = (NavDrawerListItem) convertView;
        } else {
            listItem = new NavDrawerListItem(context);
        }

        listItem.setText(items.get(position).getTitle());

        int imageId = items.get(position).getIcon();
        String imageUrl = item.getImageUrl();

        // An icon of -1 means no drawable, so a non-empty image URL is used instead. With neither,
        // the row keeps whatever image it already had.
        if(imageId != -1) {
            listItem.setImageResource(imageId);
        } else if(!CommonUtilities.isNullOrEmpty(imageUrl)) {
            listItem.setImageUrl(imageUrl);
        }

        return listItem;
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
