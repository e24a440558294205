/*
 * Shows one form for either adding a new delivery address or editing the one held in
 * AddressFragment.selectedAddress, chosen by the "edit_address" argument. onCreateView finds the
 * form's views, fills them from the selected address in edit mode or with the app's selected
 * locality in add mode, and wires the close and submit buttons. Submit builds an Address from
 * AddressFields and sends either RequestAddressUpdate or RequestAddressCreate. The matching
 * callback reads the JSON reply and finishes the host activity on success; on failure it may send
 * the user to login and shows any server message.
 */
package com.eltaren.yumist;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltaren.customViews.AddressFields;
import com.eltaren.customViews.CustomEditText;
import com.eltaren.customViews.LocalityTypeIn;
import com.eltaren.models.Address;
import com.eltaren.network.RequestAddressCreate;
import com.eltaren.network.RequestAddressUpdate;
import com.eltaren.utilities.JsonCallback;

import org.json.JSONObject;

public class AddEditAddressFragment extends Fragment {

    AddressFields addressFields;
    CustomEditText nicknameField;
    CustomEditText addressField;
    CustomEditText landmarkField;
    LocalityTypeIn localityField;
    RadioGroup typeRadioGroup;
    Button submitButton;
    Button closeButton;
    // String having the value of whether the screen is for Edit or add address
    String editFlag = "";
    /**
     * At construction the fragment is not attached yet, so getActivity() gives null here; onAttach
     * sets host once the activity is known, and only when it is a DrawerActivity.
     */
    private DrawerActivity host = (DrawerActivity) getActivity();

    /**
     * Logs an action on the current activity label for Google Analytics, this
     * fragment runs on
     */
    protected void trackAction(int actionRes) {
        // The address-fragment label string is passed as both the first and the third argument,
        // with the given action in between.
        MyApplication.sendEventHit(getString(R.string.ga_label_address_fragment), getString(actionRes),
                getString(R.string.ga_label_address_fragment));
    }


    /**
     * Called from the create request's callback with the Address built at submit time, so the id
     * the server returns can be written back onto that same object.
     */
    public void onAddressCreateResponse(Address address, JSONObject json) {
        MyApplication
                .logMessage("AddressFragment::run(JSONObject) create address response = "
                        + json);
        // do analysis on the create request
        String id = "no_id";
        // Only a reply with success true is read further; the new id comes from data.address.id
        // and stays "no_id" if that object or key is missing.
        if (json.optBoolean("success", false)) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject addressObject = data.optJSONObject("address");
                if (addressObject != null) {
                    id = addressObject.optString("id", "no_id");

                    // Closing needs data.address to be present; a success reply without it leaves
                    // the form open but still shows data.message.
                    getActivity().getFragmentManager().popBackStack();
                    getActivity().finish();
                }

                // server sent a message to show the user
                String message = data.optString("message", "");
                MyApplication.logMessage("Received msg" + message);
                if (!message.isEmpty())
                    DrawerActivity.showDownToast(message);
            }

