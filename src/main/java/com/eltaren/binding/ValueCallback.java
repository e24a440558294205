/*
 * Callbacks reporting a toggled state, a selected item, a scale value, or dismissal.
 */
package com.eltaren.binding;

public interface ValueCallback {
    public void onToggled(boolean newState);
    public void onItemSelected(String item);
    public void onScaleChanged(float scale);
    public void onDismissed();
}
