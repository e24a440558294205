/*
 * Inflates the light loader layout into this frame from either constructor, and adds no state or
 * methods beyond that.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.eltaren.yumist.R;

public class PortableLoaderLight extends FrameLayout {

    public PortableLoaderLight(Context context) {
        super(context);
        initView(context);
    }

    public PortableLoaderLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_portable_loader_light, this);
    }
}
