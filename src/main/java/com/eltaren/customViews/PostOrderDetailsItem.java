/*
 * Header row for post-order details. Each constructor inflates the details item layout into this
 * linear layout and fills its name and quantity labels with the fixed captions "Meal Name" and
 * "Quantity". Only the colour differs: the context-only constructor uses gray captions, while the
 * constructors that receive an AttributeSet use black. Any exception while finding or styling the
 * labels is printed, and the remaining steps are skipped.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eltaren.yumist.R;

public class PostOrderDetailsItem extends LinearLayout{

	public PostOrderDetailsItem(Context context) {
		super(context);
		// Attaching to this (third argument true) makes inflatedView the row itself, so the
		// lookups below search its newly added children.
		View inflatedView  = LayoutInflater.from(context).inflate(R.layout.layout_postorder_details_item, this, true);
		try {
			CustomTextView name = (CustomTextView) inflatedView.findViewById(R.id.postorder_ctv_details_item_name);
			CustomTextView quantity = (CustomTextView) inflatedView.findViewById(R.id.postorder_ctv_details_item_quantity);
			
			name.setTextColor(Color.GRAY);
			quantity.setTextColor(Color.GRAY);
			
			name.setText("Meal Name");
			quantity.setText("Quantity");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public PostOrderDetailsItem(Context context, AttributeSet attrs) {
		super(context,attrs);
		View inflatedView  = LayoutInflater.from(context).inflate(R.layout.layout_postorder_details_item, this, true);
		try {
			CustomTextView name = (CustomTextView) inflatedView.findViewById(R.id.postorder_ctv_details_item_name);
			CustomTextView quantity = (CustomTextView) inflatedView.findViewById(R.id.postorder_ctv_details_item_quantity);
			
			name.setTextColor(Color.BLACK);
			quantity.setTextColor(Color.BLACK);
			
			name.setText("Meal Name");
			quantity.setText("Quantity");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public PostOrderDetailsItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
		View inflatedView  = LayoutInflater.from(context).inflate(R.layout.layout_postorder_details_item, this, true);
		try {
			CustomTextView name = (CustomTextView) inflatedView.findViewById(R.id.postorder_ctv_details_item_name);
			CustomTextView quantity = (CustomTextView) inflatedView.findViewById(R.id.postorder_ctv_details_item_quantity);
			
			name.setTextColor(Color.BLACK);
			quantity.setTextColor(Color.BLACK);
			
			name.setText("Meal Name");
			quantity.setText("Quantity");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
