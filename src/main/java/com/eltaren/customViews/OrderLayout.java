/*
 * Shows one order's id, status and time slot, and plugs into the Bindable scheme, which hands it
 * data as a plain Object. At inflation time it also builds a yes/no confirmation dialog for
 * cancelling the order, and the negative button simply cancels that dialog.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eltaren.binding.Bindable;
import com.eltaren.models.Order;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class OrderLayout extends LinearLayout implements Bindable {
	CustomTextView idText;
	CustomTextView dateText;
	CustomTextView statusText;

	YumistConfirmDialog confirmDialog;
	/**
	 * Field initializers run before the constructor body, so these strings are already set when
	 * initViews builds the dialog.
	 */
	String dialogTitle = "Cancel order";
	String dialogMessage = "Are you sure you want to cancel this order?";

	public OrderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initViews(context);
	}

	public OrderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public OrderLayout(final Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_order, this, true);

		try {
			dateText = (CustomTextView) view
					.findViewById(R.id.order_ctv_date);
			idText = (CustomTextView) view
					.findViewById(R.id.order_ctv_id);
			statusText = (CustomTextView) view
					.findViewById(R.id.order_ctv_status);

			confirmDialog = new YumistConfirmDialog(context, dialogTitle,
					dialogMessage);
			
			confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			
			confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DrawerActivity.showToast("Place cancel order call here", -3);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure is logged here and not rethrown, including a null order whose getter call
	 * throws, so it never reaches the handler in setData.
	 */
	private void showData(Order order) {
		try {
			idText.setText(order.getOrderId());
			statusText.setText(order.getStatus());
			dateText.setText(order.getTimeSlot());
		} catch (Exception e) {
			e.printStackTrace();
			MyApplication
					.logMessage("OrderLayout::tryToShowData() Trouble showing data");
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setData(Object data) throws SetDataException {
		// An argument that is not an Order fails the cast and is rethrown as SetDataException,
		// with the original exception as its cause. A null argument passes the cast and is handled
		// inside showData.
		try {
			showData((Order) data);
		} catch (Exception e) {
			SetDataException exception = new SetDataException("Couldn't set data in OrderLayout");
			exception.initCause(e);
			throw exception;
		}
	}
}
