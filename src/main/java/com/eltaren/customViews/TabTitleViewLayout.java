/*
 * A header row that shows a message and an image loaded from a URL, bound from a
 * TabFragment.MessageItem. setData sets or hides the message text, then loadTitleImage asks
 * Universal Image Loader to fetch the image into the image view. The image is hidden while it
 * loads or after a failure, and handed to FadeAnimator once loaded.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltaren.animation.FadeAnimator;
import com.eltaren.binding.Bindable;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;
import com.eltaren.yumist.TabFragment;

public class TabTitleViewLayout extends LinearLayout implements Bindable{

    ImageView titleImage;
    CustomTextView messageText;

    /*--------------------------------------------------------------------------------------------*-
        1-arg constructor
    -*--------------------------------------------------------------------------------------------*/
    public TabTitleViewLayout(Context context) {
        super(context);
        setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Inflating with this view as root attaches the layout, so the lookups search this view's
        // new children.
        View rootView = inflate(context, R.layout.layout_tab_title_view, this);
        titleImage = (ImageView)rootView.findViewById(R.id.tab_title_iv_image);
        messageText = (CustomTextView) rootView.findViewById(R.id.tab_title_ctv_message);
    }

    /*--------------------------------------------------------------------------------------------*-
        Asynchronously loads the title image from its URL
    -*--------------------------------------------------------------------------------------------*/
    protected void loadTitleImage (String imageUrl){
        MyApplication.logMessage("TabTitleViewLayout::tryToAsyncLoadTitle(" + imageUrl + ")");

        // When this check fails, no load starts and the image view keeps whatever it last showed.
        if (titleImage != null && !CommonUtilities.isNullOrEmpty(imageUrl)){
            // Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel, no
            // alpha) and scaled exactly to the target size.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
            ImageLoader.getInstance().displayImage(imageUrl, titleImage, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    MyApplication.logMessage("TabTitleViewLayout::tryToAsyncLoadIllustration() loading started");
                    // Hiding at the start keeps the previous image from showing during the load.
                    titleImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    MyApplication.logMessage("TabTitleViewLayout::tryToAsyncLoadIllustration() loading failed");
                    titleImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    MyApplication.logMessage("TabTitleViewLayout::tryToAsyncLoadIllustration() loading finished");
                    FadeAnimator.fadeInIfHidden(titleImage);
                }

                // A cancelled load leaves the image hidden by onLoadingStarted.
                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setData(Object data) throws SetDataException {
        MyApplication.logMessage("TabTitleViewLayout::setData() input = " + data);
        // Null or any other type throws SetDataException, and nothing is changed.
        if (data == null || !(data instanceof TabFragment.MessageItem)){
            throw new SetDataException("TabTitleViewLayout requires TabTitle data");
        } else {
            String message = String.valueOf(((TabFragment.MessageItem) data).getMessage());

            // An empty message hides the text view with GONE, so it takes no space.
            if (!CommonUtilities.isNullOrEmpty(message)){
                messageText.setText(message);
                messageText.setVisibility(View.VISIBLE);
            } else {
                messageText.setVisibility(View.GONE);
            }

            // The image load starts on every bind, even when the message is hidden.
            loadTitleImage(((TabFragment.MessageItem) data).getImageUrl());
        }
    }
}
