/*
 * An image button with an expand arrow that runs an expand or collapse action on each click, then
 * rotates the arrow and flips its state. State 1 means collapsed with rotation 0, and state 0
 * means expanded with rotation 180.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class ExpandCollapse extends ImageButton implements View.OnClickListener{
    private int state = 1;
    private Runnable expandAction, collapseAction;

    public ExpandCollapse(Context context) {
        super(context, null, R.attr.borderlessButtonStyle);
        init(context);
    }

    public ExpandCollapse(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.borderlessButtonStyle);
        init(context);
    }

    private void init(Context context){
        setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_action_expand));
        setOnClickListener(this);
        // Both actions start as empty runnables, so a click only rotates the arrow until the
        // setters supply real ones; the null checks in onClick matter only if a setter passes
        // null.
        expandAction = new Runnable() {
            @Override
            public void run() {

            }
        };
        collapseAction = new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * From state 1 it animates to 180 degrees and returns 0; from state 0 it animates back to 0
     * degrees and returns 1.
     */
    public int toggle(){
        animate()
                .rotation(state == 1 ? 180f : 0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        if(state == 1)
            state = 0;
        else
            state = 1;
        return state;
    }

    /**
     * Puts the button back into the collapsed state at once, without animating.
     */
    public void reset(){
        state = 1;setRotation(0f);
    }

    @Override
    public void onClick(View view) {
        MyApplication.logMessage("ExpandCollapse::onClick()");
        // The action runs before toggle, so it acts on the old state.
        if(state == 1){//expand
            if(expandAction != null)
                expandAction.run();
            else
                MyApplication.logMessage("ExpandCollapse::onClick() expand action is null. Ignoring.");
        }
        else{
            if(collapseAction != null)
                collapseAction.run();
            else
                MyApplication.logMessage("ExpandCollapse::onClick() collapse action is null. Ignoring.");
        }
        toggle();
    }

    public void setCollapseAction(Runnable collapseAction) {
        this.collapseAction = collapseAction;
    }
    public void setExpandAction(Runnable expandAction) {
        this.expandAction = expandAction;
    }
}
