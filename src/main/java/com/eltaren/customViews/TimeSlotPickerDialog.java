/*
 * A modal dialog where the user picks a delivery slot on a seek bar. setData fills the title,
 * message and start and end times from a SlotParent, builds the label list, sets the bar's range
 * to the slot count and starts it at the cart's selected slot. Moving the thumb shows that slot's
 * label above it. Confirm passes the bar's index to the selection listener; cancel asks the host
 * DrawerActivity to hide the slots. Both send a tracking event and dismiss the dialog. setData
 * must run before the bar moves, because onProgressChanged reads the label list it builds.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.eltaren.models.Cart;
import com.eltaren.models.SlotParent;
import com.eltaren.models.DeliverySlot;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.ArrayList;
import java.util.Locale;

public class TimeSlotPickerDialog extends android.support.v7.app.AlertDialog
           implements View.OnClickListener,
                      SeekBar.OnSeekBarChangeListener{

    //==============================================================================================MEMBERS
    Context context;
    BoldTextView titleText;
    CustomTextView messageText, startTimeText, endTimeText, currentSlotText;
    BoldBorderlessButton confirmButton;
    BorderlessButton cancelButton;
    SeekBar slotSeekBar;

    /**
     * Labels of the bound slots in the same order, so a seek bar position is also an index into
     * this list.
     */
    ArrayList<String> slotLabels;

    /**
     * May be null, in which case confirm only tracks the action.
     */
    ValueCallback<Integer> slotSelectionListener;

    //==============================================================================================CONSTRUCTORS
    public TimeSlotPickerDialog(Context context) {
        super (context, R.style.Theme_AppCompat_Dialog);
        initDialog(context);
        MyApplication.logMessage("TimeSlotPickerDialog::~construct()");
    }

    //==============================================================================================METHODS
    /*--------------------------------------------------------------------------------------------*-
        figure out which slot is selected so that the slider can be set to that position
    -*--------------------------------------------------------------------------------------------*/
    private int getInitialProgress(ArrayList<String> labels){
        int idx = 0;
        try{
            // Matching is by text, so the first slot with an equal label wins. A label that is not
            // found gives -1 and falls back to 0, as does any exception from the lookup.
            idx = labels.indexOf(Cart.getSelectedSlot().getText());
            if (idx >= 0 && idx < labels.size()){
                return idx;
            } else {
                return 0;
            }
        } catch (Exception e){
            MyApplication.logMessage("YumistAlertDialog::getInitialProgress() couldn't predict index");
            e.printStackTrace();
            return 0;
        }
    }

    /*--------------------------------------------------------------------------------------------*-
        1 easy method to initialize the different views
    -*--------------------------------------------------------------------------------------------*/
    private void initDialog(Context context) {
        this.context = context;

        try{
            // The layout is inflated without a parent, then handed to setView so the dialog
            // supplies the container.
            LinearLayout rootView = (LinearLayout)LinearLayout.inflate(context, R.layout.layout_timeslot_picker_dialog, null);

            ColorDrawable cd = new ColorDrawable(Color.BLACK); //Black background
            cd.setAlpha(159); //about 62% opaque
            getWindow().setBackgroundDrawable(cd); //Set the newly created ColorDrawable as our window background

            setView(rootView);

            titleText = (BoldTextView)rootView.findViewById(R.id.slotpicker_btv_title);
            messageText = (CustomTextView) rootView.findViewById(R.id.slotpicker_ctv_message);
            startTimeText = (CustomTextView) rootView.findViewById(R.id.slotpicker_ctv_start_time);
            endTimeText = (CustomTextView) rootView.findViewById(R.id.slotpicker_ctv_end_time);
            currentSlotText = (CustomTextView) rootView.findViewById(R.id.slotpicker_ctv_current_slot);
            confirmButton = (BoldBorderlessButton)rootView.findViewById(R.id.slotpicker_rb_button);
            cancelButton = (BorderlessButton) rootView.findViewById(R.id.slotpicker_cancel_button);
            slotSeekBar = (SeekBar) rootView.findViewById(R.id.slotpicker_sb_seekbar);

            slotSeekBar.setOnSeekBarChangeListener(this);

            // Throwing here jumps to the catch below, which skips the title, text, cancelable and
            // button listener setup.
            if (titleText == null || messageText == null || confirmButton == null){
                throw new NullPointerException("one of the views inited to be null");
            }

            // These calls run after the lookups because the overridden setTitle and setMessage, and
            // setConfirmText, write into the views found above. setCancelable(false) means only
            // the two buttons close the dialog.
            setTitle("Select delivery time");
            setMessage("Select delivery time");
            setConfirmText("OK");
            setCancelable(false);
            setButtonClickListener(this);

        } catch(Exception e){
            MyApplication.logMessage("YumistAlertDialog::initI() exception ");
            e.printStackTrace();
        }
    }

    private String buildSlotTitle(String slotName){
        // With Locale.US, "Lunch" gives "Select delivery slot for Lunch".
        return String.format(Locale.US, "Select delivery slot for %s", slotName);
    }

    private void confirmSlot(int slotIndex){
        // The listener runs first, then tracking. A tracking failure is printed and does not undo
        // the selection.
        if (slotSelectionListener != null){
            slotSelectionListener.onValue(slotIndex);
        }

        try{
            trackAction(getContext().getString(R.string.ga_action_confirm_slot));
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /*--------------------------------------------------------------------------------------------*-
        sets the string of the confirm button
    -*--------------------------------------------------------------------------------------------*/
    public void setConfirmText(CharSequence message){
        confirmButton.setText(message);
    }

    /*--------------------------------------------------------------------------------------------*-
        Attach custom click listener to the confirm and cancel buttons
    -*--------------------------------------------------------------------------------------------*/
    public void setButtonClickListener (View.OnClickListener listener){
        // Null checks let this run even if a button is missing from the layout. Both buttons share
        // one listener, and onClick tells them apart by id.
        if (confirmButton != null){
            confirmButton.setOnClickListener(listener);
        }
        if (cancelButton != null){
            cancelButton.setOnClickListener(listener);
        }
    }

    public void setData(SlotParent data){
        try{
            // Any failure, such as an empty slot list making get(-1) throw, is swallowed. Fields
            // already set stay changed and the rest is skipped.
            String title = data.getDisplayTitle();
            String message = data.getDialogMessage();
            ArrayList<DeliverySlot> slots = data.getSlots();

            setTitle(buildSlotTitle(title));
            setMessage(message);

            // The time range shown runs from the first slot's start to the last slot's end.
            endTimeText.setText(slots.get(slots.size() - 1).getEndTime() );
            startTimeText.setText(slots.get(0).getStartTime() );

            slotLabels = new ArrayList<>();

            for (DeliverySlot slot: slots){
                slotLabels.add(slot.getText());
            }

            // The max is set before the progress because SeekBar clamps progress to max; 4 slots
            // give positions 0 to 3. slotLabels is already built by now, since setProgress can
            // trigger onProgressChanged, which reads it.
            slotSeekBar.setMax(slots.size() - 1);
            slotSeekBar.setProgress(getInitialProgress(slotLabels));

        }catch(Exception e){}

    }

    public void setSelectionListener(ValueCallback<Integer> valueCallback){
        slotSelectionListener = valueCallback;
    }

    /*--------------------------------------------------------------------------------------------*-
        sets the correct message;
    --*--------------------------------------------------------------------------------------------*/
    @Override
    public void setMessage (CharSequence message){
        messageText.setText(message);
        // A blank message is hidden but keeps its space in the layout.
        if (CommonUtilities.isBlank(String.valueOf(message))){
            messageText.setVisibility(View.INVISIBLE); // have to be invisible
        } else {                                       //  and not gone
            messageText.setVisibility(View.VISIBLE);
        }
    }

    /*--------------------------------------------------------------------------------------------*-
        sends off a GA event
    -*--------------------------------------------------------------------------------------------*/
    protected void trackAction (String action){
        // This is the fallback when the context is not a DrawerActivity: the cast throws, the
        // error is printed, and this name is sent instead.
        String parentActivityName = "not-defined";

        try{
            parentActivityName = ((DrawerActivity) context).getTrackingName();
        } catch(Exception e){
            e.printStackTrace();
        }

        MyApplication.sendEventHit(parentActivityName, action, context.getString(R.string.ga_label_slot_picker));
    }


    /*--------------------------------------------------------------------------------------------*-
        Implemented OnClickListener click method callback
    -*--------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View buttonView){
        // Only the confirm button's id selects a slot; any other clicked view takes the cancel
        // path. Either way the dialog is dismissed.
        if (buttonView.getId() == R.id.slotpicker_rb_button){
            confirmSlot(slotSeekBar.getProgress());
        } else {
            ((DrawerActivity)context).hideSlots();
            trackAction(getContext().getString(R.string.ga_action_cancel_slot_select));
            MyApplication.logMessage("TimeSlotPickerDialog::onClick() user pressed cancel");
        }
        this.dismiss();
    }

    /*--------------------------------------------------------------------------------------------*-
        OnSeekbarChange listener related methods
    --*--------------------------------------------------------------------------------------------*/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // getThumb exists from API 16. On older versions the label stays where it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The label follows the thumb's left edge, clamped between the bar's left and its
            // right minus the label width. A thumb at 500, a right edge at 600 and a width of 150
            // give min(500, 450) = 450, which is then maxed with the bar's left.
            int x = Math.max(Math.min(seekBar.getThumb().getBounds().left, seekBar.getRight() - currentSlotText.getWidth()), seekBar.getLeft());
            currentSlotText.setX(x);
        }

        // progress is the slot index, so it must lie within slotLabels.
        currentSlotText.setText(slotLabels.get(progress));

        MyApplication.logMessage("YumistAlertDialog::onProgressChanged() selected index = " + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /*--------------------------------------------------------------------------------------------*-
        set the correct title;
    --*--------------------------------------------------------------------------------------------*/
    @Override
    public void setTitle(CharSequence title){
        titleText.setText(title);
        // Unlike the message, a blank title is removed with GONE.
        if (CommonUtilities.isBlank(String.valueOf(title))){
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
        }
    }
}
