/*
 * A padded grey text row that, once bound through Bindable.setData, shows the title of an
 * AddonTab.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.eltaren.binding.Bindable;
import com.eltaren.yumist.AddonTab;
import com.eltaren.yumist.HomeSlidingTab;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class TabTitleView extends CustomTextView implements Bindable {

    public TabTitleView(Context context) {
        super(context);
        setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        setBackgroundColor(context.getResources().getColor(R.color.grey_background));
        setTextColor(context.getResources().getColor(R.color.grey_text));

        // The same 4 dp, converted to pixels, pads all four sides.
        int paddingDp = 4;
        setPadding(
                HomeSlidingTab.dpToPx(paddingDp),
                HomeSlidingTab.dpToPx(paddingDp),
                HomeSlidingTab.dpToPx(paddingDp),
                HomeSlidingTab.dpToPx(paddingDp));


    }

    @Override
    public View getView() {
        // The binding code receives this view itself.
        return this;
    }

    @Override
    public void setData(Object data) throws SetDataException {
        MyApplication.logMessage("TabTitleView::setData() input = " + data);
        // Null or anything other than an AddonTab throws SetDataException and leaves the text
        // unchanged. String.valueOf turns a null title into the text "null".
        if (data == null || !(data instanceof AddonTab)){
            throw new SetDataException("TabTitleView requires String data");
        } else {
            setText(String.valueOf(((AddonTab) data).getTitle()));
        }
    }
}
