/*
 * Shows one delivery slot as a clickable card with the slot text, an optional surge or discount
 * badge, a price line and a disabled label. setData binds a DeliverySlot, registers this view as
 * the slot's state listener and fills the views. Calls to onResult, the BooleanCallback the slot
 * is given, go through setEnabled to dim the card and show or hide the disabled label. A click
 * hands the bound slot to YumistCart.selectSlot, so setData must run first for a click to do
 * anything. multiplierToPercentage is a static helper that turns a price multiplier into a signed
 * percentage label.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltaren.models.DeliverySlot;
import com.eltaren.utilities.BooleanCallback;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class SlotItem extends FrameLayout implements View.OnClickListener, BooleanCallback{

    private CustomTextView slotText, multiplierText, affectedPriceText, disabledText;
    private View rootView, expandedView, roundButton;
    /**
     * Slot bound by setData. It stays null until then, which onClick checks.
     */
    private DeliverySlot timeSlot;

    //==============================================================================================CONSTRUCTORS
    public SlotItem (Context context){
        super(context);
        initViews(context);
    }
    public SlotItem (Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
    }
    public SlotItem (Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /*--------------------------------------------------------------------------------------------*-
        static method that returns the percentage increase or decrease
    -*---------------------------------------------------------------------------------------------*/
    public static String multiplierToPercentage(float multiplier){
        String sign = "";

        // Exactly 1 returns an empty string, so there is no badge text. Otherwise the sign is
        // chosen first and the magnitude is appended after it.
        if (multiplier < 1){
            sign = "- ";
        }else if (multiplier > 1) {
            sign = "+ ";
        } else {
            return "";
        }

        sign += "";

        // The magnitude is the distance from 100 after rounding: 1.2 gives 120 and "+ 20%", and
        // 0.85 gives 85 and "- 15%". Math.abs keeps the number unsigned because the sign is
        // already in the prefix.
        float multiplierPercentage = multiplier * 100;
        multiplierPercentage = Math.round(multiplierPercentage);
        MyApplication.logMessage("TimeSlot::multiplierToPercentage() multiplierPercentage = " + multiplierPercentage);

        sign += String.format("%s", Math.abs((int) (100 - multiplierPercentage)) + "");
        sign += "%";


        return sign;
    }

    /*--------------------------------------------------------------------------------------------*-
        Finds the appropriate views in the layout and inits all else
    -*--------------------------------------------------------------------------------------------*/
    private void initViews(Context ctx){
        // Wrap-content params are set here so the card sizes to its layout when it is created in
        // code without params.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // Inflating with this view as root attaches the layout to it. So rootView is this SlotItem
        // itself, and findViewById searches its new children.
        rootView = inflate(ctx, R.layout.layout_slot_item, this);
        slotText = (CustomTextView) rootView.findViewById(R.id.slot_item_ctv_slot_text);
        affectedPriceText = (CustomTextView) rootView.findViewById(R.id.slot_item_ctv_affected_price);
        multiplierText = (CustomTextView) rootView.findViewById(R.id.slot_item_ctv_multiplier);
        disabledText = (CustomTextView) rootView.findViewById(R.id.slot_item_ctv_slot_disabled_field);
        roundButton = rootView.findViewById(R.id.slot_item_cv_round_button);
        expandedView = rootView.findViewById(R.id.slot_item_ll_expanded_view);

        setBackgroundResource(R.drawable.slot_background);
        setClickable(true);
        setOnClickListener(this);
    }

    /*--------------------------------------------------------------------------------------------*-
        sets the alpha property of the root view and its children
    -*---------------------------------------------------------------------------------------------*/
    private void setChildAlpha(float alpha){
        // Values outside 0..1 are ignored. So is NaN, since both comparisons fail for it.
        if (!(alpha >= 0 && alpha <= 1)){
            return;
        }
        try{
            rootView.setAlpha(alpha);
            slotText.setAlpha(alpha);
            roundButton.setAlpha(alpha);
            expandedView.setAlpha(alpha);
            affectedPriceText.setAlpha(alpha);
            disabledText.setAlpha(alpha);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(boolean result) {
        // True enables the card and false disables it. The callback is registered on the slot in
        // setData.
        setEnabled(result);
    }

    @Override
    public void setEnabled(boolean enable) {
        // super.setEnabled keeps the framework's enabled state, so a disabled card does not
        // deliver clicks to onClick. The label and alpha then follow it: alpha 0.5 with the
        // disabled text shown, or 1.0 with the text gone.
        super.setEnabled(enable);

        if (enable){
            disabledText.setVisibility(View.GONE);
            setChildAlpha(1.0f);
        }else{
            disabledText.setVisibility(View.VISIBLE);
            setChildAlpha(0.5f);
        }
    }

    public void setAffectedPrice(String desc){
        affectedPriceText.setText(desc);
    }

    /*--------------------------------------------------------------------------------------------*-
        populates the views with data and in particularly default text
    -*---------------------------------------------------------------------------------------------*/
    public void setData(DeliverySlot timeSlot){
        // A null slot fails fast here, before the listener is attached or any view changes.
        if (timeSlot == null){
            throw new IllegalArgumentException("null TimeSlot object passed as argument");
        }
        try {
            this.timeSlot = timeSlot;
            // The listener is attached before the selected state is set again, so any callback
            // that setSelected makes already reaches onResult.
            this.timeSlot.setStateListener(this);
            this.timeSlot.setSelected(this.timeSlot.isSelected());

            // This is an exact float compare, so only a multiplier of exactly 1.0 hides the badge.
            // Above 1 gets the surge background and below 1 gets the discount one.
            if (timeSlot.getMultiplier() != 1.0f){
                if (timeSlot.getMultiplier() > 1.0f){
                    multiplierText.setBackgroundResource(R.drawable.shape_rounded_box_surge);
                } else {
                    multiplierText.setBackgroundResource(R.drawable.shape_rounded_box_discount);
                }
                multiplierText.setText(multiplierToPercentage(timeSlot.getMultiplier()));

                multiplierText.setVisibility(View.VISIBLE);
            } else {
                multiplierText.setVisibility(View.GONE);
            }

            // A slot that starts later (its timestamp is in epoch seconds) appends a grey suffix with
            // the minutes until then, for example " (In 45 min.)". The span covers only the suffix,
            // so the slot text keeps its own styling.
            long minutesToSlot = (Long.parseLong(timeSlot.getTimestamp()) - System.currentTimeMillis() / 1000) / 60;
            // Integer division truncates, so a slot less than a minute away gives 0. Like a past
            // slot with a negative count, it shows the plain text.
            if (minutesToSlot > 0){
                String message = " (In " + minutesToSlot + " min.)";

                SpannableString spannableString = new SpannableString(message);
                ForegroundColorSpan greyForegroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.float_text_2));
                spannableString.setSpan(greyForegroundSpan, 0, spannableString.length(), 0);
                slotText.setText(TextUtils.concat( timeSlot.getText(), spannableString));
            } else {
                slotText.setText(timeSlot.getText());
            }

        } catch (NullPointerException e){
            // The stack trace is printed and the exception rethrown, so callers still see it.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onClick(View v) {
        MyApplication.logMessage("Slotitemclick;;");
        // Without a bound slot, a click is only logged.
        if (timeSlot != null){
            MyApplication.logMessage("SlotItem::onClick() initiating select slot in Cart. this slot is : " + timeSlot.getText());

            YumistCart.selectSlot(timeSlot);
        } else {
            MyApplication.logMessage("SlotItem::onClick() timeSlot is null, can't select slot");
        }
    }
}
