/*
 * Builds a dish card entirely in code. The top is an image area that holds the loading text, the
 * thumbnail and two overlays stacked on each other. Below it sits a row with the title and price
 * and a set of plus, quantity and minus controls, and a thin divider closes the card. setData
 * fills the text, starts the image load through showThumbImage and then calls bind, which reads
 * the cart quantity and menu availability to set the controls and the sold-out overlay. Callers
 * attach behaviour through the plus, minus and description listeners; the shown code only reads
 * the cart and never changes it.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltaren.animation.FadeAnimator;
import com.eltaren.animation.StandardAnimator;
import com.eltaren.binding.Bindable;
import com.eltaren.models.Cart;
import com.eltaren.models.Dish;
import com.eltaren.models.MenuData;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class DishView extends LinearLayout implements Bindable{
	/**
	 * All of these are created in init. loadingText sits under the image, overlayText covers the
	 * image with the dish description, and taxView starts GONE.
	 */
	private CustomTextView titleView, priceView, quantityView, loadingText, taxView, overlayText;
    /**
     * Holds loadingText beneath thumbImage, so the text shows through until a drawable is drawn
     * over it.
     */
    private RelativeLayout imageContainer;
	private ImageButton plusButton, minusButton, likeButton;
	private ImageView thumbImage;
    /**
     * Stays null until setDescriptionClickListener is called; the touch handler checks it on every
     * ACTION_UP.
     */
    private DescriptionClickListener descriptionListener;
    private SoldOutOverlay soldOutOverlay;

	/**
	 * Only a Context constructor exists, so this card can be built from code but not inflated from
	 * XML.
	 */
	public DishView(Context context) {
		super(context);
		init();
	}

	/**
	 * Shows minus and quantity and turns plus by 90 degrees. Minus is enabled here and disabled in
	 * collapseButtons, so its enabled state follows the expanded state. Any exception is logged
	 * and swallowed, which can leave the controls partly updated.
	 */
	private void expandButtons(boolean animate){
		try{
			if(animate){
                StandardAnimator.flyInIfHidden(minusButton, 2);
                StandardAnimator.flyInIfHidden(quantityView, 2);
				// The rotation animates to an absolute 90 degrees, so expanding an already
				// expanded card leaves the plus button where it is.
				this.plusButton.animate().rotation(90f).setInterpolator(new OvershootInterpolator()).start();
			}
            else{
                minusButton.setVisibility(VISIBLE);
                quantityView.setVisibility(VISIBLE);
                this.plusButton.setRotation(90f);
            }
			this.minusButton.setEnabled(true);
		}
		catch(NullPointerException n){
			MyApplication.logMessage("DishView::expandButtons() Trouble animating views : " + n);
		}
		catch(Exception e){
			MyApplication.logMessage("DishView::expandButtons() Trouble animating views : ");
			e.printStackTrace();
		}
	}

	/**
	 * An unavailable dish makes the sold-out overlay VISIBLE and an available one makes it GONE;
	 * animate only decides whether StandardAnimator performs the change or it happens at once.
	 */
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
	 * Builds the whole view tree once per instance. The order of the addView calls sets both the
	 * row order in this vertical layout and which child of the image area is drawn on top.
	 */
	private void init(){
		Context context = getContext();
		MyApplication.logMessage("DishView::init()");

		// All sizes come from DrawerActivity.screenWidthPixels. For example, 1000 gives parentW =
		// parentH = 900, imageHeight = 675, rowH = 225, textW = 540, priceW = 360 and plusW =
		// plusH = 120. Each expression multiplies before it divides, so it truncates only once.
		int parentW = (int)(DrawerActivity.screenWidthPixels*0.9), parentH = (int)(DrawerActivity.screenWidthPixels*0.9);
		int imageHeight = parentH * 3/4;

		//1. Thumbnail Relative Layout
		int rowW = parentW, rowH = parentH * 1/4;
		int textW = rowW * 3/5, priceW = rowW * 2/5;
		int plusW, plusH;
		// Minus, quantity and plus each take a third of priceW, so together they fill the control
		// panel up to truncation; for example priceW 360 gives three cells of 120.
		plusW = priceW/3;
		plusH = plusW;

		//Parent LinearLayout parameters
		LinearLayout.LayoutParams parametersLinearParent = new LinearLayout.LayoutParams(parentW, parentH + 15);
		// The 5% margin on each side plus the 90% width adds up to the full screenWidthPixels.
		parametersLinearParent.setMargins((int)(DrawerActivity.screenWidthPixels * 0.05), 0, (int)(DrawerActivity.screenWidthPixels * 0.05), 0);
		// The 15 pixels added to parentH leave room for the 1-pixel divider and its 14-pixel
		// bottom margin, which are added at the end of init (1 + 14 = 15).
		setLayoutParams(parametersLinearParent);
		setOrientation(LinearLayout.VERTICAL);

        //IMAGE VIEW + LOADING TEXT
        RelativeLayout imageViewContainer = new RelativeLayout(context);
        // The image area takes the top three quarters of parentH, and the control row below takes
        // the remaining quarter.
        imageViewContainer.setLayoutParams(new LayoutParams(parentW, imageHeight));
        imageViewContainer.setGravity(Gravity.CENTER);

        //SHOW OVERLAY - INITIALLY INVISIBLE
        overlayText = new CustomTextView(context);
        overlayText.setTextColor(context.getResources().getColor(R.color.float_text_1));
        overlayText.setPadding(
                YumistCart.dpToPx(5),
                YumistCart.dpToPx(5),
                YumistCart.dpToPx(5),
                YumistCart.dpToPx(5));
        overlayText.setLayoutParams(new LayoutParams(parentW, imageHeight));
        overlayText.setBackgroundResource(R.color.float_background_1_overlay);
        overlayText.setGravity(Gravity.CENTER);
        // Because the overlay is not clickable, taps on it are not consumed and fall through to
        // imageContainer's touch listener underneath.
        overlayText.setClickable(false);
        // Every bind hides the overlay again, and it is handed to the description listener on each
        // tap.
        overlayText.setVisibility(INVISIBLE);

        //SMALL LOADING TEXT
        loadingText = new CustomTextView(context);
        loadingText.setTextColor(Color.BLACK);
        loadingText.setPadding(
                YumistCart.dpToPx(5),
                YumistCart.dpToPx(5),
                YumistCart.dpToPx(5),
                YumistCart.dpToPx(5));
        loadingText.setLayoutParams(new LayoutParams(parentW, imageHeight));
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setClickable(false);
        loadingText.setText("Loading image");

        //SOLD OUT
        soldOutOverlay = new SoldOutOverlay(context);

        //IMAGE CONTAINER FOR LOADING
        imageContainer = new RelativeLayout(context);
        // loadingText is added before thumbImage, so the image is drawn over the text.
        imageContainer.addView(loadingText);

        RelativeLayout.LayoutParams imageVParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        thumbImage = new ImageView(context);
        thumbImage.setLayoutParams(imageVParams);
        thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageContainer.addView(thumbImage);

        // Setting a click listener makes the container clickable. It then receives the whole touch
        // sequence, which lets the touch listener below see ACTION_UP.
        imageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.logMessage("DishView::imageViewContainer::onClick()");
            }
        });

        imageContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MyApplication.logMessage("DishView::" +
                        "imageViewContainer::onTouch() event action = "+motionEvent.getAction()+", ACTION_UP = "+MotionEvent.ACTION_UP);
                // Only the finger lift counts as a tap. The coordinates are relative to
                // imageContainer; they are cast to int here and widened back to float by the
                // interface.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP
                        && descriptionListener != null){
                    descriptionListener.onDescriptionClick((int) motionEvent.getX(),(int)motionEvent.getY(),overlayText);
                    // Both branches return false, so the container's own touch handling still runs
                    // and its click listener fires as well.
                    return false;
                }
                return false;
            }
        });

        // Children are added in drawing order: the image with its loading text at the bottom, then
        // the description overlay, then the sold-out overlay on top. A sold-out dish therefore
        // stays marked even while its description is shown.
        imageViewContainer.removeAllViews();
        imageViewContainer.addView(imageContainer);
        imageViewContainer.addView(overlayText);
        imageViewContainer.addView(soldOutOverlay);

		//Linear Layout to hold fields and button
		LinearLayout linearRL = new LinearLayout(context);
		LinearLayout.LayoutParams paramL = new LinearLayout.LayoutParams(rowW, rowH);
		linearRL.setLayoutParams(paramL);
		linearRL.setOrientation(LinearLayout.HORIZONTAL);


		//	2. Title + Amount LL
		LinearLayout backLLL = new LinearLayout(context);
		LinearLayout.LayoutParams backLLP = new LinearLayout.LayoutParams(textW , rowH);
		backLLL.setLayoutParams(backLLP);
		backLLL.setOrientation(LinearLayout.VERTICAL);
		backLLL.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL); 	//left, center vertical

		//Title
		titleView = new CustomTextView(context);	//needs text provided
		// No text or params are set here; setData supplies the title text.
		backLLL.addView(titleView);


		
		LinearLayout backLLH = new LinearLayout(context);
		LinearLayout.LayoutParams backLLPH = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLLH.setLayoutParams(backLLPH);
		backLLH.setOrientation(LinearLayout.HORIZONTAL);

		priceView = new CustomTextView(context);	//needs text provided
		
        taxView = new CustomTextView(context);
        taxView.setVisibility(GONE);
        taxView.setTextColor(context.getResources().getColor(R.color.yumist_red));
        // This single LayoutParams object is shared by taxView and incTax, so changing its margins
        // moves both.
        LinearLayout.LayoutParams taxLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        taxLP.setMargins(3,0,0,0);
        taxView.setLayoutParams(taxLP);

        CustomTextView incTax = new CustomTextView(context);
        incTax.setTextColor(context.getResources().getColor(R.color.base_text_3));
        incTax.setText("(incl. tax)");incTax.setTextSize(9);
        incTax.setLayoutParams(taxLP);

		backLLH.addView(priceView);backLLH.addView(taxView);
        backLLH.addView(incTax);
		backLLL.addView(backLLH);
        
		//	3. Plus-Quantity-Minus LL
		LinearLayout priceControlPanel = new LinearLayout(context);
		LinearLayout.LayoutParams priceControlPanelParams = new LinearLayout.LayoutParams(priceW , rowH);
		priceControlPanel.setLayoutParams(priceControlPanelParams);
		priceControlPanel.setOrientation(LinearLayout.HORIZONTAL);
		priceControlPanel.setGravity(Gravity.CENTER);

		quantityView = new CustomTextView(context);
		LinearLayout.LayoutParams quantityParams = new LinearLayout.LayoutParams(plusW, plusH);
		quantityView.setLayoutParams(quantityParams);
		quantityView.setPadding(0,0,0,0);
		quantityView.setGravity(Gravity.CENTER);

		minusButton = new RoundButton(context,'-');
		LinearLayout.LayoutParams llRBA = new LinearLayout.LayoutParams(plusW, plusH);
		minusButton.setLayoutParams(llRBA);
		minusButton.setBackgroundResource(R.drawable.dish_button);
		minusButton.setImageResource(R.drawable.dish_button_minus);
		// Minus and quantity start INVISIBLE, which matches the collapsed state; bind then applies
		// the real state from the cart.
		minusButton.setVisibility(INVISIBLE);

		priceControlPanel.addView(minusButton);
		quantityView.setVisibility(INVISIBLE);
		priceControlPanel.addView(quantityView);
		
		plusButton = new RoundButton(context,'+');
		plusButton.setBackgroundResource(R.drawable.dish_button);
		plusButton.setImageResource(R.drawable.dish_button_plus);

		priceControlPanel.addView(plusButton);
		// The params are read after addView because addView supplies default LinearLayout params
		// when the button has none, so there is always an object to resize here.
		ViewGroup.LayoutParams params = plusButton.getLayoutParams();
		params.width = plusW;
		params.height = plusH;
		plusButton.setLayoutParams(params);
		
		linearRL.addView(backLLL);					//title/price
		linearRL.addView(priceControlPanel);		//plus-quantity-minus
		this.addView(imageViewContainer);					//add image
		this.addView(linearRL);										//add row of button-price-title

        // This is a full-width, 1-pixel, light-grey divider. Its params come from this
        // LinearLayout's addView, which is why the cast to LinearLayout.LayoutParams holds.
        View v = new View(context);
        v.setBackgroundColor(Color.LTGRAY);
        addView(v);
        android.widget.LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)v.getLayoutParams();
        llp.width = parentW;
        llp.height = 1;
        llp.setMargins(0, 0, 0, 14);
        v.setLayoutParams(llp);
	}
    
    /**
     * Mirrors expandButtons. Minus and quantity are hidden with INVISIBLE rather than GONE so they
     * keep their space and the plus button does not shift in the centred panel, and the plus
     * rotation returns to 0. Disabling minus keeps it from firing while hidden.
     */
    private void collapseButtons(boolean animate){
		try{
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
		catch(NullPointerException n){
			MyApplication.logMessage("DishView::collapseButtons() Trouble animating views : " + n);
		}
		catch(Exception e){
			MyApplication.logMessage("DishView::collapseButtons() Trouble animating views : ");
			e.printStackTrace();
		}
	}

    /**
     * The image-loaded callback calls this to take the status text away once the picture is ready.
     */
    public void hideLoadingText(){
        if(loadingText != null){
            StandardAnimator.flyOutIfShownGone(loadingText, 3);
        }
    }

	/**
	 * Any positive quantity expands the controls, while zero or a negative value collapses them;
	 * for example a cart quantity of 2 expands and 0 collapses.
	 */
	public void updateButtons(int quantity, boolean animate){
        if(quantity > 0)
            expandButtons(animate);
        else
            collapseButtons(animate);
    }
	
	/**
	 * State is read from Cart and MenuData rather than from the Dish, so after a cart change a
	 * caller can refresh just this card by calling bind with animate true.
	 */
	public void bind(Dish dishItem, boolean animate) {
        int quantity = Cart.getDishQuantity(dishItem.id);
        updateButtons(quantity, animate);
		updateSoldOut(MenuData.isDishAvailable(dishItem.id, 1), animate);
		// The count text is set even when it is 0 and the view is hidden, so it is already correct
		// when the controls expand.
		this.quantityView.setText(String.valueOf(quantity));	//update quantity
        // Hiding the description here means a reused card never opens with the previous dish's
        // description showing.
        overlayText.setVisibility(INVISIBLE);
	}
	
	/**
	 * Null or empty text is ignored and the current text stays; any other text makes the view
	 * visible and replaces the text.
	 */
	public void setLoadingText(String text){
        if(loadingText != null
                && !CommonUtilities.isNullOrEmpty(text)
                ){
            StandardAnimator.flyInIfHidden(loadingText, 1);
            loadingText.setText(text);
        }
    }

    /**
     * An empty URL clears the image and shows the initial "Loading image" text again, so a reused
     * view drops the previous dish's picture. The first callback shows
     * "Loading..." with the image hidden. The second hides the text and fades the image in. The
     * third shows "Image coming soon" and keeps the image hidden.
     */
    void showThumbImage(String streamURL){
        if(CommonUtilities.isNullOrEmpty(streamURL)){
            MyApplication.logMessage("DishView::showThumbImage() in empty stream");
            thumbImage.setImageDrawable(null);
            setLoadingText("Loading image");
        }
        else{
            MyApplication.logMessage("DishView::showThumbImage() should download img here"+streamURL);
            CommonUtilities.safelyLoadImageWithOptions(
                    thumbImage,
                    streamURL,
                    new ValueCallback<ImageView>() {
                        @Override
                        public void onValue(ImageView imageView) {
                            setLoadingText("Loading...");
                            imageView.setVisibility(INVISIBLE);
                        }
                    },
                    new ValueCallback<ImageView>() {
                        @Override
                        public void onValue(ImageView imageView) {
                            hideLoadingText();
                            FadeAnimator.fadeInIfHidden(imageView);
                        }
                    },
                    new ValueCallback<ImageView>() {
                        @Override
                        public void onValue(ImageView imageView) {
                            setLoadingText("Image coming soon");
                            imageView.setVisibility(INVISIBLE);
                        }
                    },
                    true,false);
        }
    }

	 @Override
     public View getView(){
    	 return this;
     }

	@Override
	public void setData(Object dataDishBindable) throws SetDataException {
		MyApplication.logMessage("DishView::setData()");
		if(dataDishBindable != null && dataDishBindable instanceof Dish){	//data set
			Dish dish = (Dish)dataDishBindable;
			this.titleView.setText(dish.name);
            this.overlayText.setText(dish.getDescription());
			this.priceView.setText(CommonUtilities.formatRupees(dish.price));
            showThumbImage(dish.imageUrl);
            bind(dish, false);
		}
		else{
			throw new SetDataException("DishViewCompact needs a Dish object to set data");
		}
	}

    public void setDescriptionClickListener(DishView.DescriptionClickListener cl){
        this.descriptionListener = cl;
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


	/**
	 * x and y are the tap position inside the image area, and overlayText is the description view
	 * drawn over the image.
	 */
	public interface DescriptionClickListener{
        void onDescriptionClick(float x, float y, View overlayText);
    }

    public interface ButtonListener {}
}
