/*
 * A seek bar with a tooltip that follows the thumb and shows the current value while the user
 * drags, plus min and max buttons that jump to either end. Every progress change, whether from the
 * user or from setProgress, goes through onProgressChanged, which repositions the tooltip and
 * rewrites its text. Touch start and stop only show and hide the tooltip. When the user lets go,
 * the bar is set back to defaultProgress, so a drag never keeps its value.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltaren.yumist.R;

public class ProgressBarWidget extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    TextView titleView, messageView;
    View rootView;
    ToolTip tooltip;
    SeekBar seekBar;
    Button minButton, maxButton;
    // Field initialisers run before the constructors' initViews, which attaches these: min and
    // max move the bar to its ends.
    OnClickListener minClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            seekBar.setProgress(0);
        }
    }, maxClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            seekBar.setProgress(seekBar.getMax());
        }
    };
    /**
     * Position the bar returns to whenever a drag ends.
     */
    int defaultProgress = 30;

    public ProgressBarWidget(Context context) {
        super(context);
        initViews();
    }

    public ProgressBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        rootView = inflate(getContext(), R.layout.layout_progress_widget, this);
        minButton = (Button) rootView.findViewById(R.id.progress_widget_min_button);
        maxButton = (Button) rootView.findViewById(R.id.progress_widget_max_button);
        messageView = (TextView) rootView.findViewById(R.id.progress_widget_message);
        titleView = (TextView) rootView.findViewById(R.id.progress_widget_title);
        tooltip = (ToolTip) rootView.findViewById(R.id.progress_widget_tooltip);
        seekBar = (SeekBar) rootView.findViewById(R.id.progress_widget_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        minButton.setOnClickListener(minClickListener);
        maxButton.setOnClickListener(maxClickListener);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keep the tooltip centred over the seek bar's thumb
        int thumbPosition = (seekBar.getThumb().getBounds().left + seekBar.getThumb().getBounds().right)/2;
        // Example: thumb bounds with left 100 and right 140 give 120 as the position passed to
        // placeAbove.
        tooltip.placeAbove(thumbPosition);
        tooltip.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tooltip.show();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tooltip.hide();
        // This setProgress calls onProgressChanged again, so the now hidden tooltip ends up at the
        // default value's position and text.
        seekBar.setProgress(defaultProgress);
    }
}
