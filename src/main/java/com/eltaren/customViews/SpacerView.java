/*
 * Empty full-height view that adds horizontal space between items, its width taken from
 * StagedProgressBar.bulletSeparatorWidth inside a LinearLayout parent.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class SpacerView extends View {

    SpacerView(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                StagedProgressBar.bulletSeparatorWidth,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        setLayoutParams(params);
    }
}
