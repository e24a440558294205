/*
 * Thin full-height divider: a view whose background is the float_background_1_trans colour, whose
 * width comes from StagedProgressBar.compactSeparatorWidth and whose height fills its LinearLayout
 * parent.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.eltaren.yumist.R;

/**
 * Vertical separator between items.
 */

class DividerView extends View {
    DividerView(Context parentContext) {
        super(parentContext);
        setBackgroundResource(R.color.float_background_1_trans);
        setLayoutParams(new LinearLayout.LayoutParams(
                StagedProgressBar.compactSeparatorWidth,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

    }

}
