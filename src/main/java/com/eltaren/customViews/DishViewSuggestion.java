/*
 * Shows a suggested dish inflated from layout_dish_item_suggestion, with a title, price, thumbnail
 * and an add button. setData fills these views and wires the button so a click reports the dish
 * and this view to the OnAddListener. dataLoaded records whether the last setData call finished
 * without an exception.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltaren.models.Dish;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class DishViewSuggestion extends LinearLayout{
	private CustomTextView titleView, priceView;
	private Button addButton;
	private ImageView thumbImage;
	/**
	 * initViews sets this to the view itself so the anonymous click listener can pass the outer
	 * view; inside the listener, this would refer to the listener.
	 */
	DishViewSuggestion selfView;
	private boolean dataLoaded;
	private OnAddListener addListener;

	public DishViewSuggestion(Context context) {
		super(context);
		dataLoaded = false;
		initViews(context);
	}

	public DishViewSuggestion(Context context, AttributeSet attrs) {
		super(context, attrs);
		dataLoaded = false;
		initViews(context);
	}

	public DishViewSuggestion(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr);
		dataLoaded = false;
		initViews(context);
	}


	private void initViews(Context context){
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(R.layout.layout_dish_item_suggestion, this, true);

		try{
			titleView 			= (CustomTextView)v.findViewById(R.id.dish_suggestion_ctv_title);
			priceView			= (CustomTextView)v.findViewById(R.id.dish_suggestion_ctv_price);
			addButton           = (Button)v.findViewById(R.id.dish_suggestion_rb_add);
			thumbImage = (ImageView)v.findViewById(R.id.dish_suggestion_iv_thumbnail);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		selfView = this;
	}

	public boolean isDataLoaded(){
		return dataLoaded;
	}

	/**
	 * Any exception, such as one from a null dish or a view missing from the layout, sets
	 * dataLoaded to false, while the steps already done stay applied.
	 */
	public void setData(final Dish dish) {
		try {
			this.titleView.setText(dish.name);
			this.priceView.setText(CommonUtilities.formatRupees(dish.price));
			// The thumbnail is loaded without any callbacks, so no loading or failure state is
			// shown.
			CommonUtilities.safelyLoadImage(this.thumbImage,dish.thumbnailUrl,null,null,null);
			this.addButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// addListener is read at click time, so setOnAddListener may be called before
					// or after setData.
					if(view == addButton && addListener != null){
						addListener.onAdd(dish, selfView);
					}
				}
			});
			dataLoaded = true;
		}
		catch(Exception e){
			MyApplication.logMessage("DishViewSuggestion::setData() trouble setting data, setting flag to false");
			e.printStackTrace();
			dataLoaded = false;
		}
	}

	public void setOnAddListener(OnAddListener listener){
		this.addListener = listener;
	}

	public interface OnAddListener {
		void onAdd(Dish dish, DishViewSuggestion suuggestion);
	}
}
