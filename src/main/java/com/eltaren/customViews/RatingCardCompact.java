/*
 * A compact rating card: a question label over a rating bar, kept hidden until setText supplies
 * non-empty text. Every rating change, whether from the user or from setFieldValue, reaches
 * onRatingChanged. That method enforces the 0.5 floor and then passes the rating to the callback
 * and, when set, to ratingModel. Only the AttributeSet constructors exist, so the card is built
 * from layout XML or with explicit attributes.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.eltaren.models.RatingCard;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.R;

public class RatingCardCompact extends FrameLayout implements RatingBar.OnRatingBarChangeListener {

    View rootView;
    RatingCard ratingModel;
    CustomTextView questionField;
    RatingBar ratingBar;
    ValueCallback<Float> callback;

    public RatingCardCompact(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RatingCardCompact(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns null before initView has assigned rootView.
     */
    private View findChild(int id) {
        if (rootView != null) return rootView.findViewById(id);
        return null;
    }

    protected void initView(Context context) {
        rootView = inflate(context, R.layout.layout_card_rating_compact, this);
        questionField = (CustomTextView) findChild(R.id.compact_rating_ctv_question_field);
        ratingBar = (RatingBar) findChild(R.id.compact_rating_rb_rating_bar);
        // Hidden from the start; setText is the only method here that makes it visible.
        rootView.setVisibility(GONE);
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings under 0.5 are pushed back to 0.5. setRating re-enters this method with 0.5,
        // which reports it, so the low rating itself is not reported.
        if(rating < .5) {
            ratingBar.setRating(.5f);
            return;
        }
        if(callback != null){
            callback.onValue(rating);
        }
        if (ratingModel != null) {
            ratingModel.setRating(rating);
        }
    }

    public void setCallback(ValueCallback<Float> callback) {
        this.callback=callback;
    }

    /**
     * Goes through setRating, so the value can reach the callback and model like a user rating;
     * 0.2, for example, comes back as 0.5.
     */
    public void setFieldValue(float value) {
        if (ratingBar != null) {
            ratingBar.setRating(value);
        }
    }

    public void setText(String text) {
        if (questionField != null && text != null && text.length() > 0) {
            questionField.setText(text);
            rootView.setVisibility(VISIBLE);
        }
    }
}
