/*
 * A label and value row that switches between a display layout and an edit layout holding an input
 * field and a save button. Tapping the row toggles between the two; opening edit mode copies the
 * shown value into the input and brings up the keyboard. Save checks the input against
 * formValidationRegex. When it matches, the value is written to the display view, each registered
 * listener is told, and the row goes back to display mode. editMode records which layout is
 * showing, and only openEditMode and closeEditMode change it.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.InputValidator;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.ArrayList;

public class FieldWithLabelEditable extends FrameLayout {

    View rootView;
    CustomTextView labelView, valueView;
    ImageButton saveButton;
    LinearLayout editLayout, displayLayout;
    CustomEditText inputField;

    /**
     * editMode must match the visible layout, because toggleEditMode decides which way to switch
     * by reading it.
     */
    boolean editMode = false, showOnlyWhenFilled;

    // when value of field changes, these get fired.
    ArrayList<OnValueChangedListener> valueChangedListeners;

    /**
     * Starts empty, and isInputValid rejects every input while it is null or empty, so saving
     * cannot succeed until setFormValidationRegex supplies a pattern.
     */
    private String formValidationRegex = "";

    /**
     * No attributes are read here; the label and value are set later through setLabelAndValue.
     */
    public FieldWithLabelEditable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    private void initViews(Context context) {
        rootView = LinearLayout.inflate(context, R.layout.layout_field_with_label_editable, this);
        labelView = (CustomTextView) rootView.findViewById(R.id.label_field_editable_ctv_label);
        valueView = (CustomTextView) rootView.findViewById(R.id.label_field_editable_ctv_field);
        editLayout = (LinearLayout) rootView.findViewById(R.id.label_field_editable_ll_edit);
        displayLayout = (LinearLayout) rootView.findViewById(R.id.label_field_editable_ll_display);
        saveButton = (ImageButton) rootView.findViewById(R.id.label_field_editable_ib_save_changes);
        inputField = (CustomEditText) rootView.findViewById(R.id.label_field_editable_cet_input);

        // attach onClickListener
        setClickable(true);
        // A tap on the row while editing closes edit mode without saving, so the typed text is
        // dropped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a failed check, edit mode stays open so the input can be corrected.
                if (isInputValid()) {
                    // its valid. save changes and notify listeners.
                    MyApplication.logMessage("FieldWithLabelEditable::saveChangesButton::onClick() inputField contains text : " + inputField.getText().toString());
                    setFieldValue(inputField.getText().toString());
                    closeEditMode();
                }
                else {
                    // show alert that changes are invalid, please enter something valid
                    DrawerActivity.showToast("Please enter only characters and spaces", -3);
                }
            }
        });

        // Created during construction, so addValueChangedListener works from then on.
        valueChangedListeners = new ArrayList<OnValueChangedListener>();
    }

    /**
     * Listeners are called in the order they were registered, and null entries are skipped.
     */
    private void notifyListeners(String newValue) {
        if (valueChangedListeners != null) {
            for (OnValueChangedListener item : valueChangedListeners) {
                if (item != null) {
                    item.onValueChanged(newValue);
                }
            }
        }
    }

    /**
     * True only when the input exists, the regex is non-empty and InputValidator.matchesRegex
     * accepts the text.
     */
    private boolean isInputValid() {
        boolean result = false;
        if (inputField == null) {
            MyApplication.logMessage("FieldWithLabelEditable::isInputValid() inputField is empty, returning invalid");
        }
        else {
            String inputText = inputField.getText().toString();
            MyApplication.logMessage("FieldWithLabelEditable::isInputValid() inputField contains text : " + inputText);
            if (formValidationRegex != null && formValidationRegex.length() > 0) {
                result = InputValidator.matchesRegex(inputText, formValidationRegex);
            } else {
                MyApplication.logMessage("FieldWithLabelEditable::isInputValid() formValidationRegex is empty, returning false");
                result = false;
            }
        }
        return result;
    }

    private void openEditMode() {
        if (editLayout == null || displayLayout == null) {
            MyApplication.logMessage("FieldWithLabelEditable::openEditMode() cannot open, one or both of the layouts is null");
            return;
        }

        editLayout.setVisibility(View.VISIBLE);
        displayLayout.setVisibility(View.GONE);
        editMode = true;

        // The input takes focus before its text is filled and the keyboard is shown, so typing
        // goes to it and editing starts from the current value.
        inputField.requestFocus();
        inputField.setText(valueView.getText());

        DrawerActivity.showKeyboard();
    }

    private void closeEditMode() {
        if (editLayout == null || displayLayout == null) {
            MyApplication.logMessage("FieldWithLabelEditable::closeEditMode() cannot close, one or both of the layouts is null");
            return;
        }

        // Swapping both visibilities together keeps exactly one layout on screen. The keyboard is
        // hidden through displayLayout, which is visible by this point.
        editLayout.setVisibility(View.GONE);
        displayLayout.setVisibility(View.VISIBLE);
        editMode = false;

        CommonUtilities.hideKeyboard(displayLayout);
    }

    /**
     * Keeps the current label and replaces the value. A null value aborts before any listener
     * runs. If the label is empty, setLabelAndValue leaves the display as it is, but the listeners
     * are still told.
     */
    private void setFieldValue(String value) {
        if (value == null) {
            MyApplication.logMessage("FieldWithLabelEditable::setFieldValue(null) incoming string is null. Aborting");
            return;
        }
        setLabelAndValue(labelView.getText().toString(), value);
        notifyListeners(value);
    }

    public void toggleEditMode() {
        if (editMode) {
            closeEditMode();
        }
        else {
            openEditMode();
        }
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice per change.
     */
    public void addValueChangedListener(OnValueChangedListener listener) {
        if (valueChangedListeners != null) {
            if (listener != null) {
                valueChangedListeners.add(listener);
            } else {
                MyApplication.logMessage("FieldWithLabelEditable::addValueChangedListener() failed to add listener : incoming listener is null");
            }
        } else {
            MyApplication.logMessage("FieldWithLabelEditable::addValueChangedListener() failed to add listener : listner ArrayList is null");
        }
    }

    public void setLabelAndValue(String label, String value) {
        // A null value becomes "", so the label can show over an empty value. A null or empty
        // label, or views that are missing, leave both texts untouched.
        if (value == null) {
            value = "";
        }
        if (label == null || value == null || labelView == null || valueView == null || label.length() <= 0) {
            return;
        }
        labelView.setText(label);
        valueView.setText(value);
        setVisibility(View.VISIBLE);
    }

    // accessors
    public String getLabel() {
        // Returns null when the text cannot be read; the exception is caught and printed.
        String label = null;
        try {
            label = labelView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    public String getValue() {
        String value = null;
        try {
            value = valueView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    // mutators
    public void setFormValidationRegex(String formValidationRegex) {
        this.formValidationRegex = formValidationRegex;
    }

    public void setShowOnlyWhenFilled(boolean enable) {
        showOnlyWhenFilled = enable;
    }

    /**
     * An abstract class rather than an interface, so an implementation has to subclass it.
     */
    public static abstract class OnValueChangedListener {
        public abstract void onValueChanged(String newValue);
    }

}
