/*
 * Collects a delivery address from form fields: street address, locality, landmark, nickname and a
 * home, office or other radio choice. Every text edit reruns onTextChanged. It recomputes
 * emptiness and validity for all fields at once and enables submit only when two checks pass: the
 * address text matches its pattern, and the locality text still equals a locality picked from the
 * suggestion dropdown. Picking a suggestion goes through setSelectedLocality, which stores the
 * Locality and writes its name into the field before revalidating. buildAddress then packages the
 * current values.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.eltaren.models.Address;
import com.eltaren.models.Locality;
import com.eltaren.utilities.InputValidator;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;
import com.eltaren.yumist.Splash;

public class AddressFields extends LinearLayout implements TextWatcher  {
    View rootView;
    /**
     * The only source of locality validity; null until a suggestion is picked or
     * setSelectedLocality receives one.
     */
    private Locality selectedLocality = null;
    private CustomEditText addressField,
                            landmarkField,
                            nicknameField;
    private LocalityTypeIn localityField;
    private Button submitButton;
    private RadioGroup radioGroup;

    /**
     * The validity and emptiness flags are all overwritten together on each onTextChanged call;
     * hasSelection tracks whether addressType holds a real choice.
     */
    boolean
            hasSelection = false,
            addressValid,
            nicknameValid,
            localityValid,
            addressEmpty,
            nicknameEmpty,
            localityEmpty;

    /**
     * Instance constants; NO_SELECTION is 0 so hasAddressType can test addressType > 0, e.g.
     * TYPE_OFFICE (2) counts as chosen.
     */
    final public int
            NO_SELECTION = 0,
            TYPE_HOME = 1,
            TYPE_OFFICE = 2,
            TYPE_OTHER = 3;

    /**
     * Stays NO_SELECTION until a radio button is checked; buildAddress passes it through as is, so
     * an address can be built with type 0.
     */
    public int addressType = NO_SELECTION;

    /**
     * Maps the checked radio id to a type constant; any other id, such as -1 when the group's
     * check is cleared, resets to no selection.
     */
    RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_home:
                    MyApplication.logMessage("home selected");
                    addressType = TYPE_HOME;
                    hasSelection = true;
                    break;
                case R.id.radio_office:
                    MyApplication.logMessage("office selected");
                    addressType = TYPE_OFFICE;
                    hasSelection = true;
                    break;
                case R.id.radio_other:
                    MyApplication.logMessage("other selected");
                    addressType = TYPE_OTHER;
                    hasSelection = true;
                    break;
                default:
                    MyApplication.logMessage("default selected");
                    addressType = NO_SELECTION;
                    hasSelection = false;
                    break;
            }
        }
    };

    //constructors

    public AddressFields(Context context) {
        super(context);
        rootView = inflate(context, R.layout.layout_address_fields, this);
        addressField = (CustomEditText) rootView.findViewById(R.id.address_field_address);
        localityField = (LocalityTypeIn) rootView.findViewById(R.id.address_field_locality);
        nicknameField = (CustomEditText) rootView.findViewById(R.id.address_field_nickname);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.address_radio_group);
        submitButton = (Button) rootView.findViewById(R.id.address_field_submit);
        landmarkField = (CustomEditText) rootView.findViewById(R.id.address_field_landmark);

        //adding listeners
        addressField.addTextChangedListener(this);
        localityField.addTextChangedListener(this);
        landmarkField.addTextChangedListener(this);
        nicknameField.addTextChangedListener(this);

        // handling localities selection
        localityField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    // That row is not a locality, so the field is emptied, and the watcher then
                    // marks locality invalid.
                    if (selectedItem.equals("No match found")) {
                        MyApplication.logMessage("'No locality found' clicked. Skipping locality selection.");
                        localityField.setText("");
                    } else {
                        MyApplication.logMessage("Selected position : " + position);
                        localityField.dismissDropDown();
                        try {
                            // The clicked position counts rows in the dropdown as shown, so the
                            // real index comes from matching the name, ignoring case, in the full
                            // name list. The Locality at that same index is taken, which relies on
                            // the name and locality lists staying in step.
                            int index = Splash.indexOfIgnoreCase(LocalityTypeIn.getLocalityNames(), selectedItem);
                            MyApplication.logMessage("AddressFields::localityTypeIn::onItemClick() Actual selected position : "
                                + index);
                            setSelectedLocality(LocalityTypeIn.getLocalities().get(index));
                            MyApplication.sendEventHit(resolveString(R.string.ga_label_address_fragment),
                                    getResources().getString(R.string.ga_action_address_select_locality),
                                    resolveString(R.string.ga_label_address_fragment));
                        } catch (ArrayIndexOutOfBoundsException e) {
                            MyApplication.logMessage("AddressFields::localityTypeIn::onItemClick() Caught ArrayIndexOutOfBoundsException : "+e.getMessage());
                            MyApplication.logMessage("AddressFields::localityTypeIn::onItemClick() locality suggestion arrays are diverged");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        );

        // handling radio selection
        radioGroup.setOnCheckedChangeListener(radioListener);
    } // end constructor

    /**
     * Used when the view is inflated from XML, with attrs taken from the layout.
     */
    public AddressFields(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = inflate(context, R.layout.layout_address_fields, this);
        addressField = (CustomEditText) rootView.findViewById(R.id.address_field_address);
        localityField = (LocalityTypeIn) rootView.findViewById(R.id.address_field_locality);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.address_radio_group);
        nicknameField = (CustomEditText) rootView.findViewById(R.id.address_field_nickname);
        submitButton = (Button) rootView.findViewById(R.id.address_field_submit);
        landmarkField = (CustomEditText) rootView.findViewById(R.id.address_field_landmark);

        //adding listeners
        addressField.addTextChangedListener(this);
        localityField.addTextChangedListener(this);
        nicknameField.addTextChangedListener(this);

        // handling localities selection
        localityField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                     String selectedItem = parent.getItemAtPosition(position).toString();
                                                     if (selectedItem.equals("No match found")) {
                                                         MyApplication.logMessage("'No locality found' clicked. Skipping locality selection.");
                                                         localityField.setText("");
                                                     } else {
                                                         MyApplication.logMessage("Selected position : " + position);
                                                         try {
                                                             int index = Splash.indexOfIgnoreCase(LocalityTypeIn.getLocalityNames(), selectedItem);
                                                             MyApplication.logMessage("AddressFields::localityTypeIn::onItemClick() Actual selected position : "
                                                                     + index);
                                                             setSelectedLocality(LocalityTypeIn.getLocalities().get(index));
                                                             MyApplication.sendEventHit(resolveString(R.string.ga_label_address_fragment),
                                                                     getResources().getString(R.string.ga_action_address_select_locality),
                                                                     resolveString(R.string.ga_label_address_fragment));
                                                         } catch (ArrayIndexOutOfBoundsException e) {
                                                             MyApplication.logMessage("AddressFields::localityTypeIn::onItemClick() Caught ArrayIndexOutOfBoundsException : "+e.getMessage());
                                                             MyApplication.logMessage("AddressFields::localityTypeIn::onItemClick() locality suggestion arrays are diverged");
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                     }
                                                 }
                                             }
        );

        // handling radio selection
        radioGroup.setOnCheckedChangeListener(radioListener);
    } // end constructor


    /**
     * Returns null instead of throwing when the id cannot be resolved, so the analytics calls may
     * receive a null label.
     */
    protected String resolveString(int id) {
        String returnString = null;
        try {
            returnString = getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }


    /**
     * True for any of TYPE_HOME, TYPE_OFFICE or TYPE_OTHER; the type plays no part in enabling
     * submit.
     */
    public boolean hasAddressType() {
        return addressType > NO_SELECTION;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Lengths are read from the fields, not from s, so the outcome is the same whichever field
        // changed.
        addressEmpty = 0 >= addressField.length();
        nicknameEmpty = 0 >= nicknameField.length();
        localityEmpty = 0 >= localityField.length();

         //validation check
        if (addressEmpty) {
            addressValid = false;
        } else {
            // The pattern admits characters other than $ % ^ * @ ! + = ~, one or more. A failing
            // address gets an error message on the field, while an empty one is just invalid with
            // no message.
            addressValid = InputValidator.matchesRegex(addressField.getText(), "[^$%^*@!+=~]{1,}");
            if (addressValid) {
                addressField.setError(null);
            } else {
                addressField.setError("Addresses may include alphabets, numbers and symbols (commas, hyphens, slashes, brackets)");
            }
        }

        if (nicknameEmpty) {
            nicknameValid = false;
        } else {
            // The anchored pattern allows only letters, digits, underscore and space, e.g. "Home
            // 2" passes and "Flat-3" fails on the hyphen.
            nicknameValid = InputValidator.matchesRegex(nicknameField.getText(), "^[a-zA-Z0-9_ ]*$");
            if (nicknameValid) {
                nicknameField.setError(null);
            } else {
                nicknameField.setError("Nicknames must be alphanumeric");
            }
        }

        MyApplication.logMessage("AddressFields::onTextChanged() isLocalityEmpty = "+localityEmpty);
        // locality is valid only once one has been picked from the suggestions
        if (localityEmpty) {
            localityValid = false;
        } else {
            // The text must still read as the chosen locality, so text typed over it is invalid
            // until a suggestion is picked again.
            localityValid = (selectedLocality != null && localityField.getText().toString().equals(selectedLocality.displayName));
        }

        // Nickname validity is computed and shown but does not gate submit.
        boolean isAllValid = addressValid && localityValid;

        // E.g. a valid address plus locality text equal to the picked locality's displayName
        // enables submit; editing one character of that name disables it again.
        submitButton.setEnabled(isAllValid);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    public AddressFields selfRef = this;

    /**
     * Fields are trimmed. The locality is whatever was last picked, possibly null, and the type
     * may be NO_SELECTION, because nothing here checks validity first. The id is always the
     * literal "no_id".
     */
    public Address buildAddress() {
        return new Address(
                "no_id",
                nicknameField.getText().toString().trim(),
                addressField.getText().toString().trim(),
                selectedLocality,
                null,
                landmarkField.getText().toString().trim(),
                addressType
                );
    }

    /**
     * A non-null locality is stored before its displayName is written into the field, so the
     * equality check in onTextChanged passes.
     */
    public void setSelectedLocality(Locality newLocality) {
        MyApplication.logMessage("AddressFields::setSelectedLocality()");
        if (newLocality != null) {
            MyApplication.logMessage("AddressFields::setSelectedLocality( " + newLocality.displayName + " )"+"ZONE ID IS"+newLocality.zoneId);
        }
        if (newLocality != null) {
            MyApplication.logMessage("AddressFields::setSelectedLocalityyyyy()");
            this.selectedLocality = newLocality;
            localityField.setText(selectedLocality.displayName);
            localityField.dismissDropDown();
            // Sends the Done editor action to the field, as if the user confirmed the entry from
            // the keyboard.
            localityField.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // trick the textChangeListener to check validity
            onTextChanged("", 0, 0, 0);
        } else {
            // Null only clears the stored locality; field text and submit state stay until the
            // next edit, when the text no longer matches any picked locality.
            this.selectedLocality = newLocality;
        }
    }

}
