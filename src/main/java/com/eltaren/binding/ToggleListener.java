/*
 * Callback receiving the ToggleSwitchWidget that changed and its new state.
 */
package com.eltaren.binding;

import com.eltaren.customViews.ToggleSwitchWidget;

public interface ToggleListener {
    public void onToggleChanged(ToggleSwitchWidget emitter, boolean isOn);
}
