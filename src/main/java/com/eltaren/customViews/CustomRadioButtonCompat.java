/*
 * An AppCompat radio button that applies a font loaded from the app's assets and, when built from
 * XML, inspects its custom attributes. The font sits in a per-class static field; it is loaded on
 * first construction and retried later if that load failed. The constructors that take an
 * AttributeSet apply the font first and then call getDataFromAttributes, which only logs.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class CustomRadioButtonCompat extends AppCompatRadioButton
{
    public static Typeface cachedTypeface;

    /**
     * With no AttributeSet there are no custom attributes to read, so only the font is applied.
     */
    public CustomRadioButtonCompat(Context context) {
        super(context);
        applyTypeface();
    }

    public CustomRadioButtonCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
        getDataFromAttributes(attrs);
    }

    public CustomRadioButtonCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
        getDataFromAttributes(attrs);
    }

    private void applyTypeface() {
        setTypeface(getCustomTypeface());
    }

    private void loadTypeface() {
        try {
            // Only the first successful load fills the shared font; later constructions reuse it.
            if (cachedTypeface == null) {
                cachedTypeface =
                        Typeface.createFromAsset(this.getContext().getAssets(),
                                "fonts/gotham_light.otf");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Typeface getCustomTypeface() {
        loadTypeface();
        return cachedTypeface;
    }

    /**
     * Reads the buttonBackground attribute as a color state list.
     * When one is present it only logs the compound drawables and applies nothing to the view. Any
     * exception is logged and swallowed, so a bad attribute never stops construction.
     */
    void getDataFromAttributes(AttributeSet attrs)
    {
        MyApplication.logMessage("CustomRadioButton::getDataFromAttributes()");

        try {
            boolean isColorStateHolder;
            // Passing zero for both the default style attribute and the default style resource
            // means only the XML attributes and the theme supply values.
            TypedArray buttonBackground =
                    getContext().getTheme().
                            obtainStyledAttributes(
                                    attrs,
                                    R.styleable.CustomRadioButtonCompat,
                                    0,
                                    0);

            // This returns null when the attribute is unset.
            ColorStateList colorStateList = buttonBackground.getColorStateList(R.styleable.CustomRadioButtonCompat_buttonBackground);

            if (colorStateList != null) {
                isColorStateHolder = true;
            } else {
                isColorStateHolder = false;
            }

            if (isColorStateHolder) {
                Drawable[] drawableArray = this.getCompoundDrawables();

                // getCompoundDrawables returns four entries in left, top, right, bottom order. Any
                // entry may be null, and string concatenation logs it as "null".
                for (int i = 0; i < drawableArray.length; i++) {
                    MyApplication.logMessage("CustomRadioButtonCompat::getDataFromAttributes() " +
                            "compound drawable found = " + drawableArray[i]);
                }
            }
        }
            catch(Exception e)
        {
            MyApplication.logMessage("CustomRadioButton::getDataFromAttributes() couldn't get data");
        }
    }
}
