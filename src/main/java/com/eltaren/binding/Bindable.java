/*
 * Defines a view that accepts a data object, may reject it with SetDataException, and exposes its
 * View.
 */
package com.eltaren.binding;

import android.view.View;

public interface Bindable {
    public void setData(Object obj) throws SetDataException ;
    public View getView();

    public class SetDataException extends Exception {
        public SetDataException(String message) {
            super(message);
        }
    }
}
