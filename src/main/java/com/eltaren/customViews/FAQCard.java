/*
 * A question-and-answer card. init inflates layout_card_faq into the card, links the
 * ExpandCollapse arrow to showAnswer and hideAnswer, and makes a tap anywhere on the card toggle
 * the answer. The whole card stays GONE until setContent receives a non-empty question and answer.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltaren.yumist.R;

public class FAQCard extends FrameLayout {
    View contentView;
    LinearLayout questionParent, answerParent;
    CustomTextView questionView, answerView;
    ExpandCollapse expandCollapse;

    public FAQCard(Context context) {
        super(context);
        init(context);
    }

    public FAQCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FAQCard(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    private View findChild(int id){
        if(contentView != null)
            return contentView.findViewById(id);
        return null;
    }

    public void showAnswer() {
        answerParent.setVisibility(VISIBLE);
    }

    protected void init(Context context){
        // When a root is given, inflate attaches the layout and returns that root, so contentView
        // is this card and findChild searches its own tree.
        contentView = LinearLayout.inflate(context, R.layout.layout_card_faq, this);
        LinearLayout parent = (LinearLayout) findViewById(R.id.faq_card_parent);
        questionParent = (LinearLayout) findChild(R.id.faq_card_question_parent);
        questionView = (CustomTextView) findChild(R.id.faq_card_question_field);
        answerParent = (LinearLayout) findChild(R.id.faq_card_answer_parent);
        answerView = (CustomTextView) findChild(R.id.faq_card_answer_field);
        expandCollapse = (ExpandCollapse)findChild(R.id.faq_card_expand_collapse);

        final Runnable showAnswerAction = new Runnable() {
            @Override
            public void run() {
                showAnswer();
            }
        };
        expandCollapse.setExpandAction(showAnswerAction);

        final Runnable hideAnswerAction = new Runnable() {
            @Override
            public void run() {
                hideAnswer();
            }
        };
        expandCollapse.setCollapseAction(hideAnswerAction);

        // The tap sets the answer's visibility itself, then clicks the arrow, which runs the
        // matching action (setting the same visibility again) and rotates. The two stay in step
        // only if the answer starts hidden while the arrow is in state 1. For example, with the
        // answer hidden, a tap shows it, the arrow runs showAnswer and turns to 180 degrees.
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(answerParent.getVisibility() == VISIBLE){
                    answerParent.setVisibility(GONE);
                    expandCollapse.performClick();
                }
                else{
                    answerParent.setVisibility(VISIBLE);
                    expandCollapse.performClick();
                }
            }
        });
        // Hidden until setContent succeeds, so a card without content takes no space.
        contentView.setVisibility(GONE);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    /**
     * If either text view is missing, or either string is null or empty, nothing changes and the
     * card keeps its current visibility.
     */
    public void setContent(String question, String answer) {
        if(questionView != null && answerView != null
                && question != null && question.length() > 0
                && answer != null && answer.length() > 0
                ){
            questionView.setText(question);
            answerView.setText(answer);
            contentView.setVisibility(VISIBLE);
        }
    }

    public void hideAnswer() {
        answerParent.setVisibility(GONE);
    }

    /**
     * Gives callers the arrow so they can reset it or replace its actions.
     */
    public ExpandCollapse getExpandCollapse() {
        return expandCollapse;
    }
}
