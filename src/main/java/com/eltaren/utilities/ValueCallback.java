/*
 * Generic single-method callback that delivers one result of type T.
 */
package com.eltaren.utilities;

public interface ValueCallback<T> {
    void onValue(T result);
}
