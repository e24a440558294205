/*
 * Single-method callback that delivers a boolean result to its registered listener.
 */
package com.eltaren.utilities;

public interface BooleanCallback {
    void onResult(boolean result);
}
