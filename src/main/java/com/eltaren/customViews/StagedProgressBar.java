/*
 * Draws a row of stage markers, with a text label under each, spread across the width above a
 * ProgressBar whose value decides how many stages count as reached. setProgress and every
 * onMeasure pass call refresh. refresh sets the bar, turns progress into a stage, rebuilds the
 * marker list with selected and unselected views, then re-adds markers, spacers and labels to
 * their two rows. setStages only changes label text. The stage count is fixed at 3 by the only
 * public constructor.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eltaren.yumist.HomeSlidingTab;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.ArrayList;

public class StagedProgressBar extends FrameLayout{

    View rootView;
    LinearLayout imageHolder;
    LinearLayout textLabelsHolder;
    ProgressBar progressBar;

    ArrayList<ImageView> radioButtons;
    ArrayList<CustomTextView> textLabels;

    /**
     * progress is on the ProgressBar's 0..max scale. currentStage is the number of stages marked
     * as reached.
     */
    int stageCount, progress, currentStage;

    int measuredWidth, measuredHeight;

    /**
     * Computed once, in pixels, when the class loads.
     */
    public static final int radioButtonSize = HomeSlidingTab.dpToPx(32);
    /**
     * These are static, so all instances share them and the last instance measured sets the
     * values.
     */
    public static int bulletSeparatorWidth, compactSeparatorWidth;


    /*--------------------------------------------------------------------------------------------*-
        2-argument constructor, starts with 3 stages
    --*--------------------------------------------------------------------------------------------*/
    public StagedProgressBar(Context context,  AttributeSet attributeSet) {

        super(context, attributeSet);
        initViews(context, 3);
    }

    /*--------------------------------------------------------------------------------------------*-
        computes the distance between radio buttons. separator views, whether visible or not, will
        have to take up this much push the bullets far apart to get our smooth sliding bullet effect
    --*--------------------------------------------------------------------------------------------*/
    private void updateSeparatorWidth(){
        try{
            // The leftover width is split over the gaps between markers. With a width of 1000 px,
            // 3 stages and 96 px markers, (1000 - 288) / 2 = 356 px per gap. A single stage makes
            // the divisor zero, which throws and lands in the catch.
            bulletSeparatorWidth = (measuredWidth - (stageCount * radioButtonSize))/(stageCount - 1);
            compactSeparatorWidth = (measuredWidth - (stageCount * HomeSlidingTab.dpToPx(64))) /(stageCount - 1);
        }catch(Exception e){
            e.printStackTrace();
            // The fallback gap is one marker size. compactSeparatorWidth keeps its previous value
            // in this case.
            bulletSeparatorWidth = radioButtonSize;
        }
        MyApplication.logMessage("StagedProgressBar::updateSeparatorWidth() bulletSeparatorWidth = " + bulletSeparatorWidth);
    }


    /*--------------------------------------------------------------------------------------------*-
        initializes the image, text and progressbar layouts
    --*--------------------------------------------------------------------------------------------*/
    private void initViews (Context context, int stages){
        rootView = inflate(context, R.layout.layout_staged_progress_bar, this);


        textLabelsHolder = (LinearLayout) rootView.findViewById(R.id.staged_progress_ll_text_labels_here);

        imageHolder = (LinearLayout) rootView.findViewById(R.id.staged_progress_ll_radio_buttons_here);

        progressBar = (ProgressBar) rootView.findViewById(R.id.staged_progress_pb_bar);

        // Both lists hold stages entries in stage order, and index i of each belongs to the same
        // stage.
        radioButtons = new ArrayList<>(stages);
        textLabels = new ArrayList<>(stages);

        progress = 0;
        stageCount = stages;
        currentStage = 0;

        for (int i = 0; i < stages; i++){
            CustomTextView labelText = new LabelTextView(context);
            // Placeholder text until setStages supplies the real labels.
            labelText.setText("hello");
            textLabels.add(i, labelText);

            ImageView radioButton = new ImageView(context);
            // setCurrentStage replaces these image views on the first refresh; only the labels
            // made here are kept.
            radioButton.setImageResource(R.drawable.ic_radio_button_unselected);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(radioButtonSize, radioButtonSize);
            radioButton.setLayoutParams(params);

            radioButtons.add(i, radioButton);
        }
    }

    /*--------------------------------------------------------------------------------------------*-
        calls methods that update the drawables and progress bar
        methods conside the fact that the list of texts may change before all views are inflated
    --*--------------------------------------------------------------------------------------------*/
    private void refresh(){
        MyApplication.logMessage("StagedProgressBar::refresh()");
        try {
            progressBar.setProgress(progress);
            // Order matters here: setCurrentStage rebuilds the marker list that addViewsToLayouts
            // then attaches. Any failure, such as a bar max of zero in computeStage, is logged and
            // the rest of the refresh is skipped.
            setCurrentStage(computeStage());
            addViewsToLayouts();
        } catch (Exception e){
            MyApplication.logMessage("StagedProgressBar::refresh() Trouble refreshing views.");
            e.printStackTrace();
        }
    }

    private void addViewsToLayouts(){
        MyApplication.logMessage("StagedProgressBar::addViewsToLayouts()");

        // Clearing first is needed because the same label views are re-added on every refresh, and
        // a view that still has a parent cannot be added again.
        imageHolder.removeAllViews();
        textLabelsHolder.removeAllViews();

        for (int i = 0; i < stageCount; i++){
            MyApplication.logMessage("StagedProgressBar::addViewsToLayouts() interation #" + i );


            // Spacers and dividers go only between stages, so 3 stages give 5 children in each
            // row.
            if (i > 0) {
                imageHolder.addView(new SpacerView(getContext()));
                textLabelsHolder.addView(new DividerView(getContext()));
            }

            imageHolder.addView(radioButtons.get(i));
            textLabelsHolder.addView(textLabels.get(i));
        }

        MyApplication.logMessage("StagedProgressBar::addViewsToLayouts() childCount in imageHolder = " + imageHolder.getChildCount());
        MyApplication.logMessage("StagedProgressBar::addViewsToLayouts() childCount in textHolder = " + textLabelsHolder.getChildCount());

    }

    /*--------------------------------------------------------------------------------------------*-
        Computes which 'stage' the ProgressBar is in
    --*--------------------------------------------------------------------------------------------*/
    private int computeStage(){
        // Progress is on the bar's 0..max scale, so it is scaled to the stage count. For example,
        // progress 50 of 100 with 3 stages gives stage 1.
        return progress * stageCount / progressBar.getMax();
    }

    /*--------------------------------------------------------------------------------------------*-
        For every stage node, represents it by a green radio button
        Called from within refresh() method
    --*--------------------------------------------------------------------------------------------*/
    private void setCurrentStage(int stage){
        MyApplication.logMessage("StagedProgressBar::setCurrentStage( " + stage + " )");
        this.currentStage = stage;
        try{

            // The list is refilled from scratch. Stages below the given one get a selected marker
            // and base_text_2 labels; the rest get unselected markers and base_text_1. Stage 1 of
            // 3 marks index 0 and leaves 1 and 2 unselected, while stage 3 marks all three.
            radioButtons.clear();

            for (int i = 0; i < currentStage; i++){
                MyApplication.logMessage("StagedProgressBar::setCurrentStage( " + stage + " ) first loop item #" + i);
                radioButtons.add (i, new RadioButtonSelectedView(getContext()));
                textLabels.get(i).setTextColor(getContext().getResources().getColor(R.color.base_text_2));
            }

            for (int i = currentStage; i < stageCount; i++){
                MyApplication.logMessage("StagedProgressBar::setCurrentStage( " + stage + " ) second loop item #" + i);
                radioButtons.add (i, new RadioButtonUnselectedView(getContext()));
                textLabels.get(i).setTextColor(getContext().getResources().getColor(R.color.base_text_1));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /*--------------------------------------------------------------------------------------------*-
        For every stage node, sets the text label
    --*--------------------------------------------------------------------------------------------*/
    public void setStages(ArrayList<String> strings){
        try{
            // Only the first stageCount strings are used. A shorter list fills what it can, then
            // the index error is caught and printed.
            for (int i = 0; i < stageCount ; i++) {
                textLabels.get(i).setText(strings.get(i));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the measured size read below is current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        MyApplication.logMessage("StageProgressBar::onMeasure() width = " + measuredWidth + " | height = " + measuredHeight);

        // The gap width is updated before refresh, and refresh rebuilds both rows on each measure
        // pass.
        updateSeparatorWidth();

        refresh();
    }



    /*--------------------------------------------------------------------------------------------*-
        replaces the progressbar's progress value
    --*--------------------------------------------------------------------------------------------*/
    public void setProgress(int progress){
        // The value is on the ProgressBar's scale, not a stage number; refresh derives the stage
        // from it.
        this.progress = progress;
        refresh();
    }

}
