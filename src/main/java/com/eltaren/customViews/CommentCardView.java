/*
 * A question-and-answer card inflated from a layout that stays hidden until setText receives a
 * non-empty question. getComment returns the sanitized answer. Only the constructor that takes a
 * CommentCard assigns the model, and its line count then sets the answer field's minimum height.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.eltaren.models.CommentCard;
import com.eltaren.utilities.InputValidator;
import com.eltaren.yumist.R;

public class CommentCardView extends FrameLayout {
    CustomTextView questionView;
    CustomEditText answerField;
    CommentCard model;
    View container;

    public CommentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View findChild(int target){
        return container != null ? container.findViewById(target) : null;
    }

    protected void init(Context context){
        container = inflate(context, R.layout.layout_card_comment, this);
        questionView = (CustomTextView) findChild(R.id.card_comment_ctv_question_field);
        answerField = (CustomEditText) findChild(R.id.card_comment_cet_field);
        // Only the CommentCard constructor sets the model before calling init, so the line count
        // is applied only for cards built that way.
        if( model != null )
            setFieldLines(model.getLines());
        // stays hidden until setText(question) is called
        container.setVisibility(View.GONE);
    }

	/**
	 * Returns null when the field or its text is missing. Otherwise it returns the text after
	 * InputValidator.sanitize.
	 */
	public String getComment() {
		String answer = null;
		if( answerField != null){
			Editable answerText = answerField.getText();
			if(answerText != null){
				answer = answerText.toString();
				if( answer != null)
					answer = InputValidator.sanitize(answer);
			}
		}
		return answer;
	}

	/**
	 * A null or empty question leaves the card as it was. This is the only method that makes the
	 * card visible.
	 */
	public void setText(String question){
        if( questionView != null && question != null && question.length() > 0 ) {
            questionView.setText(question);
            container.setVisibility(View.VISIBLE);
        }
    }

    public void setFieldValue(String text){
        if( answerField != null && text != null ) {
	        answerField.setText(text);
        }
    }

    /**
     * The minimum line count fixes the field's starting height. This method expects the answer
     * field to have been found in the layout.
     */
    public void setFieldLines(int lines){
        answerField.setMinLines(lines);
    }



	/**
	 * Adds a watcher to the answer field. Watchers added earlier stay registered.
	 */
	public void setTextChangeListener( TextWatcher callback ){
        if( callback != null && answerField != null )
            answerField.addTextChangedListener(callback);
    }

	public CommentCardView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

	public CommentCardView(Context context, CommentCard model) {
		super(context);
		// The model is assigned before init so that init can read its line count.
		this.model = model;
		init(context);
	}
}
