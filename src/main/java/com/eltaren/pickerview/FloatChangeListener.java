/*
 * Single-method callback that receives a changed float value from its caller.
 */
package com.eltaren.pickerview;

interface FloatChangeListener {
    void onValueChanged(float value);
}
