/*
 * Label text view that wraps to at most three lines and centres its text, with a fixed width of
 * dpToPx(64) and a height that wraps its content inside a LinearLayout.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.eltaren.yumist.HomeSlidingTab;

/**
 * Centered label text of at most three lines.
 */

class LabelTextView extends CustomTextView {
    LabelTextView(Context parentContext) {
        super(parentContext);
        setMaxLines(3);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LinearLayout.LayoutParams(
                HomeSlidingTab.dpToPx(64),
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
    }
}
