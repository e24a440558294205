/*
 * Single-method callback that receives a float y value when scrolling happens.
 */
package com.eltaren.pickerview;

interface ScrollListener {
    void onScrolled(float y);
}
