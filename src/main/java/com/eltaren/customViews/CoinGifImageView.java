/*
 * An ImageView that plays a looping six-frame coin animation at 75 ms per frame, so one loop lasts
 * 450 ms. The view registers as its own attach-state listener. The animation is started after XML
 * inflation and on every attach to a window, and stopped on detach, so it runs only while the view
 * is on screen.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class CoinGifImageView extends ImageView implements View.OnAttachStateChangeListener {
	AnimationDrawable animation;

	public CoinGifImageView(Context context) {
		super(context);
		init();
	}

	public CoinGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		MyApplication.logMessage("CoinGifImageView::init()");
		try {
			setImageResource(R.drawable.ic_coin_1);

			initAnimation();

			setImageDrawable(animation);
			// Registering itself routes this view's own attach and detach events to the two
			// callbacks below.
			addOnAttachStateChangeListener( this);
		} catch (Exception e){
			MyApplication.logMessage("Trouble init'ing CoinGifImageView. printing stack-trace");
			e.printStackTrace();
		}
	}

	/**
	 * The null check means the frames are built only once, so onFinishInflate and
	 * onViewAttachedToWindow can both call this without duplicating frames.
	 */
	private void initAnimation(){
		MyApplication.logMessage("CoinGifImageView::initAnimationIfNeeded()");

		if( animation == null ) {
			animation = new AnimationDrawable();

			// Resources.getDrawable with a theme argument exists from API 21. Older versions go
			// through ResourcesCompat, which accepts the same arguments.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				animation.addFrame(getResources().getDrawable(R.drawable.ic_coin_1, getContext().getTheme()), 75);
				animation.addFrame(getResources().getDrawable(R.drawable.ic_coin_2, getContext().getTheme()), 75);
				animation.addFrame(getResources().getDrawable(R.drawable.ic_coin_3, getContext().getTheme()), 75);
				animation.addFrame(getResources().getDrawable(R.drawable.ic_coin_4, getContext().getTheme()), 75);
				animation.addFrame(getResources().getDrawable(R.drawable.ic_coin_5, getContext().getTheme()), 75);
				animation.addFrame(getResources().getDrawable(R.drawable.ic_coin_6, getContext().getTheme()), 75);
			} else {
				animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_coin_1, getContext().getTheme()), 75);
				animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_coin_2, getContext().getTheme()), 75);
				animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_coin_3, getContext().getTheme()), 75);
				animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_coin_4, getContext().getTheme()), 75);
				animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_coin_5, getContext().getTheme()), 75);
				animation.addFrame(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_coin_6, getContext().getTheme()), 75);
			}

			// With one-shot off, the six frames repeat until stop is called.
			animation.setOneShot(false);
		}
	}

	@Override
	protected void onFinishInflate() {
		MyApplication.logMessage("CoinGifImageView::onFinishInflate()");
		super.onFinishInflate();
		initAnimation();
		try {
			animation.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		MyApplication.logMessage("CoinGifImageView::onViewAttachedToWindow()");
		initAnimation();
		animation.start();
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		MyApplication.logMessage("CoinGifImageView::onViewDetachedFromWindow()");
		if( animation != null )
			animation.stop();
	}
}
