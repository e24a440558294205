/*
 * A question-and-answer card inflated from a layout that stays hidden until setText receives a
 * non-empty question. The card watches its own answer field and passes the full text to the
 * callback from setCallback on every change. getComment returns the sanitized answer.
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
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.R;

public class CommentCardCompact extends FrameLayout implements TextWatcher {
    CustomTextView questionView;
    CustomEditText answerField;
    CommentCard model;
    View container;
	ValueCallback<String> callback;

    public CommentCardCompact(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View findChild(int target){
        return container != null ? container.findViewById(target) : null;
    }

    protected void init(Context context){
        container = inflate(context, R.layout.layout_card_comment_compact, this);
        questionView = (CustomTextView) findChild(R.id.compact_comment_ctv_question_field);
        answerField = (CustomEditText) findChild(R.id.compact_comment_cet_field);
	    // Registering this card as a watcher is what makes onTextChanged forward each edit to the
	    // callback.
	    answerField.addTextChangedListener(this);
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
	 * A null or empty question leaves the card as it was, so a card never shown stays GONE. This
	 * is the only method that makes the card visible.
	 */
	public void setText(String question){
        if( questionView != null && question != null && question.length() > 0 ) {
            questionView.setText(question);
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null value is ignored. Setting text fires the text watchers, so the callback also receives
     * this value.
     */
    public void setFieldValue(String text){
        if( answerField != null && text != null ) {
	        answerField.setText(text);
        }
    }

    public void setFieldLines(int lines){
        answerField.setMinLines(lines);
    }

	/**
	 * Only one callback is held: a new one replaces the old, and null stops reporting.
	 */
	public void setCallback(ValueCallback<String> callback) {
		this.callback = callback;
	}

	/**
	 * Adds another watcher next to this card's own. Watchers added earlier stay registered.
	 */
	public void setTextChangeListener( TextWatcher callback ){
        if( callback != null && answerField != null )
            answerField.addTextChangedListener(callback);
    }

	public void setFocusChangeListener( OnFocusChangeListener listener ){
		if( listener != null && answerField != null )
			answerField.setOnFocusChangeListener(listener);
	}

	public CommentCardCompact(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
		// Sends the field's full text after the change, not only the changed part.
		if( callback != null ) callback.onValue( String.valueOf(s) );
	}

	@Override
	public void afterTextChanged(Editable s){}
}
