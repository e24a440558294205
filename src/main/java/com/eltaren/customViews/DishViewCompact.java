/*
 * Shows a dish as a compact row inflated from layout_dish_item_compact, with a title, price,
 * thumbnail, plus/quantity/minus controls, a like button and a sold-out overlay. setData fills the
 * text and starts the thumbnail load, then calls bind, which sets the controls from the cart
 * quantity and menu availability. Here the overlay text view reports the image-loading status
 * instead of a description. Each bind hides the like button but still updates its icon, and a like
 * tag is stored for callers.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltaren.animation.StandardAnimator;
import com.eltaren.binding.Bindable;
import com.eltaren.models.Cart;
import com.eltaren.models.Dish;
import com.eltaren.models.MenuData;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class DishViewCompact extends LinearLayout implements Bindable{
	private CustomTextView titleView, priceView, quantityView, overlayText;
	private ImageButton plusButton, minusButton, likeButton;
	private ImageView thumbImage;
	private View gravityAdjuster;
	private SoldOutOverlayCompact soldOutOverlay;
	
	/**
	 * This class only stores the value and returns it through its getter and setter; callers
	 * decide what it holds.
	 */
	private int lastLikeButtonTag;
	
	public DishViewCompact(Context context) {
		super(context);
		// Only the code constructor sets these params; the XML constructors keep whatever the
		// layout file supplies.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initViews(context);
	}
    public DishViewCompact(Context context, AttributeSet attrs) {
        super(context,attrs);
        initViews(context);
    }
    public DishViewCompact(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr);
        initViews(context);
    }


    private void initViews(Context context){
        LayoutInflater li = LayoutInflater.from(context);
        // Inflating with attachToRoot true adds the layout's views under this card, so v is this
        // view and the lookups below search its tree.
        View v = li.inflate(R.layout.layout_dish_item_compact, this, true);

        // A failing cast is printed and stops the lookups, which leaves that field and every later
        // one null.
        try{
            titleView 			= (CustomTextView)v.findViewById(R.id.dish_review_ctv_title);
            overlayText			= (CustomTextView)v.findViewById(R.id.dish_compact_ctv_overlay);
            priceView			= (CustomTextView)v.findViewById(R.id.dish_compact_ctv_price);
            quantityView 		= (CustomTextView)v.findViewById(R.id.dish_compact_ctv_quantity);
            plusButton 			= (ImageButton)v.findViewById(R.id.dish_compact_rb_plus);
            minusButton 		= (ImageButton)v.findViewById(R.id.dish_compact_rb_minus);
            likeButton	        = (ImageButton)v.findViewById(R.id.dish_compact_ib_like);
            thumbImage 			= (ImageView)v.findViewById(R.id.dish_review_iv_thumbnail);
            gravityAdjuster		= v.findViewById(R.id.dish_compact_v_gravity_adjuster);
            soldOutOverlay		= (SoldOutOverlayCompact)v.findViewById(R.id.dish_compact_sooc_sold_out);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Uses the same visibility and rotation steps as DishView but has no exception handling, so
	 * any exception here reaches the caller.
	 */
	private void expandButtons(boolean animate){
		if(animate){
            StandardAnimator.flyInIfHidden(minusButton, 2);
            StandardAnimator.flyInIfHidden(quantityView, 2);
			this.plusButton.animate().rotation(90f).setInterpolator(new OvershootInterpolator()).start();
		}
        else{
            minusButton.setVisibility(VISIBLE);
            quantityView.setVisibility(VISIBLE);
            this.plusButton.setRotation(90f);
        }
		this.minusButton.setEnabled(true);
	}

	private void updateSoldOut(boolean isAvailable, boolean animate){
		if(!isAvailable){
            if(animate)
                StandardAnimator.flyInIfHidden(soldOutOverlay, 1);
            else
                soldOutOverlay.setVisibility(VISIBLE);
        }
		else{
            if(animate)
                StandardAnimator.flyOutIfShownGone(soldOutOverlay, 1);
            else
                soldOutOverlay.setVisibility(GONE);
        }
	}

	/**
	 * INVISIBLE keeps the hidden controls' space so the plus button stays in place, and minus is
	 * disabled while hidden.
	 */
	private void collapseButtons(boolean animate){
		if(animate){
            StandardAnimator.flyOutIfShownInvisible(minusButton, 2);
            StandardAnimator.flyOutIfShownInvisible(quantityView, 2);
            this.plusButton.animate().rotation(0f).setInterpolator(new OvershootInterpolator()).start();
		}
        else{
            minusButton.setVisibility(INVISIBLE);
            quantityView.setVisibility(INVISIBLE);
            this.plusButton.setRotation(0f);
        }
		this.minusButton.setEnabled(false);
	}

	/**
	 * bind calls this every time, and the gravity adjuster is hidden together with the like
	 * button.
	 */
	public void hideLikeButton(){
		this.likeButton.setVisibility(GONE); //hide Like button atleast
		this.gravityAdjuster.setVisibility(GONE);
	}
	
	public void updateButtons(int quantity, boolean animate){
        if(quantity > 0)
            expandButtons(animate);
        else
            collapseButtons(animate);
    }
	
	/**
	 * Sets the icon on whichever button is passed in, not necessarily this card's, using the
	 * resource that Dish.getIconRes returns for the level.
	 */
	public void setLikeIcon(ImageButton likeButton,int thumbLevel){
		likeButton.setImageResource(Dish.getIconRes(thumbLevel));
	}
	
	/**
	 * Reads the quantity from Cart and the availability from MenuData, then hides the like button
	 * while still setting its icon from dish.getLikedValue().
	 */
	public void bind(Dish dish, boolean animate) {
        int quantity = Cart.getDishQuantity(dish.id);
		updateButtons(quantity, animate);
		updateSoldOut(MenuData.isDishAvailable(dish.id, 1), animate);
		this.quantityView.setText(String.valueOf(quantity));	//update quantity
		hideLikeButton();
		setLikeIcon(this.likeButton,dish.getLikedValue());
	}
	
	/**
	 * An empty URL only logs, so the ImageView keeps whatever it last showed. While loading,
	 * overlayText shows "Loading...", it is hidden once the image arrives, and it shows "Image
	 * coming soon" on failure; the image's own visibility is never changed here.
	 */
	void showThumbImage(String streamURL){
        if(CommonUtilities.isNullOrEmpty(streamURL)){
            MyApplication.logMessage("DishViewCompact::showThumbImage() in empty stream");
        }
        else{
            MyApplication.logMessage("DishViewCompact::showThumbImage() should download img here"+streamURL);
            CommonUtilities.safelyLoadImageWithOptions(thumbImage, streamURL,new ValueCallback<ImageView>() {
                @Override
                public void onValue(ImageView value) {
                    setOverlayText("Loading...");
                }
            },
                    new ValueCallback<ImageView>() {
                        @Override
                        public void onValue(ImageView value) {
                            hideOverlay();
                        }
                    },
                    new ValueCallback<ImageView>() {
                        @Override
                        public void onValue(ImageView imageView) {
                            setOverlayText("Image coming soon");
                        }
                    },
                    true, false);
        }
    }
	
	public void hideOverlay(){
        if(overlayText != null){
            StandardAnimator.flyOutIfShownGone(overlayText, 3);
        }
    }
    
    /**
     * Ignores null or empty text; any other text shows the overlay and replaces its text.
     */
    public void setOverlayText(String text){
        if(overlayText != null && !CommonUtilities.isNullOrEmpty(text)){
            StandardAnimator.flyInIfHidden(overlayText, 1);
            overlayText.setText(text);
        }
    }
	
	public int getLastLikeButtonTag(){
		return this.lastLikeButtonTag;
	}
	
	 @Override
     public View getView(){
    	 return this;
     }
	
	@Override
	public void setData(Object data) throws SetDataException {
		MyApplication.logMessage("DishViewCompact::setData()");
		if(data != null && data instanceof Dish){	//data set
			Dish dish = (Dish)data;
			this.titleView.setText(dish.name);
			this.priceView.setText(CommonUtilities.formatRupees(dish.price));
            showThumbImage(dish.thumbnailUrl);
            bind(dish, false);
		}
		else{
			throw new SetDataException("DishViewCompact needs a Dish object to set data");
		}
	}
	
	public void setLastLikeButtonTag(int likeButtonTag){
		this.lastLikeButtonTag = likeButtonTag;
	}

	public void setLikeButtonListener(OnClickListener cl){
		if(this.likeButton != null)
			this.likeButton.setOnClickListener(cl);
	}

	public void setMinusButtonListener(OnClickListener cl){
		if(this.minusButton != null)
			this.minusButton.setOnClickListener(cl);
	}
	
	public void setPlusButtonListener(OnClickListener cl){
		if(this.plusButton != null)
			this.plusButton.setOnClickListener(cl);
	}
	
	public interface ButtonListener {
		
	}

}
