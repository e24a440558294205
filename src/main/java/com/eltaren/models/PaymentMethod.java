/*
 * Represents one payment option parsed from JSON and optionally bound to a PaymentMethodView. Most
 * setters store their value and, once createView has run, also push the change into that view;
 * before createView they only change fields, and createView hands the whole object to the view
 * through setData. Availability is the combination of the enabled and visible flags, and an
 * optional action is kept as a text and Runnable pair that is set or cleared together.
 */
package com.eltaren.models;

import android.content.Context;

import com.eltaren.customViews.PaymentMethodView;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class PaymentMethod {
	private float balance;
	protected boolean partialAllowed, visible, enabled, selected, ready;
	/**
	 * balanceSet turns true on the first setBalance call and nothing here sets it back, reset()
	 * included; actionSet records whether setAction got both a text and a Runnable.
	 */
	protected boolean balanceSet = false, actionSet = false;
	protected String name;
	private String displayName, promoMessage, labelText, actionText;
	private Runnable action;
	
	/**
	 * Null until createView runs; every view update below checks for it.
	 */
	protected PaymentMethodView view;
	 
	public PaymentMethod(String internalName, String displayName){
		this.ready = true;
		this.partialAllowed = true;
		this.selected = false;
		this.enabled = true;
		this.visible = true;
		
		this.name = internalName;
		this.displayName = displayName;
	}

	public static PaymentMethod fromJSON(JSONObject data) {
		PaymentMethod toReturn = null;
		try {
			String internalName = data.getString("name");
			String labelText = data.optString("label_text");
			String promoMessage = data.optString("promo_message_short");

			// Each flag defaults to 1 when the key is absent, before conversion by
			// getBooleanFromInt.
			boolean isEnabled = CommonUtilities.getBooleanFromInt(data.optInt("is_enabled", 1));
			boolean isVisible = CommonUtilities.getBooleanFromInt(data.optInt("is_visible",1));
			boolean partialAllowed = CommonUtilities.getBooleanFromInt(data.optInt("partial_allowed",1));

			String defName;
			// The fallback name is used only when the JSON has no "display_name"; an unrecognised
			// internal name maps to "Cash on Delivery" and is logged.
			switch(internalName){
				case "PAYTM" : defName = "PayTM"; break;
				case "RAZORPAY": defName = "RazorPay";break;
				case "COD" : defName = "Cash on Delivery"; break;
				case "YUMCASH": defName = "YumCash"; break;
				default : 
					defName = "Cash on Delivery";
					MyApplication.logMessage("PaymentFragment::onPaymentMethodInitResponse() Unrecognised payment type found - "+internalName+". Setting name Cash on Delivery");
			}
			String displayName = data.optString("display_name", defName);

			toReturn = new PaymentMethod(internalName, displayName);
			toReturn.setLabelText(labelText);
			toReturn.setPromoMessage(promoMessage);
			toReturn.setEnabled(isEnabled);
			toReturn.setVisible(isVisible);
			toReturn.setPartialAllowed(partialAllowed);

		} catch (Exception e){
			MyApplication.logMessage("PaymentMethod::fromJSON() couldn't init PaymentMethod from JSON.");
			e.printStackTrace();
		}
		return toReturn;
	}

	public PaymentMethodView createView(Context ctx) {
		this.view = new PaymentMethodView(ctx);
		this.view.setData(this);
		return this.view;
	}

	public void setBalance(float balance) {
		this.balanceSet = true;
		this.balance = balance;
		if(this.view != null){
			this.view.showBalance(balance);
		}
	}

	public void setLabelText(String labelText){
		this.labelText = labelText;
		// Null or empty labels are stored but not pushed to the view.
		if(this.view != null && labelText != null && labelText.length() > 0){
			this.view.showLabel(labelText);
		}
	}

	public String getLabelText() {
		return this.labelText;
	}

	/**
	 * The text only goes to the view and is not stored; with no view the call does nothing.
	 */
	public void setDisplayText(String txt){
		if(this.view != null){
			this.view.showBalanceText(txt);
		}
	}

	public void setVisible(boolean visible){
		this.visible = visible;
		if(this.view != null){
			this.view.setVisible(visible);
			// The view's enabled state is recomputed from isAvailable(), so hiding a method also
			// disables its view even when enabled is true.
			this.view.setEnabled(isAvailable());
		}
	}

	public boolean isVisible(){
		return this.visible;
	}

	public void setEnabled(boolean enabled){
		this.enabled = enabled;
		if(this.view != null){
			this.view.setEnabled(enabled);
		}
	}

	public void setPartialAllowed(boolean partialAllowed) {
		this.partialAllowed = partialAllowed;
	}

	public void setSelected(boolean selected){
		MyApplication.logMessage("PaymentMethod::setSelected("+selected+")");
		this.selected = selected;
		if(this.view != null){
			this.view.setSelected(selected);
		}
	}

	public String getName(){
		return this.name;
	}

	public String getDisplayName(){
		return this.displayName;
	}

	public float getBalance(){
		MyApplication.logMessage("PaymentMethod::getBalance() returning " + this.balance);
		return this.balance;
	}

	public String getPromoMessage() {
		return promoMessage;
	}

	public void setPromoMessage(String promoMessage) {
		this.promoMessage = promoMessage;
		// The promo message reaches the view by rebinding the whole object through setData, not
		// through a dedicated view call.
		refreshView();
	}

	public boolean isAvailable(){
		return enabled && visible;
	}

	public boolean isPartialAllowed() {
		return this.partialAllowed;
	}

	@Override
	public String toString(){
		return String.format("%s-%s", name, displayName);
	}
	
	public void reset(){
		// Marks the method not ready and rebinds the view; balance, selection and action are left
		// as they are.
		this.setReady(false);
		refreshView();
	}
	
	public void refreshView(){
		if(this.view != null){
			this.view.setData(this);
		}
	}
	
	public void clearView(){
		if(this.view != null){
			this.view.showLoadingBalance();
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public boolean isBalanceSet() {
		return balanceSet;
	}

	public boolean isActionSet() {
		return actionSet;
	}

	public String getActionText() {
		return actionText;
	}
	
	public Runnable getAction() {
		return action;
	}

	public void setAction(String actionText, Runnable action) {
		// Example: setAction("Top up", null) clears all three fields and leaves isActionSet()
		// false, as does an empty text with a non-null Runnable.
		if(CommonUtilities.isNullOrEmpty(actionText) || action==null){
			this.actionSet = false;
			this.actionText = null;
			this.action = null;
		} else {
			this.actionSet = true;
			this.actionText = actionText;
			this.action = action;
		}
	}
}