            // The id, whether real or "no_id", is stored on the built address after any success
            // reply.
            if (address != null) {
                address.id = id;
                MyApplication
                        .logMessage("AddressFragment::run(JSONObject) id for new address set as = "
                                + address.id);
            }
        } else {
            // check for validity of token
            if (!json.optBoolean("token_valid", true)) {
                // token_valid defaults to true, so only an explicit false sends the user to login;
                // the message below is shown either way.
                MyApplication
                        .logMessage("AddressFragment::run(JSONObject) token isn't valid");
                host.showLoginBeforeActivity(host);
            }

            // some part of request / server issue
            String message = json.optString("message", "");
            // show the message to the user
            if (!message.isEmpty())
                DrawerActivity.showDownToast(message);
        }
    }

    /**
     * Expects the same reply shape as create, but on success nothing is stored and data.message is
     * not shown; only a present data.address closes the screen.
     */
    protected void onAddressUpdateResponse(JSONObject json) {
        MyApplication
                .logMessage("AddressListItem::onAddressUpdateCallback() on create request completed. Response = "
                        + json);
        // do analysis on the update request
        if (json.optBoolean("success", false)) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject address = data.optJSONObject("address");
                if (address != null) {

                    getActivity().getFragmentManager().popBackStack();
                    getActivity().finish();
                }
            }
        } else {
            // check for validity of token
            if (!json.optBoolean("token_valid", true)) {
                MyApplication
                        .logMessage("AddressFragment::run(JSONObject) token isn't valid");
                host.showLoginBeforeActivity(host);
            }

            // some part of request / server issue
            String message = json.optString("message", "");
            // show the message to the user
            if (!message.isEmpty())
                DrawerActivity.showDownToast(message);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity is some other type, host keeps its value from construction, yet both
        // response handlers call host methods when the token is invalid.
        if (activity instanceof DrawerActivity)
            host = (DrawerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        MyApplication.logMessage("in addEdit frag");
        View view = inflater.inflate(R.layout.fragment_add_edit_address,
                container, false);

        // "1" selects edit mode and "0" add mode; any other value skips both branches below,
        // leaving the title and fields as the layout sets them, while submit still takes the
        // create path.
        editFlag = getArguments().getString("edit_address");

        addressFields = (AddressFields) view
                .findViewById(R.id.address_add_fields);
        addressField = (CustomEditText) addressFields
                .findViewById(R.id.address_field_address);
        nicknameField = (CustomEditText) addressFields
                .findViewById(R.id.address_field_nickname);
        localityField = (LocalityTypeIn) addressFields
                .findViewById(R.id.address_field_locality);
        submitButton = (Button) addressFields
                .findViewById(R.id.address_field_submit);
        closeButton = (Button) addressFields
                .findViewById(R.id.address_rob_close_edit);

        landmarkField = (CustomEditText) addressFields
                .findViewById(R.id.address_field_landmark);
        typeRadioGroup = (RadioGroup) addressFields
                .findViewById(R.id.address_radio_group);
        // Used only in add mode, where its selectedLocality fills the locality field.
        final MyApplication app = (MyApplication) getActivity()
                .getApplication();

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                trackAction(R.string.ga_action_address_cancel_add);
                getActivity().finish();
            }

        });

        MyApplication.logMessage("Edit address flag is" + editFlag);
        // Edit mode reads the static AddressFragment.selectedAddress, so that must be set before
        // this fragment is shown.
        if (editFlag.equalsIgnoreCase("1")) {
            // in case of edit address
            getActivity().setTitle("Edit Address");
            nicknameField.setText(AddressFragment.selectedAddress.name);
            addressField.setText(AddressFragment.selectedAddress.address);
            localityField
                    .setText(AddressFragment.selectedAddress.locality.displayName);
            addressFields
                    .setSelectedLocality(AddressFragment.selectedAddress.locality);
            landmarkField
                    .setText(AddressFragment.selectedAddress.landmark);

            // Type codes 1, 2 and 3 check the first, second and third radio button; for example,
            // an address of type 2 checks child 1. Any other code leaves no button checked.
            switch (AddressFragment.selectedAddress.type) {
                case 1:
                    ((RadioButton) typeRadioGroup.getChildAt(0))
                            .setChecked(true);
                    break;
                case 2:
                    ((RadioButton) typeRadioGroup.getChildAt(1))
                            .setChecked(true);
                    break;
                case 3:
                    ((RadioButton) typeRadioGroup.getChildAt(2))
                            .setChecked(true);
                    break;
                default:
                    MyApplication.logMessage("Edit address default swict");
                    break;
            }

            // Edit mode starts from a complete address, so submit is enabled right away; add mode
            // keeps the button state set by the layout.
            submitButton.setEnabled(true);
        } else if (editFlag.equalsIgnoreCase("0")) {
            // in case of Add address
            getActivity().setTitle("Add Address");
            localityField.setText(app.selectedLocality.displayName);
            addressFields.setSelectedLocality(app.selectedLocality);
        }

        // for submission of address
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Address address;
                String addressTitle = "";
                DrawerActivity.hideKeyboardOnCurrent();

                // Nothing is sent until a type is picked; without one, a toast asks for it.
                if (addressFields.hasAddressType()) {

                    // first get the new address
                    address = addressFields.buildAddress();

                    // The nickname names the address. Without one, e.g. type 2 sends the title
                    // "Office"; any type outside 1 to 3 sends an empty title.
                    if (addressFields.addressType == 1)
                        addressTitle = "Home";
                    else if (addressFields.addressType == 2)
                        addressTitle = "Office";
                    else if (addressFields.addressType == 3)
                        addressTitle = "Other";
                    if (!address.name.isEmpty())
                        addressTitle = address.name;

                    // An update targets the id of AddressFragment.selectedAddress and sends the
                    // title chosen above in place of the raw nickname.
                    if (editFlag.equalsIgnoreCase("1")) {
                        // in case of editing address
                        // call edit address api

                        RequestAddressUpdate updateAddress = new RequestAddressUpdate(
                                AddressFragment.selectedAddress.id, addressTitle,
                                address.address, address.locality.id,
                                address.landmark, address.type, new JsonCallback() {

                            @Override
                            public void onResponse(JSONObject json) {
                                onAddressUpdateResponse(json);
                            }
                        });
                        updateAddress.execute();

                    } else {
                        //  in case of add address, call create address api

                        RequestAddressCreate createAddress = new RequestAddressCreate(
                                addressTitle, address.address, address.locality.id,
                                address.landmark, address.type, new JsonCallback() {

                            @Override
                            public void onResponse(JSONObject json) {
                                // The final address is captured so that the reply handler can
                                // store the returned id on it.
                                onAddressCreateResponse(address, json);
                            }
                        });

                        createAddress.execute();
                    }
                    // Logged as soon as the request starts, before any reply, so it counts
                    // attempts rather than successes.
                    trackAction(R.string.ga_action_address_submit);
                } else {
                    DrawerActivity.showToast("Pleas select address type i.e. Home/Office/Other", -3);
                }
            }
        });
        return view;

    }

}
