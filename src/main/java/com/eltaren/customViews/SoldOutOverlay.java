/*
 * Full-size overlay that inflates the sold-out layout over its parent and takes every tap on
 * itself.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltaren.yumist.R;

public class SoldOutOverlay extends RelativeLayout{
    public SoldOutOverlay(Context context) {
        super(context);
        initView(context);
    }
    public SoldOutOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }


    private void initView(Context context){
        inflate(context, R.layout.layout_sold_out_overlay, this);

        // Because it is clickable with no listener, the overlay consumes touches, so views beneath
        // it never receive them.
        setClickable(true);
        setOnClickListener(null);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
