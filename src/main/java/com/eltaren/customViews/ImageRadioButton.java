/*
 * A RadioButton that every constructor makes clickable, with an onClick that only logs a message.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.eltaren.yumist.MyApplication;

public class ImageRadioButton extends RadioButton implements View.OnClickListener {

    public ImageRadioButton(Context context) {
        super(context);
        setClickable(true);
    }

    public ImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public ImageRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    /**
     * Runs only if an instance is registered with setOnClickListener; the constructors do not
     * register it.
     */
    @Override
    public void onClick(View view) {
        MyApplication.logMessage("ImageRadioButton::onClick()");
    }
}
