/*
 * Card for one referral level: a coloured circle with an emoji image and two emoji text lines, a
 * title, a description, and optional extra and current labels. Cards are usually made by fromJson,
 * which builds the view, reads the level object and fills it through setData, loadEmoji and
 * setExtraLabel in that order. fromJsonArray repeats this for each element. Views are looked up
 * once in initViews during construction, the initialized flag guards the setters that need them,
 * and the level id given to setData is kept for getLevelId.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralLevelCardView extends FrameLayout {

    private TextView titleView, descriptionView, emojiTopView, emojiBottomView, extraLabelView, currentLabelView;
    private ImageView emojiImage;
    private View contentView, circleLayout;
    private boolean initialized = false;
    private String levelId;

    public ReferralLevelCardView(Context context) {
        super(context);
        initViews();
    }

    public ReferralLevelCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    /**
     * Returns null rather than throwing. A missing text, desc, emoji_url, emoji_top, emoji_bottom
     * or circle_fill key makes getString throw, and the outer catch turns that into null. id and
     * extra_label are optional, defaulting to "defId" and an empty string.
     */
    public static ReferralLevelCardView fromJson(Context context, JSONObject obj) {
        try {
            ReferralLevelCardView card = new ReferralLevelCardView(context);
            String emojiUrl = obj.getString("emoji_url");
            int circleColor;
            try {
                // circle_fill holds hex digits without the hash, so "FF8800" becomes "#FF8800". A
                // value Color.parseColor rejects falls back to base_background_2_dark.
                circleColor = Color.parseColor("#"+obj.getString("circle_fill"));
            }
            catch(IllegalArgumentException e){
                circleColor = context.getResources().getColor(R.color.base_background_2_dark);
            }
            card.setData(obj.optString("id", "defId"), obj.getString("text"), obj.getString("desc"),
                    obj.getString("emoji_top"), obj.getString("emoji_bottom"), circleColor);
            card.loadEmoji(emojiUrl);
            // An absent extra_label yields an empty string, which setExtraLabel ignores, leaving
            // the label as the layout has it.
            card.setExtraLabel(obj.optString("extra_label"));
            return card;
        } catch (Exception e) {
            MyApplication.logMessage("ReferralLevelCardView::fromJSON() Couldn't create from JSON, returning null");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Elements that fail in fromJson are skipped. An exception outside it, such as an element that
     * is not an object or a null array, ends the loop and returns the cards gathered so far.
     */
    public static ArrayList<ReferralLevelCardView> fromJsonArray(Context context, JSONArray jsonArray) {
        ArrayList<ReferralLevelCardView> array = new ArrayList<ReferralLevelCardView>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                ReferralLevelCardView card = fromJson(context, jsonArray.getJSONObject(i));
                if (card != null) array.add(card);
            }
        } catch (Exception e) {
            MyApplication.logMessage("ReferralLevelCardView::parseJSONArray() error parsing JSONArray");
            e.printStackTrace();
        }
        return array;
    }


    private void initViews() {
        contentView = inflate(getContext(), R.layout.layout_referral_level_card, this);
        circleLayout = contentView.findViewById(R.id.referral_detail_ll_circle_layout);
        titleView = (TextView) contentView.findViewById(R.id.referral_detail_ctv_title);
        descriptionView = (TextView) contentView.findViewById(R.id.referral_detail_ctv_description);
        emojiTopView = (TextView) contentView.findViewById(R.id.referral_detail_ctv_emoji_top);
        emojiBottomView = (TextView) contentView.findViewById(R.id.referral_detail_btv_emoji_bottom);
        extraLabelView = (TextView) contentView.findViewById(R.id.referral_detail_ctv_extra_label);
        currentLabelView = (TextView) contentView.findViewById(R.id.referral_detail_ctv_current_label);
        emojiImage = (ImageView) contentView.findViewById(R.id.referral_detail_iv_emoji);
        // Set only after every child lookup, and checked by setData and loadEmoji before they
        // touch the views.
        this.initialized = true;
    }

    public void setCurrentLabel(String text) {
        // Null or empty text leaves the label untouched; otherwise the label gets the text and is
        // made visible.
        if (!CommonUtilities.isNullOrEmpty(text) && currentLabelView != null) {
            currentLabelView.setText(text);
            currentLabelView.setVisibility(VISIBLE);
        }
    }

    public void setData(String levelId, String title, String description, String emojiTop, String emojiBottom, int circleColor) {
        if (!isInitialized()) {
            MyApplication.logMessage("ReferralLevelCardView::setData() View not init yet.");
        } else {
            this.levelId = levelId;
            titleView.setText(title);
            descriptionView.setText(description);
            emojiTopView.setText(emojiTop);
            emojiBottomView.setText(emojiBottom);
            try {
                // setBackground exists from API 16 (Jelly Bean); older devices use
                // setBackgroundDrawable to apply the same tinted drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    circleLayout.setBackground(CommonUtilities.getTintedRoundButtonDrawable(getContext(), circleColor));
                } else {
                    circleLayout.setBackgroundDrawable(CommonUtilities.getTintedRoundButtonDrawable(getContext(), circleColor));
                }
            } catch (Exception e) {
                // A failure building or applying the tinted drawable is only printed; the texts
                // set above stay.
                e.printStackTrace();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setExtraLabel(String text) {
        // Same rule as setCurrentLabel, applied to the extra label.
        if (!CommonUtilities.isNullOrEmpty(text) && extraLabelView != null) {
            extraLabelView.setText(text);
            extraLabelView.setVisibility(VISIBLE);
        }
    }

    public void loadEmoji(String url) {
        if (!isInitialized()) {
            MyApplication.logMessage("ReferralLevelCardView::loadEmojiFrom() View not init yet.");
        } else {
            CommonUtilities.safelyLoadImage(emojiImage, url,
                    null, null, null);
        }
    }

    /**
     * Null until setData has run on an initialized view.
     */
    public String getLevelId(){
        return levelId;
    }
}
