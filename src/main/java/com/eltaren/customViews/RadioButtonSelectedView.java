/*
 * Image view that draws the selected radio icon over the translucent float_background_1_trans
 * colour and sizes itself to its content inside a LinearLayout.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltaren.yumist.HomeSlidingTab;
import com.eltaren.yumist.R;

/**
 * Selected radio button icon.
 */

class RadioButtonSelectedView extends ImageView {
    RadioButtonSelectedView(Context parentContext) {
        super(parentContext);
        setImageResource(R.drawable.ic_radio_button_selected);
        setBackgroundResource(R.color.float_background_1_trans);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // dpToPx(16) on the left and right gives equal horizontal room around the icon; top and
        // bottom use dpToPx(0), so there is no vertical padding.
        setPadding(
                HomeSlidingTab.dpToPx(16),
                HomeSlidingTab.dpToPx(0),
                HomeSlidingTab.dpToPx(16),
                HomeSlidingTab.dpToPx(0)
        );
    }

}
