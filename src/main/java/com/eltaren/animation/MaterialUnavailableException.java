/*
 * Checked exception signalling that circular reveal can't run here.
 */
package com.eltaren.animation;

class MaterialUnavailableException extends Exception {

    public MaterialUnavailableException(String detailMessage) {
        super(detailMessage);
    }

}
