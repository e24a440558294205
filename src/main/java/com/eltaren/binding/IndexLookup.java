/*
 * Declares a lookup that maps an item string to an int index.
 */
package com.eltaren.binding;

public interface IndexLookup {
    public int findIndex(String item);
}
