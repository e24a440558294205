package com.eltaren.yumist;

/**
 * Styleable arrays of the custom views, as declared in res/values/attrs.xml. The views read the
 * entries by index, in the order declared there.
 */
public class Styleables {

    public static final class Styleable {
        /** label, field, labelColor, fieldColor */
        public static final int[] FieldWithLabel = R.styleable.FieldWithLabel;
        /** buttonBackground */
        public static final int[] CustomRadioButtonCompat = R.styleable.CustomRadioButtonCompat;
        /** max */
        public static final int[] NPSWidgetCompact = R.styleable.NPSWidgetCompact;
    }

    public static final class styleable {
        /** leftLabel, rightLabel, leftLabelColor, rightLabelColor */
        public static final int[] ToggleSwitchWidget = R.styleable.ToggleSwitchWidget;
    }
}
