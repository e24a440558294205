/*
 * Smaller variant of the sold-out overlay. It inflates the compact layout, fills its parent and,
 * being clickable, keeps taps from reaching the views under it.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltaren.yumist.R;

public class SoldOutOverlayCompact extends RelativeLayout{
    public SoldOutOverlayCompact(Context context) {
        super(context);

        initView(context);
    }
    public SoldOutOverlayCompact(Context context, AttributeSet attrSet) {
        super(context, attrSet);

        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.layout_sold_out_overlay_compact, this);

        setClickable(true);
        setOnClickListener(null);
        // Match-parent params are set in code so the overlay covers its parent even when it is
        // added without params.
        setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
