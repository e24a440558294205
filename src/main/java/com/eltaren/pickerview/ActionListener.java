/*
 * Single-method callback fired for an action, with no arguments or result.
 */
package com.eltaren.pickerview;

interface ActionListener {
    void onAction();
}
