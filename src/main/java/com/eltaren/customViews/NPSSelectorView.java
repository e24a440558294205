/*
 * A FrameLayout holding one centered 28 by 28 BorderlessButton with the NPS selector background.
 * Selection is passed to both the frame and the button and switches the button's text color
 * between two colors, and setText passes the text to the button.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.eltaren.yumist.R;

public class NPSSelectorView extends FrameLayout {

    BorderlessButton button;

    public NPSSelectorView(Context context) {
        super(context);
        setupButton();
    }

    public NPSSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupButton();
    }

    private void setupButton() {
        button = new BorderlessButton(getContext());
        // The pixel size comes from YumistCart.dpToPx, so the button keeps the same physical size
        // across screen densities.
        FrameLayout.LayoutParams params = new LayoutParams(YumistCart.dpToPx(28), YumistCart.dpToPx(28));
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setBackgroundResource(R.drawable.shape_nps_selector);

        // Clears any children declared in XML, so the button is the only child.
        removeAllViews();
        addView(button);

        // Runs after button is assigned, so the first call sets the starting unselected text
        // color.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        // The button's selected state also drives its shape_nps_selector drawable. Selected uses
        // the base_background_banner color, and unselected uses nps_item_selected.
        super.setSelected(selected);
        button.setSelected(selected);

        if (button != null) {
            if (selected) {
                button.setTextColor(getContext().getResources().getColor(R.color.base_background_banner));
            }
            else {
                button.setTextColor(getContext().getResources().getColor(R.color.nps_item_selected));
            }
        }
    }

    public void setText(String string) {
        if (button != null) {
            button.setText(string);
        }
    }

}
