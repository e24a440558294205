/*
 * Full-size rating card that behaves like RatingCardCompact but has no callback. It has a hidden
 * question label and a rating bar, shown by setText, and every rating of at least 0.5 is written
 * into ratingModel. Only the RatingCard constructor sets the model, assigning it after initView.
 * The XML constructors leave it null, so their ratings change only the bar.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.eltaren.models.RatingCard;
import com.eltaren.yumist.R;

public class RatingCardView extends FrameLayout implements RatingBar.OnRatingBarChangeListener {

    View rootView;
    RatingCard ratingModel;
    CustomTextView questionField;
    RatingBar ratingBar;

    public RatingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RatingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Used when building cards in code from a RatingCard; the card stays hidden until setText is
     * called.
     */
    public RatingCardView(Context context, RatingCard model) {
        super(context);
        initView(context);
        ratingModel = model;
    }

    private View findChild(int id) {
        if (rootView != null) return rootView.findViewById(id);
        return null;
    }

    protected void initView(Context context) {
        rootView = inflate(context, R.layout.layout_card_rating, this);
        questionField = (CustomTextView) findChild(R.id.rating_card_ctv_question_field);
        ratingBar = (RatingBar) findChild(R.id.rating_card_rb_rating_bar);
        rootView.setVisibility(GONE);
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Same 0.5 minimum as RatingCardCompact. setRating re-enters this listener, which stores
        // the 0.5 in the model.
        if(rating < .5) {
            ratingBar.setRating(.5f);
            return;
        }
        if (ratingModel != null) {
            ratingModel.setRating(rating);
        }
    }

    /**
     * Drives the bar through setRating, so onRatingChanged applies the 0.5 floor and copies the
     * value into the model.
     */
    public void setFieldValue(float value) {
        if (ratingBar != null) {
            ratingBar.setRating(value);
        }
    }

    /**
     * Null or empty text leaves the card hidden.
     */
    public void setText(String text) {
        if (questionField != null && text != null && text.length() > 0) {
            questionField.setText(text);
            rootView.setVisibility(VISIBLE);
        }
    }
}
