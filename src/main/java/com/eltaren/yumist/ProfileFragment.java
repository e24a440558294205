/*
 * Profile tab of UserDetailsScreen, with name, email and mobile fields above a nested
 * AddressFragment. On each start, populateForm fills the fields from the intent's "data" bundle,
 * or else from a verified UserSession. onTextChanged then checks every field and the selected
 * address, writes the valid values into UserSession, and sets Cart.currentAddress, formValid and
 * statusMessage for callers to read. It runs on every edit, when the address fragment reports
 * ready, and at onStart. Focusing the mobile field asks to log out; confirming logs out and moves
 * on to payment.
 */
package com.eltaren.yumist;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.eltaren.customViews.CustomEditText;
import com.eltaren.customViews.YumistConfirmDialog;
import com.eltaren.models.Address;
import com.eltaren.models.Cart;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.InputValidator;

public class ProfileFragment extends Fragment implements TextWatcher {
    /**
     * Assigned in onCreateView. onTextChanged and the fill methods dereference them, so they work
     * only after the view exists.
     */
    CustomEditText nameField, emailField, mobileField;
    View rootView, focusView;
    SharedPreferences prefs;
    private boolean formValid;
    /**
     * Only failed checks overwrite this. The checks run address, email, mobile, then name, so with
     * several failures the last one wins: an empty name plus a bad email leaves "Hey, didn't get
     * your name there".
     */
    private String statusMessage = "Please complete the form first";

    /**
     * Created once and kept across view recreation. onTextChanged, getSelectedAddress and
     * onActivityResult all need it set.
     */
    AddressFragment addressFragment;
    UserDetailsScreen detailsScreen;
    protected Address selectedAddress;

