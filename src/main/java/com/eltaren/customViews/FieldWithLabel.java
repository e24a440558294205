/*
 * Shows a label and a value side by side, with an info icon whose tap shows a tooltip. Instances
 * come from XML, where styled attributes are read after inflation, or from JSON through fromJSON
 * and parseJSONArray, which build instances that stay hidden until setLabelAndField gets two
 * non-empty strings. The tooltip text and heading are stored on the instance and read by onClick,
 * which passes them to the hosting DrawerActivity as a dialog or a snackbar. initViews has to run
 * before any setter, because every setter works on the inflated child views.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldWithLabel extends FrameLayout implements View.OnClickListener{

    View rootView;
    CustomTextView labelView, fieldView;
    ImageView infoButton;
    String toolTip, toolTipHeading;

    /**
     * Picks what onClick shows: a confirm dialog with a "DISMISS" button while true, which is the
     * starting value, or a snackbar while false.
     */
    Boolean useDismissButton = true;

    /**
     * When true, setLabelAndField hides the view on null or empty input instead of leaving the old
     * text on screen.
     */
    boolean showOnlyWhenFilled; // currently, only used in FWL created programmatically.

    /**
     * Inflates first, because getDataFromAttributeSet calls setters that need labelView and
     * fieldView to exist.
     */
    public FieldWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        getDataFromAttributeSet(attrs);
    }

    /**
     * With showOnlyWhenFilled true the row starts GONE, so it takes no space until
     * setLabelAndField succeeds and makes it VISIBLE.
     */
    public FieldWithLabel(Context context, boolean showOnlyWhenFilled) {
        super(context);
        initViews(context);
        this.showOnlyWhenFilled = showOnlyWhenFilled;
        if (showOnlyWhenFilled)
            setVisibility(View.GONE);
    }

    /**
     * @return null if JSONObject doesn't contain the values required, or if any other exception happens
     */
    public static FieldWithLabel fromJSON(Context context, JSONObject object) {
        MyApplication.logMessage("FieldWithLabel::fromJSON() input = " + object);
        FieldWithLabel result = null;
        try {
            // A missing "label" key makes getString throw, which the catch below turns into a null
            // result. "text" wins over "amount" when both are present.
            String label = object.getString("label"), field = null;
            if (!object.isNull("text"))
                field = object.getString("text");
            else if (!object.isNull("amount")) {
                // For example, {"label":"Total","amount":"120"} gives the field text "Rs 120".
                String amt = object.getString("amount");
                if (amt != null)
                    field = "Rs " + amt;
            }

            // label and field are MUST requirements. hence handling it at one place, w/ null-check
            if (field != null) {
                // Built hidden. If "text" is "", setLabelAndField rejects it, so the instance is
                // returned but stays GONE.
                result = new FieldWithLabel(context, true);
                result.setLabelAndField(label, field);

                if (object.has("label_color")) {
                    String labelColorString = object.optString("label_color");
                    int color = CommonUtilities.getColorFromString(context, labelColorString);
                    result.setLabelColor(color);
                }
                if (object.has("field_color")) {
                    String fieldColorString = object.optString("field_color");
                    int color = CommonUtilities.getColorFromString(context, fieldColorString);
                    result.setFieldColor(color);
                }

                // Applied to both label and field, in dip units (see setFontSize).
                if (object.has("text_size")) {
                    result.setFontSize(object.optInt("text_size"));
                }

                // The info icon is shown only when a "tooltip" key is present. "heading" becomes
                // the dialog title.
                if (object.has("tooltip")) {
                    result.setToolTip(object.optString("tooltip"));
                    result.infoButton.setVisibility(View.VISIBLE);
                }
                else {
                    result.infoButton.setVisibility(View.GONE);
                }
                if (object.has("heading")) {
                    result.setToolTipHeading(object.optString("heading"));
                }
                // The row is its own listener, so a tap anywhere on it runs onClick. Without a
                // tooltip that tap does nothing.
                result.setOnClickListener(result);
            }
        } catch (Exception e) {
            MyApplication.logMessage("FieldWithLabel::fromJSON() Exception while creating FWL from JSON : " + e.toString());
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Always returns a list, empty for null or empty input. Elements that are not objects, or for
     * which fromJSON gives null, are skipped, so positions in the result do not line up with
     * positions in the input.
     */
    public static ArrayList<FieldWithLabel> parseJSONArray(Context c, JSONArray input) {
        MyApplication.logMessage("FieldWithLabel::parseJSONArray() input array = " + input);
        ArrayList<FieldWithLabel> result = new ArrayList<FieldWithLabel>();
        if (input != null && input.length() > 0) {
            for (int i = 0; i < input.length(); i++) {
                try {
                    JSONObject obj = input.getJSONObject(i);
                    MyApplication.logMessage("FieldWithLabel::parseJSONArray() input JSON at iteration #" + i + " = " + obj);
                    FieldWithLabel fwl = fromJSON(c, obj);
                    if (fwl == null) {
                        MyApplication.logMessage("FieldWithLabel::parseJSONArray() field init at iteration #" + i + " is null, not adding to result");
                    }
                    else {
                        MyApplication.logMessage("FieldWithLabel::parseJSONArray() field init at iteration #" + i + " is valid, adding to result");
                        result.add(fwl);
                    }
                } catch (Exception e) {
                    // supress error and go ahead, so that a blip in one field doesn't corrupt others.
                    MyApplication.logMessage("FieldWithLabel::parseJSONArray() trouble getting FWL in iteration #" + i);
                }
            }
        }
        return result;
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's children to this FrameLayout and
        // returns this, so rootView is the view itself.
        rootView = LinearLayout.inflate(context, R.layout.layout_field_with_label, this);
        labelView = (CustomTextView) rootView.findViewById(R.id.label_field_ctv_label);
        fieldView = (CustomTextView) rootView.findViewById(R.id.label_field_ctv_field);
        infoButton = (ImageView) rootView.findViewById(R.id.label_field_iv_info_button);
    }

    private void getDataFromAttributeSet(AttributeSet attrs) {
        if (attrs != null) {
            try {
                // Attributes that are absent fall back to base_text_1 for the label and
                // base_text_2 for the field. A missing label or field string leaves the text
                // unchanged, because setLabelAndField rejects null.
                TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FieldWithLabel, 0, 0);
                String label = typedArray.getString(R.styleable.FieldWithLabel_label);
                String field = typedArray.getString(R.styleable.FieldWithLabel_field);
                this.setLabelAndField(label, field);
                int labelColor = typedArray.getColor(R.styleable.FieldWithLabel_labelColor, getResources().getColor(R.color.base_text_1));
                int fieldColor = typedArray.getColor(R.styleable.FieldWithLabel_fieldColor, getResources().getColor(R.color.base_text_2));
                setLabelColor(labelColor);
                setFieldColor(fieldColor);

            } catch (Exception e) {
                MyApplication.logMessage("FieldWithLabel::getDataFromAttributeSet() Trouble getting data from AttributeSet : ");
                e.printStackTrace();
            }
        }
        else {
            MyApplication.logMessage("FieldWithLabel::getDataFromAttributeSet() input AttributeSet is null, avoiding");
        }
    }

    public void setLabelAndField(String label, String field) {
        // On rejected input the text is left alone. The view is hidden only when
        // showOnlyWhenFilled is set; otherwise its visibility is not touched.
        if (label == null || field == null || labelView == null || fieldView == null || label.length() <= 0 || field.length() <= 0) {
            if (showOnlyWhenFilled) {
                setVisibility(View.GONE);
            }
            return;
        }
        labelView.setText(label);
        fieldView.setText(field);
        // A successful set always forces VISIBLE, which undoes the GONE set in the programmatic
        // constructor.
        setVisibility(View.VISIBLE);
    }

    public String getToolTip() {
        return toolTip;
    }

    public String getToolTipHeading() {
        return toolTipHeading;
    }

    @Override
    public void onClick (View view) {
        // Does nothing when the tooltip is null or empty. The context must be a DrawerActivity, or
        // the cast throws ClassCastException.
        if (!CommonUtilities.isNullOrEmpty(getToolTip())) {
            if (useDismissButton) {
                ((DrawerActivity) getContext()).showConfirmDialog(getToolTipHeading(), getToolTip(), "DISMISS");
            }
            else {
                ((DrawerActivity) getContext()).showSnackbarText(getToolTip());
            }
        }
    }

    public void setFieldColor(int color) {
        if (fieldView != null)
            fieldView.setTextColor(color);
    }

    /**
     * Dip units do not follow the user's font-scale setting, unlike sp.
     */
    public void setFontSize(int size) {
        if (labelView != null)
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        if (fieldView != null)
            fieldView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setLabelColor(int color) {
        if (labelView != null)
            labelView.setTextColor(color);
    }

    /**
     * Affects only later setLabelAndField calls; it does not change the current visibility.
     */
    public void setShowOnlyWhenFilled(boolean enable) {
        showOnlyWhenFilled = enable;
    }

    /**
     * Does not show the info icon; fromJSON sets the icon's visibility separately.
     */
    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public void setToolTipHeading(String toolTipHeading) {
        this.toolTipHeading = toolTipHeading;
    }
}
