/*
 * Round image button whose background is set to the roundbutton drawable by initBackground in
 * every constructor. The constructors differ in padding and icon. The context-only one pads 5 on
 * each side through YumistCart.dpToPx. The char one removes padding and picks a plus or minus
 * icon. create builds a themed button and sets the given icon.
 */
package com.eltaren.customViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.eltaren.yumist.R;

public class RoundButton extends ImageButton {

    public RoundButton(Context context) {
        super(context);
        setPadding(YumistCart.dpToPx(5), YumistCart.dpToPx(5),
                YumistCart.dpToPx(5), YumistCart.dpToPx(5));
        initBackground(context);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground(context);
    }

    public RoundButton(Context context, char type) {
        super(context);
        setPadding(YumistCart.dpToPx(0), YumistCart.dpToPx(0),
                YumistCart.dpToPx(0), YumistCart.dpToPx(0));
        // '+' and '-' pick the stretch icons; any other char leaves the button without an image.
        switch (type) {
            case '+':
                setImageResource(R.drawable.plus_stretch);
                break;
            case '-':
                setImageResource(R.drawable.minus_stretch);
                break;
        }
        initBackground(context);
    }

    public static RoundButton create(Context context, int iconResource){
        // Built through the three-argument constructor with the theme's roundButtonStyle
        // (R.style.RoundButton), after which the icon is set.
        RoundButton button = new RoundButton(context, null, R.attr.roundButtonStyle);
        button.setImageResource(iconResource);
        return button;
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground(context);
    }


    private void initBackground(Context context) {
        // Applied after super, so it replaces any background from attributes or style.
        setBackgroundResource(R.drawable.roundbutton);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