    private void clearForm() {
	}
	/**
	 * Returns null before onCreateView has inflated rootView.
	 */
	public View findRootViewById(int id) {
		return rootView != null ? rootView.findViewById(id) : null;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	/**
	 * Blanks name and email and keeps only the phone. The NullPointerException catch covers fields
	 * that are not yet assigned.
	 */
	void fillVerifiedPhone(String phone) {
		try {
			MyApplication.logMessage("ProfileFragment::verifiedUser() " + phone);

			nameField.setText("");
			mobileField.setText(phone);
			emailField.setText("");

		} catch (NullPointerException npe) {
			MyApplication.logMessage("ProfileFragment::verifiedUser() NPE caught One of the textViews is null");
			MyApplication.logMessage("ProfileFragment::verifiedUser() " + npe.getCause());
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	void fillVerifiedUser(String name, String phone, String email) {
		try {
			MyApplication.logMessage("ProfileFragment::verifiedUser() "  + name + ", " + phone + ", " + email );

			nameField.setText(name);
			mobileField.setText(phone);
			emailField.setText(email);

		} catch (NullPointerException npe) {
			MyApplication.logMessage("ProfileFragment::verifiedUser() One of the textViews is null");
			MyApplication.logMessage("ProfileFragment::verifiedUser() " + npe.getCause());
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	boolean loadDataFromIntent(Intent intent) {
		boolean dataBundleFound = false;
		MyApplication.logMessage("ProfileFragment::loadDataFromIntent()");
		// A "data" bundle counts as found even without any user keys. The form is then filled with
		// blanks and the saved session user is not consulted. The bundle is read on the first start
		// only, so a later start (back from another screen) fills from the session user, which
		// onTextChanged keeps up with each valid edit.
		if (intent != null && intent.hasExtra("data")) {
			MyApplication.logMessage("ProfileFragment::loadDataFromIntent() data bundle found");
			Bundle dataBundle = intent.getBundleExtra("data");
			intent.removeExtra("data");
			boolean allDetailsPresent = false;
			// A missing details_present key counts as false, so only the phone is filled.
			if (dataBundle.containsKey("details_present")) {
				allDetailsPresent = dataBundle.getBoolean("details_present");
			}

			MyApplication.logMessage("ProfileFragment::loadDataFromIntent() allDetailsPresent = " + allDetailsPresent);
			if (allDetailsPresent) {
				// The phone is stored as a long and turned into text here; an absent key gives "".
				fillVerifiedUser(
						dataBundle.containsKey("user_name") ? dataBundle.getString("user_name") : ""
						, dataBundle.containsKey("user_phone") ? "" + dataBundle.getLong("user_phone") : ""
						, dataBundle.containsKey("user_email") ? dataBundle.getString("user_email") : ""
						);
			} else {
				fillVerifiedPhone(
						 "" + (dataBundle.containsKey("user_phone") ? dataBundle.getLong("user_phone") : "")
						);
			}
			dataBundleFound = true;

		} else {

			MyApplication.logMessage("ProfileFragment::loadDataFromIntent() No data bundle found");
		}
		return dataBundleFound;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	/**
	 * Sources are tried in order: intent bundle, then verified session user, then clearForm.
	 * detailsScreen must already be set by onCreateView.
	 */
	void populateForm() {
		MyApplication.logMessage("ProfileFragment::populateForm() trying to get data in Intent");

		Intent intent = detailsScreen.getIntent();
		if (loadDataFromIntent(intent)) {
			return;
		} else {
			MyApplication.logMessage("ProfileFragment::populateForm() couldn't load from intent, looking in User class");
		}

		if (loadFromSavedUser()) {
			return;
		} else {
			MyApplication.logMessage("ProfileFragment::populateForm() couldn't load from User class, clearing fields");
		}
		clearForm();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	/**
	 * Reads UserSession only when isUserVerified holds; otherwise the fields are left as they are.
	 */
	boolean loadFromSavedUser() {
		boolean savedUserFound = false;
		if (UserSession.isUserVerified()) {
			savedUserFound = true;
			fillVerifiedUser(
					 UserSession.getUserName()
					, UserSession.getUserPhone()
					, UserSession.getUserEmail()
					);
		}
		return savedUserFound;
	}
	public Address getSelectedAddress() {
		selectedAddress = addressFragment.getSelectedAddress();
		// A non-null address is logged with locality.displayName, so its locality must be set.
		MyApplication.logMessage("ProfileFragment::getSelectedAddress() selectedAddress = " + (selectedAddress == null ? "null" : selectedAddress.name + ", " + selectedAddress.address+ ", " + selectedAddress.locality.displayName));
		return selectedAddress;
	}
	public boolean isFormValid() {
		return formValid;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyApplication.logMessage("Profile farg on result");
		// Forwarded so that results from screens opened by the address fragment reach it.
		addressFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_profile_tab, container, false);
		detailsScreen = (UserDetailsScreen) this.getActivity();

		MyApplication.logMessage("ProfileFragment::onCreateView()");

		if (addressFragment == null) {
			MyApplication.logWithLevel("ProfileFragment::onCreateView() calling profile frag", 1);
			addressFragment = new AddressFragment();   
			addressFragment.setArguments(AddressFragment.createArguments(true, true));
		}
        // replace rather than add, so a recreated view holds one AddressFragment instead of
        // stacking copies.
        detailsScreen.getFragmentManager().beginTransaction().replace(R.id.cout_fl_fragment_container, addressFragment).commit();


		prefs = detailsScreen.getSharedPreferences("prefs", Context.MODE_PRIVATE);


		nameField = (CustomEditText) findRootViewById(R.id.cout_cet_field_name);
		emailField = (CustomEditText) findRootViewById(R.id.cout_cet_field_email);
		mobileField = (CustomEditText) findRootViewById(R.id.cout_cet_field_mobile);
		focusView = findRootViewById(R.id.global_v_focus_this);


		nameField.addTextChangedListener(this);
		emailField.addTextChangedListener(this);
		mobileField.addTextChangedListener(this);

		// Only IME_ACTION_NEXT is consumed, moving focus to email. Other actions return false and
		// get the default handling.
		nameField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false; // default behaviour
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					emailField.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		mobileField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The dialog opens each time the mobile field gains focus. Because it is not
				// cancelable, the user must choose Cancel or Logout.
				if (hasFocus) {

					MyApplication.logMessage("Profile Frag:couopn applied" + Cart.isCartLoaded());
					final YumistConfirmDialog confirmDialog = new YumistConfirmDialog(
							detailsScreen, "Are you sure",
							"You will have to login again with your new number");

					confirmDialog.setCancelable(false);
					confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							// Hide the keyboard and leave the number untouched
							InputMethodManager imm = (InputMethodManager)detailsScreen.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mobileField.getWindowToken(), 0);
							mobileField.clearFocus();
							dialog.cancel();
						}
					});
					confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Logout",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							logoutAndProceedToPayment();

						}
					});

					confirmDialog.show();
				}
			}
		});
	
		// The address list can load after the fields are filled. Re-running validation then keeps
		// formValid in step with the selected address.
		addressFragment.setOnAddressReady(new Runnable() {
			
			@Override
			public void run() {
				onTextChanged("", 0, 0, 0);
				
			}
		});
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		MyApplication.logMessage("ProfileFragment::onStart()");
		
		// The logout dialog fires only on gaining focus. Clearing focus held from earlier means
		// the user must tap the field again to get it.
		if (mobileField != null && mobileField.hasFocus()) {
		    mobileField.clearFocus();
		}
		populateForm();	
		// Validation runs explicitly because populateForm may leave the text unchanged, and then
		// no text events would fire.
		onTextChanged("", 0,0,0);
	}

	/**
	 * The arguments are ignored. Every call re-checks all three fields and the address, whichever
	 * field changed.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		boolean result = false;

		boolean nameFieldEmpty = (nameField.length() <= 0) ? true : false;
		boolean mobileFieldEmpty = (mobileField.length() <= 0) ? true : false;
		boolean emailFieldEmpty = (emailField.length() <= 0) ? true : false;
		boolean addressSelected = false;

		selectedAddress = addressFragment.getSelectedAddress();
		// Cart.currentAddress follows the fragment's selection on every call and becomes null when
		// nothing is selected.
		Cart.currentAddress = selectedAddress;
		
		addressSelected = 
				(selectedAddress == null)
				? false
				: true;
		
		if (addressSelected == false) {
			statusMessage = "Select an address and we're good to go";
		}
		
		boolean emailValidated = false;
		if (emailFieldEmpty)
	    {
	        statusMessage = "Uh-oh! We'll need your email as well";
	        emailValidated = false;
	    }
		else 
		{
			// Reg-Ex pattern
			// Define the variable
			final String EMAIL_PATTERN = "[[A-Z][a-z][0-9]._-]{1,}@[[A-Z][a-z][0-9]._-]{1,}\\.{1}[[A-Z][a-z][0-9]]{2,3}"
					+ "|[[A-Z][a-z][0-9]._-]{1,}@[[A-Z][a-z][0-9]._-]{2,}\\.{1}[[A-Z][a-z][0-9]]{2,3}\\.{1}[[A-Z][a-z][0-9]]{2,3}";

			emailValidated = InputValidator.matchesRegex(emailField.getText(), EMAIL_PATTERN);

			// A valid email is saved to UserSession at once, even while other fields are still
			// invalid.
			if (emailValidated) {
				UserSession.setUserEmail(emailField.getText().toString());
				emailField.setError(null);

			} else {
				statusMessage = "Uh-oh! We'll need your email as well";
				emailField.setError("Please enter a valid email");

			}			
		}

		boolean mobileValidated = false;
		if (mobileFieldEmpty)
	    {
	        statusMessage = "We'll need your number to proceed";
	        mobileValidated = false;
	    }
		else 
		{
			// Reg-Ex pattern
			// Define the variable
			final String MOBILE_PATTERN = "[0-9]{10}";

			mobileValidated = InputValidator.matchesRegex(mobileField.getText(), MOBILE_PATTERN);

			if (mobileValidated) {
				UserSession.setUserPhone(mobileField.getText().toString()); 
				
				mobileField.setError(null);

			} else {
				statusMessage = "We'll need your number to proceed";
				mobileField.setError("Phone number should only have numbers :)");

			}
		}

		boolean nameValidated = false;
		if (nameFieldEmpty)
	    {
	        statusMessage = "Hey, didn't get your name there";
	        nameValidated = false;
	    }
		else {

			// Reg-Ex pattern
			// Define the variable
			final String NAME_PATTERN = "[A-Za-z]{1,}(\\s{1}[A-Za-z]{1,})*";

			nameValidated = InputValidator.matchesRegex(nameField.getText(), NAME_PATTERN);

			if (nameValidated) {
				UserSession.setUserName(nameField.getText().toString());
				nameField.setError(null);

			} else {
				statusMessage = "Hey, didn't get your name there";
				nameField.setError("Please enter only characters and spaces");

			}
		}

		// These trimmed values are written to UserSession once the whole form is valid, replacing
		// the untrimmed text saved by the field checks above.
		String userName = nameField.getText().toString().trim();
		String userPhone = mobileField.getText().toString().trim();
		String userEmail = emailField.getText().toString().trim();

		result =
				(!nameValidated || !mobileValidated || !emailValidated || !(addressSelected))
				? false
						: true;

				formValid = result;

				if (result == true) {
					// selectedAddress is non-null here, because result requires addressSelected.
					MyApplication.logMessage("ProfileFragment::onTextChanged() Fields are valid. selected address = " + selectedAddress.name);
					UserSession.setUserName(userName);
					UserSession.setUserEmail(userEmail);
					UserSession.setUserPhone(userPhone);
				}
	}

	private void logoutAndProceedToPayment() {

		// Logout happens before leaving for payment: the session is cleared only when the server
		// answers, so payment goes on from there and asks for a login. The activity is cast to
		// DrawerActivity here and to UserDetailsScreen in onCreateView, so it must be both.
		UserSession.logout(new Runnable() {
			@Override
			public void run() {
				((DrawerActivity) getActivity()).proceedToPayment(null);
			}
		});
	}
}
