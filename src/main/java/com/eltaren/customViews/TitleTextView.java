/*
 * A TextView that sets a bold typeface loaded from the app's font assets in each constructor,
 * creating a new Typeface every time one is built.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TitleTextView extends TextView{


    public TitleTextView (Context context){
        super(context);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_bold.otf");

        setTypeface(font);
    }

    public TitleTextView (Context context, AttributeSet attrs){
        super(context, attrs);

        // Only this constructor, the one LayoutInflater uses for XML, catches a failed font load
        // and keeps the default typeface.
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_bold.otf");

            setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TitleTextView (Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_bold.otf");

        setTypeface(font);
    }
}
