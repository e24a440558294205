package com.eltaren.yumist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The tab strip inside SlidingTabLayoutHome: holds the tab views in a row and draws the indicator
 * under the selected tab, sliding along while the pager scrolls.
 */
class DeliverySlot extends LinearLayout {

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private int selectedPosition;
    private float selectionOffset;

    private SlidingTabLayoutHome.TabColorizer colorizer;
    private int[] indicatorColors;

    DeliverySlot(Context context) {
        super(context);
        setWillNotDraw(false);

        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        selectedIndicatorPaint = new Paint();
        indicatorColors = new int[]{getResources().getColor(R.color.yumist_red)};
    }

    void setColorizer(SlidingTabLayoutHome.TabColorizer colorizer) {
        this.colorizer = colorizer;
        invalidate();
    }

    /**
     * Colours used per position (repeating) while no colorizer is set.
     */
    void setIndicatorColors(int... colors) {
        colorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void updateIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    private int getIndicatorColor(int position) {
        return colorizer != null ? colorizer.getIndicatorColor(position) : indicatorColors[position % indicatorColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        if (childCount > 0 && selectedPosition < childCount) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            // Between two tabs the indicator takes the share of each that the pager offset gives
            if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(getIndicatorColor(selectedPosition));
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }
    }
}
