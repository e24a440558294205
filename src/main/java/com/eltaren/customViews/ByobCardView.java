/*
 * Builds a square card entirely in code, stacking three parts top to bottom: an image area where
 * the image is layered over placeholder text, an info row holding a title, a subtitle and a round
 * button, and a one-pixel divider. setData takes a ByobCard, fills in the texts and starts
 * loadImage. The callbacks passed from loadImage switch the placeholder between loading text,
 * hidden and a fallback message. A tap on the round button is forwarded to the card's own
 * performClick, so a single listener set on the card handles both.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.eltaren.animation.StandardAnimator;
import com.eltaren.binding.Bindable;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import lombok.SneakyThrows;

public class ByobCardView extends LinearLayout implements Bindable {
    RoundButton addButton;
    ImageView image;
    CustomTextView placeholderText;
    CustomTextView titleView;
    CustomTextView subtitleView;

    public ByobCardView(Context context) {
        super(context);

        init(context);
    }

    public ByobCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context){
        MyApplication.logMessage("ByobCardView::init()");

        // Width and height are both 0.9 of DrawerActivity.screenWidthPixels, so the card is square. With
        // the 0.05 side margins, the card plus its margins spans the full value. For 1000: card
        // 900×900, margins 50 each, image area 675, info row 225, button 120.
        int width  = (int) ((0.9) * DrawerActivity.screenWidthPixels);
        int height = (int) ((0.9) *  DrawerActivity.screenWidthPixels);
        int imageHeight = height * 3/4;
        int imageWidth = width * 3/4;
        int descHeight = height * 1/4;
        int infoWidth = width * 1/4;
        int buttonSize = width * 2/15;
        // The extra 15 px of height equals the 1 px divider plus its 14 px bottom margin, which
        // are added at the end of init.
        LayoutParams params = new LayoutParams(width,
                height + 15);
        params.setMargins((int)((0.05) * DrawerActivity.screenWidthPixels), 0,
                (int)((0.05) * DrawerActivity.screenWidthPixels), 0);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        MyApplication.logMessage("ByobCardView::init() margin = " + ((0.05F) * DrawerActivity.screenWidthPixels) );
        setOrientation(VERTICAL);

        // This is the image area: full card width and three quarters of its height.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams relparams = new LinearLayout.LayoutParams(width,  imageHeight );
        relativeLayout.setLayoutParams(relparams);
        relativeLayout.setGravity(Gravity.CENTER);

        // The placeholder is sized to the whole image area and starts with "Loading image", so the
        // space is filled before any URL is bound.
        placeholderText = new CustomTextView(context);
        placeholderText.setTextColor(Color.BLACK);
        placeholderText.setPadding(YumistCart.dpToPx(5),YumistCart.dpToPx(5),YumistCart.dpToPx(5),YumistCart.dpToPx(5));
        placeholderText.setLayoutParams(new LinearLayout.LayoutParams(width, imageHeight));
        placeholderText.setGravity(Gravity.CENTER);
        placeholderText.setClickable(false);
        placeholderText.setText("Loading image");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // holds the placeholder text with the image on top of it
        RelativeLayout helper = new RelativeLayout(getContext());
        helper.addView(placeholderText);

        // The image is added after the placeholder, so in the RelativeLayout it is drawn on top of
        // it. CENTER_CROP fills the area and crops the overflow instead of letterboxing.
        image = new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(lp);

        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        helper.addView(image);

        new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED).build();
        relativeLayout.removeAllViews();
        relativeLayout.addView(helper);


        // The info row splits the card width into a text column and a button column that is
        // buttonSize + 4 wide. For a 900 px card the button is 120, its column is 124 and the text
        // column is 776.
        LinearLayout infoContainer = new LinearLayout(context);
        infoContainer.setLayoutParams(new LinearLayout.LayoutParams(width, descHeight));
        infoContainer.setOrientation(HORIZONTAL);
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(VERTICAL);
        textContainer.setGravity(Gravity.CENTER);
        titleView = new CustomTextView(getContext());
        textContainer.addView(titleView);
        subtitleView = new CustomTextView(getContext());
        subtitleView.setGravity(Gravity.LEFT);
        subtitleView.setTextSize(12.f);
        textContainer.addView(subtitleView);

        LinearLayout addButtonContainer = new LinearLayout(context);
        addButtonContainer.setLayoutParams(new ViewGroup.LayoutParams((buttonSize + 4), ViewGroup.LayoutParams.MATCH_PARENT));
        addButtonContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        addButton = new RoundButton(context,'+');
            addButton.setBackgroundResource(R.drawable.dish_button);
        addButton.setImageResource(R.drawable.ic_action_proceed_dark);
        // The click is forwarded to the card itself, so whoever listens on the card also receives
        // taps on the button.
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(buttonSize, buttonSize);
        addButton.setLayoutParams(buttonParams);
        addButtonContainer.addView(addButton);

        textContainer.setLayoutParams(new LinearLayout.LayoutParams(width-(4+buttonSize),descHeight));

        infoContainer.addView(textContainer);
        infoContainer.addView(addButtonContainer);

        // Children are added in this order because the vertical LinearLayout stacks them: image
        // area, then info row, then divider.
        addView(relativeLayout);


        addView(infoContainer);

        // The divider is added without params, so this LinearLayout gives it default
        // LinearLayout.LayoutParams. That is what makes the cast below valid. Those params are
        // then resized to full card width by 1 px.
        View divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        addView( divider);
        LayoutParams divparams = (LayoutParams) divider.getLayoutParams();
        divparams.width = width;
        divparams.height = 1;
        divparams.setMargins(0, 0, 0, 14);
        divider.setLayoutParams(divparams);
    }

    /**
     * Animates the placeholder out through StandardAnimator, which uncovers the image beneath it.
     * It does nothing if the placeholder was never created.
     */
    public void hidePlaceholder(){
        if( placeholderText != null){
            StandardAnimator.flyOutIfShownGone(placeholderText, 3);
        }
    }

    /**
     * Null or empty text leaves the placeholder untouched. Otherwise the placeholder is animated
     * back in and its text is replaced.
     */
    public void showPlaceholderText(String text){
        if( placeholderText != null ){
            if( CommonUtilities.isNullOrEmpty(text) )
                return;
            StandardAnimator.flyInIfHidden(placeholderText, 1);
            placeholderText.setText(text);
        }
    }

    /**
     * An empty URL is only logged, so the placeholder keeps its "Loading image" text. Otherwise
     * three callbacks go to CommonUtilities.safelyLoadImageWithOptions: judging by their bodies,
     * one shows "Loading...", one hides the placeholder and one shows "Image coming soon".
     */
    void loadImage(String stream){
        if( CommonUtilities.isNullOrEmpty(stream) ){
            MyApplication.logMessage("ByobCardView::showImage() in empty stream");
        }else {
            MyApplication.logMessage("ByobCardView::showImage() should download img here" + stream);

            CommonUtilities.safelyLoadImageWithOptions(image,
                    stream,
                    new ValueCallback<ImageView>() {
                        @Override
                        public void onValue(ImageView value) {
                            ByobCardView.this.showPlaceholderText("Loading...");
                        }
                    },
                    new ValueCallback<ImageView>() {
                        @Override
                        public void onValue(ImageView value) {
                            ByobCardView.this.hidePlaceholder();
                        }
                    },
                    new ValueCallback<ImageView>() {
                        @Override
                        public void onValue(ImageView value) {
                            ByobCardView.this.showPlaceholderText("Image coming soon");
                        }
                    }, true, false);

        }
    }

    @Override
    public View getView() {
    	return this;
    }

    @Override
    @SneakyThrows
    public void setData(Object bindable) {
        try{
            ByobCard byob = (ByobCard) bindable;

            // set the image, title and subtitle
            titleView.setText(byob.title);
            subtitleView.setText(byob.subtitle);
            loadImage(byob.imageUrl);

            // A screen id of "-1" removes the button from the layout. Any other id shows it.
            addButton.setVisibility(byob.getMyobScreenId().equals("-1") ? View.GONE : View.VISIBLE);


        } catch (Exception e){
            SetDataException exception = new SetDataException("Couldn't set data in ByobCardView");
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * A callback type for a card click that passes the clicked ByobCard along with the view.
     */
    public interface ClickListener{
        void onCardClick(View v, ByobCard card);
    }
}
