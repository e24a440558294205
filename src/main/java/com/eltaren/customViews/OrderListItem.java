/*
 * A three-column row holding a meal name, a quantity and a cost. The constructors that take no
 * item values fill the columns with fixed header text. The four-argument constructor shows an
 * actual item in upper case, with a suffix added to the cost. The text fields are public, so
 * callers can change the columns after construction.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class OrderListItem extends LinearLayout {

	/**
	 * Among the header constructors, only this one also sets black text; the others keep the
	 * layout's colours.
	 */
	public OrderListItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_order_list_item, this, true);

		try {
			nameText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_name);
			quantityText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_quantity);
			costText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_cost);

			nameText.setTextColor(Color.BLACK);
			quantityText.setTextColor(Color.BLACK);
			costText.setTextColor(Color.BLACK);

			nameText.setText("Meal Name");
			quantityText.setText("Quantity");
			costText.setText("Cost");
		} catch (Exception e) {
			// Exceptions, such as a view that isn't found, are only printed, which can leave the
			// row partly filled.
			e.printStackTrace();
		}
	}

	public OrderListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_order_list_item, this, true);

		try {
			nameText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_name);
			quantityText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_quantity);
			costText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_cost);

			nameText.setText("Meal Name");
			quantityText.setText("Quantity");
			costText.setText("Cost");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CustomTextView nameText;
	public CustomTextView costText;
	public CustomTextView quantityText;

	public OrderListItem(final Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_order_list_item, this, true);

		try {
			nameText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_name);
			quantityText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_quantity);
			costText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_cost);

			nameText.setText("Meal Name");
			quantityText.setText("Quantity");
			costText.setText("Cost");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructs order list item.
	 * 
	 * @param name
	 *            - meal name
	 * @param quantity
	 *            - quantity
	 * @param cost
	 *            - cost
	 */
	public OrderListItem(final Context context, String name, String quantity, String cost) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_order_list_item, this, true);

		try {
			nameText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_name);
			quantityText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_quantity);
			costText = (CustomTextView) view.findViewById(R.id.order_ctv_list_item_cost);

			// A null argument throws here, and the catch only prints it. The columns then keep the
			// layout's own text, because nothing has been set yet.
			name = name.toUpperCase();
			quantity = quantity.toUpperCase();
			cost = cost.toUpperCase();

			MyApplication.logMessage("Data row : " + name + " : " + quantity + " : " + cost);

			nameText.setTextColor(getResources().getColor(R.color.base_text_1));
			quantityText.setTextColor(getResources().getColor(R.color.base_text_1));
			costText.setTextColor(getResources().getColor(R.color.base_text_1));

			nameText.setText(name);
			quantityText.setText(quantity);
			// For example, a name of "paneer" is shown as "PANEER" and a cost of "120" as "120
			// /-".
			costText.setText(cost + " /-");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
