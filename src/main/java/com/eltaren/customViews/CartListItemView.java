/*
 * Builds one cart row by inflating layout_cart_list_item into this LinearLayout, filling its name
 * and quantity text views with the given strings and colouring both white.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eltaren.yumist.R;

/**
 * Row showing an item name and its quantity.
 */

class CartListItemView extends LinearLayout {

    public CustomTextView nameView, qtyView;


    public CartListItemView(Context parentContext, String name, String qty) {
        super(parentContext);
        // With attachToRoot true, the inflated views become children of this row and the returned
        // view is this row itself, so the lookups below search this row's own children.
        View inflatedFromXml = LayoutInflater.from(parentContext).inflate(R.layout.layout_cart_list_item, this, true);
        try {
            nameView = (CustomTextView) inflatedFromXml.findViewById(R.id.cart_list_item_name);
            qtyView = (CustomTextView) inflatedFromXml.findViewById(R.id.cart_list_item_qty);
            nameView.setText(name);
            qtyView.setText(qty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        nameView.setTextColor(Color.WHITE);
        qtyView.setTextColor(Color.WHITE);
    }

}
