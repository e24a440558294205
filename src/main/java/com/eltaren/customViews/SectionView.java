/*
 * Section header bound from a Section model: a centred title over a centred subtitle, both built
 * in code rather than inflated. The constructor styles the two text views and adds them in
 * vertical order. setData, the Bindable entry point, fills each one from the Section and hides
 * whichever text CommonUtilities.isNullOrEmpty reports empty, so a reused view never keeps stale
 * text. getView hands the view itself to the binding code.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltaren.binding.Bindable;
import com.eltaren.models.Section;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.HomeSlidingTab;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class SectionView extends LinearLayout implements Bindable{

    CustomTextView titleView, subtitleView;

    public SectionView(Context context) {
        super(context);
        titleView = new CustomTextView(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setBackgroundColor(context.getResources().getColor(R.color.float_background_1_overlay));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(context.getResources().getColor(R.color.float_text_1));
        // The title is padded by 8 horizontally and 4 vertically via HomeSlidingTab.toPixels,
        // while the subtitle below uses DrawerActivity.toPixels with 16 and 8.
        titleView.setPadding(HomeSlidingTab.toPixels(8), HomeSlidingTab.toPixels(4), HomeSlidingTab.toPixels(8), HomeSlidingTab.toPixels(4));

        LayoutParams subtitleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        subtitleView = new CustomTextView(context);
        subtitleView.setLayoutParams(subtitleLayoutParams);
        subtitleView.setPadding(DrawerActivity.toPixels(16), DrawerActivity.toPixels(8), DrawerActivity.toPixels(16), DrawerActivity.toPixels(8));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subtitleView.setTextColor(getResources().getColor(R.color.base_text_1));
        subtitleView.setBackgroundColor(getResources().getColor(R.color.base_background_2_dark));
        subtitleView.setGravity(Gravity.CENTER);


        View separator = new View(context);
        separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DrawerActivity.toPixels(8)));

        // Clears any children first so the layout holds exactly the title followed by the
        // subtitle.
        removeAllViews();
        this.setOrientation(VERTICAL);
        this.addView(titleView);
        this.addView(subtitleView);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setData(Object obj) throws SetDataException {
        MyApplication.logMessage("SectionView::setData() input = "+obj);
        // Anything other than a Section, including null, is rejected with SetDataException before
        // any view changes.
        if (obj == null || !(obj instanceof Section)) {
            throw new Bindable.SetDataException("SectionView requires Section data");
        }
        String titleText = ((Section) obj).getTitle();
        String messageText = ((Section)obj).getMessage();
        if (!CommonUtilities.isNullOrEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an empty title takes no space and the subtitle moves
            // up to the top.
            titleView.setVisibility(GONE);
        }

        if(!CommonUtilities.isNullOrEmpty(messageText)) {
            subtitleView.setText(messageText);
            subtitleView.setVisibility(VISIBLE);
        }
        else {
            subtitleView.setVisibility(GONE);
        }
    }
}
