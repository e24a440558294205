/*
 * Holds the profile screen's views and offers setters that the host calls as its requests answer.
 * reset and showLoading put the loader up, and enableYumCash and setPromoMessage adjust the button
 * and the promo line. showBalance, showBalanceError or showUnavailable then settle the card.
 * refresh fills the user details from the session and the notification setting, and runs on every
 * resume. All views are found together in onCreateView, so each setter's guard checks just one of
 * them.
 */
package com.eltaren.yumist;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.FieldWithLabel;
import com.eltaren.customViews.PortableLoader;
import com.eltaren.customViews.RedButton;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.CommonUtilities;

import org.json.JSONArray;

/**
 * Body of ProfileSettingsActivity: the user's details, the YumCash card (balance rows, promo text,
 * add-money button) and the settings rows. The activity drives the card from its payment-method
 * and balance responses; the buttons' android:onClick handlers (openAddYumCashPage, openAddresses,
 * changePassword, logout) live in the activity. Every method leaves the views alone while they
 * don't exist yet.
 */
public class YumCashFragment extends Fragment {

    /**
     * Null until onCreateView; most setters test it as the sign that every view exists.
     */
    CardView yumCashCard;
    PortableLoader loader;
    LinearLayout balanceContainer;
    CustomTextView promoText, statusText;
    CustomTextView nameText, phoneText, emailText, notificationText;
    /**
     * Hidden by reset and showUnavailable, and shown only by enableYumCash.
     */
    RedButton addMoneyButton;

    public YumCashFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        MyApplication.logMessage("YumCashFragment::onCreateView()");
        View view = inflater.inflate(R.layout.fragment_yum_cash, container, false);

        yumCashCard = (CardView) view.findViewById(R.id.yumcash_cv_card);
        loader = (PortableLoader) view.findViewById(R.id.yumcash_pl_loader);
        balanceContainer = (LinearLayout) view.findViewById(R.id.yumcash_ll_balance_container);
        promoText = (CustomTextView) view.findViewById(R.id.yumcash_ctv_promo);
        statusText = (CustomTextView) view.findViewById(R.id.yumcash_ctv_status);
        addMoneyButton = (RedButton) view.findViewById(R.id.yumcash_rb_add_money);

        nameText = (CustomTextView) view.findViewById(R.id.yumcash_ctv_name);
        phoneText = (CustomTextView) view.findViewById(R.id.yumcash_ctv_phone);
        emailText = (CustomTextView) view.findViewById(R.id.yumcash_ctv_email);
        notificationText = (CustomTextView) view.findViewById(R.id.yumcash_ctv_notification_state);
        return view;
    }

    /**
     * Also when the screen comes back from the login it asked for, so the card shows who signed in.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so details changed on another screen show when the user returns.
        refresh();
    }

    /**
     * YumCash is available: the add-money button shows. The balance itself comes later through
     * showBalance, so the loader stays as it is.
     */
    public void enableYumCash() {
        MyApplication.logMessage("YumCashFragment::enableYumCash()");
        if (addMoneyButton == null) return;
        addMoneyButton.setVisibility(View.VISIBLE);
    }

    /**
     * YumCash can't be used now: the message replaces the balance, and no money can be added.
     */
    public void showUnavailable(String message) {
        MyApplication.logMessage("YumCashFragment::showUnavailable(" + message + ")");
        if (yumCashCard == null) return;
        // Loader, rows and promo all go, leaving the status message as the card's only content.
        loader.setVisibility(View.GONE);
        // Rows are removed as well as hidden; a later showBalance rebuilds them.
        balanceContainer.removeAllViews();
        balanceContainer.setVisibility(View.GONE);
        promoText.setVisibility(View.GONE);
        addMoneyButton.setVisibility(View.GONE);
        statusText.setText(message);
        statusText.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        MyApplication.logMessage("YumCashFragment::showLoading()");
        if (yumCashCard == null) return;
        // Only the status and the rows are hidden; the button and the promo keep their state.
        statusText.setVisibility(View.GONE);
        balanceContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty message hides the promo line.
     */
    public void setPromoMessage(String message) {
        MyApplication.logMessage("YumCashFragment::setPromoMessage(" + message + ")");
        if (promoText == null) return;
        if (CommonUtilities.isNullOrEmpty(message)) {
            promoText.setVisibility(View.GONE);
        } else {
            promoText.setText(message);
            promoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The rows are FieldWithLabel rows ({label, text|amount, ...}), built with the activity as
     * their context so that a row's tooltip can reach it. Rows that don't parse are left out; a
     * null array shows no rows.
     */
    public void showBalance(ProfileSettingsActivity activity, JSONArray balance) {
        MyApplication.logMessage("YumCashFragment::showBalance() balance = " + balance);
        if (yumCashCard == null) return;
        loader.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        // Cleared first so that a second call replaces the rows instead of adding to them.
        balanceContainer.removeAllViews();
        for (FieldWithLabel row : FieldWithLabel.parseJSONArray(activity, balance)) {
            balanceContainer.addView(row);
        }
        // Shown even when no row parsed, which leaves an empty container.
        balanceContainer.setVisibility(View.VISIBLE);
    }

    public void showBalanceError() {
        MyApplication.logMessage("YumCashFragment::showBalanceError()");
        if (yumCashCard == null) return;
        loader.setVisibility(View.GONE);
        balanceContainer.setVisibility(View.GONE);
        // The promo line and the add-money button are left as they were.
        statusText.setText("Oops! Couldn't get your YumCash. Please check back in a while");
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Re-reads the user's details from the session and the notification setting from the prefs.
     */
    public void refresh() {
        MyApplication.logMessage("YumCashFragment::refresh()");
        // Guarded on nameText, the first of the detail views set in onCreateView.
        if (nameText == null) return;
        showDetail(nameText, UserSession.getUserName());
        showDetail(phoneText, UserSession.getUserPhone());
        showDetail(emailText, UserSession.getUserEmail());

        if (getActivity() != null) {
            // Read from the private prefs file "prefs". A key that was never written reads as
            // false, so the row shows On.
            boolean notificationsDisabled = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                    .getBoolean("is_noti_disabled", false);
            notificationText.setText(notificationsDisabled ? "Off" : "On");
        }
    }

    /**
     * Back to the state before any response: loader on, no rows, promo, message or button.
     */
    public void reset() {
        MyApplication.logMessage("YumCashFragment::reset()");
        if (yumCashCard == null) return;
        balanceContainer.removeAllViews();
        balanceContainer.setVisibility(View.GONE);
        promoText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        addMoneyButton.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
    }

    private void showDetail(CustomTextView view, String text) {
        // Empty while signed out, or when the user gave no name or email.
        if (CommonUtilities.isNullOrEmpty(text)) {
            // Hidden rather than set to empty text, so no blank row remains.
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
