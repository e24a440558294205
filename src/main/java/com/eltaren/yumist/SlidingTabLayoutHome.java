/*
 * Renders a horizontally scrollable row of tab titles for a ViewPager and keeps it in step with
 * paging. setViewPager clears the strip, registers an internal page listener and builds one tab
 * for each adapter page. That listener then moves the strip's indicator, scrolls the row so the
 * active tab stays in view, updates selection and title colours, and forwards each event to an
 * optional external listener. Tab clicks go the other way, setting the pager's current item.
 * setDistributeEvenly must be called before setViewPager, because tab widths are set only while
 * the tabs are built.
 */
package com.eltaren.yumist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaren.customViews.CustomTextView;

public class SlidingTabLayoutHome extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position}
         * is selected.
         */
        int getIndicatorColor(int position);

    }

    /**
     * Unchecked: the tabs could not be filled from the pager adapter.
     */
    public static class TabsNotPopulatedException extends RuntimeException {
    }

    /**
     * Checked exception that wraps any failure while building tabs. It is created without a detail
     * message, so getMessage returns the prefix followed by null, and the cause carries the real
     * error.
     */
    public static class TabInitException extends Exception {
        @Override
        public String getMessage() {
            return "Couldn't init tabs | " + super.getMessage();
        }
    }

    /**
     * Converted to pixels in the constructor; at density 2.0, 24 dips become 48 px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private int tabTitleResId;

    private int tabLayoutResId;

    private int titleOffset;

    /**
     * The strip's child index equals the pager position, which the scroll, selection, colour and
     * click code all rely on.
     */
    private final DeliverySlot tabStrip;

    private ViewPager viewPager;
    /**
     * Captured in populateTabStrip and read again by updateTabTitleColors.
     */
    PagerAdapter adapter;

    /**
     * Optional content descriptions keyed by position, applied only while tabs are built.
     */
    private SparseArray<String> tabContentDescriptions = new SparseArray<String>();

    private ViewPager.OnPageChangeListener pageChangeListener;

    private boolean distributeEvenly;

    public SlidingTabLayoutHome(Context context) {
        this(context, null);
    }

    public SlidingTabLayoutHome(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayoutHome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        // The strip is MATCH_PARENT wide and fillViewport is on, so it stretches to this view's
        // width when the tabs are narrower, which weighted tabs need in order to spread out.
        tabStrip = new DeliverySlot(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds the tabs in pager order. Any exception, such as from a null adapter, is wrapped in
     * TabInitException and rethrown unchecked.
     */
    private void populateTabStrip() {
        try {
            try {
            adapter = viewPager.getAdapter();
            final OnClickListener tabClickListener = new TabClickListener();

            for (int i = 0; i < adapter.getCount(); i++) {

                View tabView = null;
                TextView tabTitleView = null;

                if (tabLayoutResId != 0) {
                    // If there is a custom tab view layout id set, try and inflate it
                    tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip,
                            false);
                    tabTitleView = (TextView)tabView.findViewById(tabTitleResId);
                }

                if (tabView == null) {
                    tabView = createDefaultTabView(getContext());
                }

                if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                    tabTitleView = (TextView) tabView;
                }
                // With three or fewer tabs, each gets width 0 and weight 1 and takes an equal
                // share of the strip. With more, each is fixed at a third of
                // HomeSlidingTab.screenWidth: at 1080 px, five tabs are 360 px each, 1800 px in
                // all, so the row scrolls.
                if (distributeEvenly) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tabView.getLayoutParams();
                    if(adapter.getCount() <= 3) {
                        lp.width = 0;
                        lp.weight = 1;
                    } else {
                        lp.width = HomeSlidingTab.screenWidth/3;
                    }

                }

                // String.valueOf turns a null title into the text null.
                String tabName = String.valueOf(adapter.getPageTitle(i));
                MyApplication.logMessage("SlidingTabLayoutHome::populateTabStrip() iteration #" + i + " page title = " + tabName);

                tabTitleView.setText(tabName);
                tabView.setOnClickListener(tabClickListener);

                String desc = tabContentDescriptions.get(i, null);
                if (desc != null) {
                    tabView.setContentDescription(desc);
                }

                // Adding in loop order keeps the strip index equal to i; only the current page's
                // tab starts selected and red.
                tabStrip.addView(tabView);
                if (i == viewPager.getCurrentItem()) {
                    tabView.setSelected(true);
                    tabTitleView.setTextColor(getResources().getColor(R.color.yumist_red));
                } else {
                    tabTitleView.setTextColor(getResources().getColor(R.color.grey_text));
                }
            }
        } catch (Exception e) {
            // initCause keeps the original exception; the outer catch rethrows this wrapper
            // unchanged.
            TabInitException initException = new TabInitException();
            initException.initCause(e);
            throw initException;
        }
        } catch (Throwable t) {
            // Passes the checked TabInitException on without a throws clause
            throw SlidingTabLayoutHome.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * T is erased, so the cast is unchecked and the throwable is thrown as it is, letting a
     * checked exception leave a method without a throws clause. The RuntimeException return type
     * only lets callers write throw, so the compiler sees that branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * Old tabs are cleared first so repeated calls do not duplicate them; a null pager just leaves
     * the strip empty.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageListener());
            populateTabStrip();
        }
    }

    /**
     * Its LinearLayout params are what the even-distribution code in populateTabStrip casts and
     * edits; selectableItemBackground from the theme gives touch feedback.
     */
    protected TextView createDefaultTabView(Context context) {
        CustomTextView textView = new CustomTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        textView.setAllCaps(true);

        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Scrolls the row to the pager's current tab once the view is attached.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * The target is the tab's left edge plus positionOffset pixels, minus titleOffset except for
     * the first tab at rest, so the previous tab stays partly visible. For example, a tab at left
     * 720 with offset 0 and titleOffset 48 gives scrollTo(672).
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last reported scroll state, so onPageSelected can tell whether a drag or settle is in
         * progress.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.updateIndicatorPosition(position, positionOffset);

            View selectedChild = tabStrip.getChildAt(position);
            // positionOffset is the 0 to 1 fraction toward the next page; times the tab width it
            // gives pixels, so 0.5 of a 360 px tab adds 180.
            int extraOffset = (selectedChild != null)
                    ? (int) (positionOffset * selectedChild.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator and the row,
            // so jumping only when idle keeps this from getting ahead of the animation.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.updateIndicatorPosition(position, 0f);
                scrollToTab(position, 0);
            }

            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

            // Colour failures are logged and do not interrupt the page change.
            try {
                updateTabTitleColors();
            } catch (Exception e) {
                MyApplication.logMessage("SlidingTabLayoutHome::InternalViewPagerListener::onPageSelected(" + position + ") couldn't update tabs");
                e.printStackTrace();
            }
        }

    }

    /**
     * Assumes each strip child is a TextView and that the strip has as many children as the
     * adapter has pages; a bad cast or a missing child throws and is only logged.
     */
    private void updateTabTitleColors() {
        try {
            for (int i = 0; i < adapter.getCount(); i++) {
                TextView tabTitle = (TextView) tabStrip.getChildAt(i);
                if (i == viewPager.getCurrentItem()) {
                    tabTitle.setTextColor(getResources().getColor(R.color.yumist_red));
                } else {
                    tabTitle.setTextColor(getResources().getColor(R.color.grey_text));
                }
            }
        } catch (Exception e) {
             MyApplication.logMessage("SlidingTabLayoutHome::updateTabTitleColors() trouble colouring tabs");
            e.printStackTrace();
        }

    }

    /**
     * Finds the clicked tab by identity in the strip and selects its page; the pager then reports
     * the change back through InternalPageListener.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

}
