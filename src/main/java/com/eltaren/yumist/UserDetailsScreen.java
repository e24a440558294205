/*
 * Collects the user's name, email and delivery address through a ProfileFragment and checks them
 * before the order moves on. The cart's proceed button, set in onStart, validates the form and
 * saves name and email to UserSession. It then accepts the selected address only when its
 * locality's zone matches the zone of the cart's locality. On a match it stores the address in
 * Cart.currentAddress and opens ReviewOrderActivity; otherwise it shows a hint toast.
 */
package com.eltaren.yumist;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.eltaren.customViews.YumistCart;
import com.eltaren.models.Cart;
import com.eltaren.models.Locality;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.InputValidator;
import com.eltaren.utilities.CommonUtilities;

/**
 * Class to display Address picker widget
 */
public class UserDetailsScreen extends DrawerActivity {

    UserDetailsScreen self;
    ProfileFragment detailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start creates the fragment and adds it to the container; a recreated screen takes
        // back the one Android restored.
        if (detailsFragment == null)
            detailsFragment = savedInstanceState == null ? new ProfileFragment()
                    : (ProfileFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        // if fragment of this type isn't attached, then start another instance
        // of the check out
        if (savedInstanceState == null) {
            // Only a fresh start adds the fragment; after recreation the restored one is already
            // in the container.
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, detailsFragment).commit();
        }

        self = this;

        // attach the cart
        YumistCart.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The drawer is set up and the cart display refreshed on each resume, so returning to the
        // screen shows the current cart.
        setupDrawer();
        YumistCart.updateDisplay();
    }

    @Override
    public void onStart() {
        super.onStart();

        YumistCart.setProceedButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YumistCart.hideCart();
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                // Name and email are saved as soon as the form passes, before the address check,
                // so they persist even when the address is then refused.
                if (detailsFragment.isFormValid()) {
                    UserSession.setUserName(InputValidator.getText(detailsFragment.nameField, false));
                    UserSession.setUserEmail(InputValidator.getText(
                            detailsFragment.emailField, false));
                    UserSession.saveToPreferences();
                    MyApplication
                            .logMessage("UserDetailsScreen:procced name:"
                                    + InputValidator.getText(detailsFragment.nameField, false));
                    MyApplication
                            .logMessage("UserDetailsScreen:procced email:"
                                    + InputValidator.getText(detailsFragment.emailField, false));
                    if (isSelectedAddressValid()) {
                        Cart.currentAddress = detailsFragment
                                .getSelectedAddress();
                        proceedToNextScreen();
                    } else {
                        showDownToast(getLocalityHint());
                    }
                } else {
                    showDownToast(detailsFragment.getStatusMessage());
                }
            }
        }, R.drawable.ic_action_proceed);
    }

    /**
     * Compares zone ids rather than whole localities: a cart zone "z1" against an address in zone
     * "z1" passes, while "z2" fails. Any exception, such as a missing cart locality or no selected
     * address, also gives false, which leads to the locality hint.
     */
    private boolean isSelectedAddressValid() {
        try {
            Locality cartLocality = YumistCart.getSelectedLocality();

            // assuming that an address has been selected in this screen (i.e.
            // the add address box is off-screen)

            Locality selectedAddressLocality = detailsFragment
                    .getSelectedAddress().locality;
            MyApplication
                    .logMessage("UserDetailsScreen::isSelectedAddressValid() '"
                            + cartLocality.zoneId + "' vs. '"
                            + selectedAddressLocality.zoneId + "'"
                            + "Name is"
                            + selectedAddressLocality.describe());
            return cartLocality.zoneId
                    .equals(selectedAddressLocality.zoneId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the generic text when the cart has no locality or its display name is null or empty;
     * otherwise it quotes that name, so a display name X gives "Please select an address in 'X'"
     * followed by the second line.
     */
    private String getLocalityHint() {
        String message = "Please select an address in your current locality\nor select another locality at home.";
        Locality cartLocality = YumistCart.getSelectedLocality();
        if (cartLocality != null
                && !CommonUtilities.isNullOrEmpty(cartLocality.displayName)) {
            message = "Please select an address in '"
                    + cartLocality.displayName
                    + "'\nor select another locality at home.";
        }
        return message;
    }

    public void proceedToNextScreen() {
        MyApplication
                .logMessage("UserDetailsScreen::proceedToNextScreen() in parent proceed");
        startActivity(createIntent(ReviewOrderActivity.class));
    }

}
