/*
 * Declares a source that reports an integer count.
 */
package com.eltaren.binding;

public interface ValueProvider {
    public int getCount();
}
