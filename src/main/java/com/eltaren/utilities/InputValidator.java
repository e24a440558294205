package com.eltaren.utilities;

import android.widget.TextView;

import com.eltaren.yumist.MyApplication;

public class InputValidator {

    /**
     * Returns the field's text, trimmed when trim is true. A missing field or text gives null.
     */
    public static String getText(TextView field, boolean trim) {
        if (field == null || field.getText() == null) {
            MyApplication.logMessage("InputValidator::getText() field or its text is null");
            return null;
        }
        String text = field.getText().toString();
        return trim ? text.trim() : text;
    }

    /**
     * True when the whole text matches the regex. A null text or regex never matches.
     */
    public static boolean matchesRegex(CharSequence text, String regex) {
        boolean result = text != null && regex != null && text.toString().matches(regex);
        MyApplication.logMessage("InputValidator::matchesRegex(" + text + ", " + regex + ") = " + result);
        return result;
    }

    /**
     * Free text as the user typed it, without the surrounding whitespace. Only blanks gives "".
     */
    public static String sanitize(String text) {
        return text == null ? null : text.trim();
    }
}
