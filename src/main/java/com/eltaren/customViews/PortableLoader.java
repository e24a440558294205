/*
 * Inflates a loader layout into this frame and lets callers change the text of its loader label.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.eltaren.yumist.R;

public class PortableLoader extends FrameLayout {

    CustomTextView loaderText;

    public PortableLoader(Context context) {
        super(context);
        initView(context);
    }

    public PortableLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // inflate with a root returns that root, which is this view, so the cast holds.
        PortableLoader rootView = (PortableLoader) inflate(context, R.layout.layout_portable_loader, this);
        loaderText = (CustomTextView) rootView.findViewById(R.id.loader_tv);
    }

    public void setLoaderText(String text) {
        // Does nothing if the layout had no loader_tv child.
        if(loaderText != null) {
            loaderText.setText(text);
        }
    }
}
