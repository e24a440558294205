/*
 * Custom action bar that inflates layout_yumist_action_bar into this RelativeLayout and keeps
 * handles to its Toolbar, title, subtitle, logo image and logo container. Both constructors find
 * those views and blank the Toolbar's own title so that only the custom title appears. The logo
 * container's left margin switches between a wide and a narrow value through logoLayoutParams,
 * which must be loaded first. Title and subtitle setters hide their view for empty text and show
 * it otherwise.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.HomeSlidingTab;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

/**
 * Custom action bar wrapping a Toolbar with a title, a subtitle and a logo.
 */
public class YumistSupportActionBar extends RelativeLayout {

    private Toolbar toolbar=null;
    private CustomTextView titleView, subtitleView;
    private LinearLayout logoParent;
    private ImageView logoView;
    /**
     * Cached params of logoParent, null until loadLogoParams runs; both margin methods change this
     * one object and reapply it.
     */
    private LayoutParams logoLayoutParams;

    /**
     * Left margins for the logo container in dp, passed through dpToPx: 48 when the margin is
     * enabled, 46 when it is not.
     */
    final private int logoMarginWide = 48, logoMarginNarrow=46;

    /**
     * Constructor used when the bar is inflated from XML; the logo params are loaded afterwards in
     * onFinishInflate.
     */
    public YumistSupportActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_yumist_action_bar, this);
        titleView = (CustomTextView) findViewById(R.id.actionbar_ctv_title);
        toolbar = (Toolbar) findViewById(R.id.global_toolbar);
        subtitleView = (CustomTextView) findViewById(R.id.actionbar_ctv_subtitle);
        logoParent = (LinearLayout) findViewById(R.id.actionbar_ll_logo_parent);
        logoView = (ImageView) findViewById(R.id.actionbar_ctv_logo);

        // Clear the toolbar's own title; the custom title view is used instead
        toolbar.setTitle("");

    }

    public YumistSupportActionBar(Context context) {
        super(context);
        MyApplication.logWithLevel("ActionBar:" + context.getApplicationInfo().className, 1);
        inflate(context, R.layout.layout_yumist_action_bar, this);
        titleView = (CustomTextView) findViewById(R.id.actionbar_ctv_title);
        toolbar = (Toolbar) findViewById(R.id.global_toolbar);
        subtitleView = (CustomTextView) findViewById(R.id.actionbar_ctv_subtitle);
        logoParent = (LinearLayout) findViewById(R.id.actionbar_ll_logo_parent);
        logoView = (ImageView) findViewById(R.id.actionbar_ctv_logo);
        // onFinishInflate runs only for a bar inflated from XML, so the margin methods get their
        // params here
        loadLogoParams();
        // Clear the toolbar's own title; the custom title view is used instead
        toolbar.setTitle("");
    }


    private void loadLogoParams() {
        // The cast is to RelativeLayout.LayoutParams, so logoParent's params must be of that type
        // or a ClassCastException is thrown.
        logoLayoutParams = (LayoutParams) logoParent.getLayoutParams();
    }

    public void addLogoMargin() {
        MyApplication.logMessage("YumistSupportActionBar::addLogoMargin()");
        // The value 48 goes through dpToPx, then the same params object is set again so the
        // container is laid out anew.
        logoLayoutParams.leftMargin = HomeSlidingTab.dpToPx(logoMarginWide);
        logoParent.setLayoutParams(logoLayoutParams);
    }

    public void showLogo() {
        logoView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as addLogoMargin, but with the narrower 46 dp margin.
     */
    public void removeLogoMargin() {
        MyApplication.logMessage("YumistSupportActionBar::removeLogoMargin()");
        logoLayoutParams.leftMargin = HomeSlidingTab.dpToPx(logoMarginNarrow);
        logoParent.setLayoutParams(logoLayoutParams);
    }

    public void showSubtitle () {
        subtitleView.setVisibility(VISIBLE);
    }
    /**
     * GONE, unlike INVISIBLE, takes the subtitle out of layout so it uses no space.
     */
    public void hideSubtitle () {
        subtitleView.setVisibility(GONE);
    }

    /**
     * Only this bar and the logo container are disabled; setEnabled does not pass down to children
     * such as the toolbar, and any exception is logged and printed.
     */
    public void disable () {
        try {
            setEnabled(false);
            logoParent.setEnabled(false);
        } catch (Exception e) {
            MyApplication.logMessage("YumistSupportActionBar::disable() trouble enabling the ActionBar");
            e.printStackTrace();
        }
    }

    /**
     * These getters return the live views, so a caller's changes apply to the bar directly.
     */
    public ImageView getLogo() {
        return logoView;
    }

    public LinearLayout getLogoParent () {
        return logoParent;
    }

    public CustomTextView getSubtitle () {
        return subtitleView;
    }

    public Toolbar getSupportToolbar () {
        return toolbar;
    }

    public CustomTextView getTitle () {
        return titleView;
    }

    /**
     * Loads the logo layout params before applying the wide margin. addLogoMargin and
     * removeLogoMargin both write to logoLayoutParams, so on a bar inflated from XML neither may
     * run before this method.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        loadLogoParams();
        addLogoMargin();
    }

    /**
     * true selects the 48 dp margin, false the 46 dp one.
     */
    public void setLogoMargin(boolean enable) {
        if (enable) {
            addLogoMargin();
        } else {
            removeLogoMargin();
        }
    }

    public void setSubtitle (CharSequence subtitle) {
        if (null==subtitleView) {
            MyApplication.logMessage("YumistSupportActionBar::setSubtitle(" + subtitle + ") TextView is null, aborting");
            return;
        }
        // The text goes through String.valueOf before the CommonUtilities.isNullOrEmpty check;
        // text that check treats as empty hides the view and clears it, and any other text shows
        // it.
        if (!CommonUtilities.isNullOrEmpty(String.valueOf(subtitle))) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
            subtitleView.setText("");
        }
    }

    /**
     * setTextSize(float) reads the value as scaled pixels, so it follows the user's font size
     * setting.
     */
    public void setSubtitleSize (float sizeInSp) {
        subtitleView.setTextSize(sizeInSp);
    }

    public void setTitle (CharSequence title) {
        if (null==titleView) {
            MyApplication.logMessage("YumistSupportActionBar::setTitle(" + title + ") TextView is null, aborting");
            return;
        }
        // Same rule as setSubtitle: text that isNullOrEmpty treats as empty hides and clears the
        // title, and any other text makes it visible.
        if (!CommonUtilities.isNullOrEmpty(String.valueOf(title))) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            titleView.setText("");
        }
    }

    public void setTitleSize (float sizeInSp) {
        titleView.setTextSize(sizeInSp);
    }

    /**
     * Replaces the title's params with new LinearLayout params of the given pixel width and
     * wrapped height, so any margins or weight from the layout are lost; the title's parent must
     * accept LinearLayout params.
     */
    public void setTitleWidth (int width) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleView.setLayoutParams(param);
    }
}
