/*
 * Shows the signed-in user's saved addresses in a RecyclerView and keeps one of them selected.
 * onCreateView wires the views and the adapter. For a verified user, fetchAddresses sends a
 * RequestAddressRead whose JSON reply goes to onGetAddressFinished, which parses it into addresses
 * and the parallel addressIds list, refreshes the adapter and the empty-state graphic, and selects
 * the cart's current address, else the remembered lastSelectedId, else the first entry. Failed
 * replies show a retry view that refetches, or send the user to login when the reply marks the
 * token invalid. lastSelectedId is loaded from the "prefs" shared preferences when the view is
 * created and saved back in onStop.
 */
package com.eltaren.yumist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltaren.adapters.AddressAdapter;
import com.eltaren.animation.FadeAnimator;
import com.eltaren.animation.StandardAnimator;
import com.eltaren.customViews.AddressFields;
import com.eltaren.customViews.CustomEditText;
import com.eltaren.customViews.LocalityTypeIn;
import com.eltaren.customViews.RedButton;
import com.eltaren.models.Address;
import com.eltaren.models.Cart;
import com.eltaren.models.UserSession;
import com.eltaren.network.RequestAddressRead;
import com.eltaren.utilities.JsonCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Address screen
 */
public class AddressFragment extends Fragment {

    /**
     * The list last given to setAddresses, shared with the adapter; it stays null until the first
     * reply has been parsed.
     */
    private ArrayList<Address> addresses;
    public RecyclerView recyclerView;
    public AddressAdapter adapter;
    LinearLayoutManager layoutManager;
    RecyclerView.ItemAnimator itemAnimator;
    Button addAddressButton;
    CardView addAddressCard;
    /**
     * Static so the static show/hide helpers can reach it; each onCreateView replaces it with the
     * newest inflated view.
     */
    static LinearLayout noAddressGraphic;
    LinearLayout noAddressYetLayout;
    /**
     * Runs after the adapter reports a selection, once the add-address fields have been hidden;
     * when it is null nothing extra happens.
     */
    Runnable onAddressReady;


    AddressFields addFields;
    CustomEditText addressField;
    CustomEditText nicknameField;
    LocalityTypeIn localityInput;
    Button submitButton;
    Button closeEditButton;

    public static Address selectedAddress;

    /**
     * Overlay shown while the address request is in flight; the show and hide methods skip it when
     * it is null.
     */
    View paymentLoader;

    /**
     * Set from getActivity() in onCreateView and used by the reply handler, the retry path and the
     * field-hiding code.
     */
    private DrawerActivity parentActivity;

    /**
     * showRadioButton is stored as "show_radio_button" and hideDeleteButton as "hide_delete_button", the keys readArguments
     * reads back. A null Boolean fails when it is unboxed.
     */
    public static Bundle createArguments(Boolean showRadioButton, Boolean hideDeleteButton){
        MyApplication.logMessage("AddressFragment::getArgumentBundle()");
        Bundle args = new Bundle();
        args.putBoolean("show_radio_button", showRadioButton);
        args.putBoolean("hide_delete_button", hideDeleteButton);
        MyApplication.logMessage("AddressFragment::getArgumentBundle() result - "+args);
        return args;
    }

    public AddressFragment(){
        super();
        MyApplication.logMessage("AddressFragment::~constructor()");
        parentActivity = (DrawerActivity) getActivity();
    }

    /**
     * Filled from the argument bundle by readArguments; Bundle.getBoolean yields false for a
     * missing key, so both default to false.
     */
    boolean showRadioButtons = false;
    boolean hideDeleteButton = false;

    /**
     * Static preference store and editor, assigned in onCreateView; onStop writes lastSelectedId
     * under "last_selected_address_id" through the editor.
     */
    public static SharedPreferences prefs;
    /**
     * Fallback selection when the cart's address is not in the list; it starts as the stored
     * preference, or an empty string if none was stored, and setLastSelectedId can replace it.
     */
    private String lastSelectedId;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Holds ids in the same order as the parsed address list. That is what makes an index from
     * addressIds.indexOf valid for adapter.selectItemAt.
     */
    ArrayList<String> addressIds;



    /**
     * Sends an analytics event whose second argument is the text of the given string resource and
     * whose first and third arguments are this screen's label.
     */
    protected void trackGaLabel(int resource){
        MyApplication.sendEventHit(getString(R.string.ga_label_address_fragment) , getString(resource), getString(R.string.ga_label_address_fragment));
    }

    public void setOnAddressReady(Runnable r){
        onAddressReady = r;
    }

    public void setLastSelectedId(String id){
        lastSelectedId = id;
    }

    /**
     * Needs the adapter from onCreateView. It hands the same list to the adapter, then updateView
     * toggles the empty graphic from its size.
     */
    public void setAddresses(ArrayList<Address> addresses){
        MyApplication.logMessage("AddressFragment::setDataSetList() input = "+addresses);
        this.addresses = addresses;
        adapter.setAddresses(addresses);
        updateView();
    }

    /**
     * Three outcomes: success with a "data" object fills the list and picks a selection; success
     * without data, or failure where "token_valid" is true or absent, shows a retry view; failure
     * with "token_valid" false routes to login. A reply with no "success" key counts as failure.
     * The loader is hidden first in every case.
     */
    protected void onGetAddressFinished(final JSONObject jsonObject) {
        MyApplication.logMessage("AddressFragment::onGetAddressFinished() response = "+jsonObject);
        hidePaymentLoader();

        if(jsonObject.optBoolean("success", false)) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if(dataObject != null) {
                setAddresses(parseAddresses(dataObject.optJSONArray("address")));

                // An empty list selects nothing and leaves the no-address graphic that updateView
                // just showed.
                if(addresses.size()>0){
                    int index = 0;
                    // A cart address that is not in the list (deleted, or another account's after a
                    // new login) falls back to the remembered id or the first, as below.
                    if(Cart.getCurrentAddress()!=null && addresses.indexOf(Cart.getCurrentAddress())>=0){
                        // indexOf matches with Address.equals, so the cart's address is found only
                        // if it compares equal to one of the freshly parsed objects.
                        index = addresses.indexOf(Cart.getCurrentAddress());
                        MyApplication.logMessage("AddressFragment:onGetAddressFinished selectedIndex:" + index + ", address="+Cart.getCurrentAddress().toString());
                        adapter.selectItemAt(index);
                        recyclerView.scrollToPosition(index);

                    }else {
                        MyApplication.logMessage("AddressFragment:onGetAdrressFinsihed selected address null"+(lastSelectedId) +" index is");
                        // The remembered id is used only when it is non-empty and present in
                        // addressIds. Example: ids [a7, b2, c9] with lastSelectedId "b2" selects
                        // and scrolls to index 1; an empty or unknown id keeps index 0.
                        if(lastSelectedId != null && lastSelectedId.length() >= 1 && addressIds.indexOf(lastSelectedId)>=0) {
                            MyApplication.logMessage("AddressFragment:onGetAdrressFinsihed index is"+(addressIds.indexOf(lastSelectedId)));
                            index = addressIds.indexOf(lastSelectedId);
                        }
                        adapter.selectItemAt(index);
                        recyclerView.scrollToPosition(index);
                    }
                }


            }else{
                // A successful reply without a data object is handled like an unreachable server;
                // the retry button calls refetchAddresses.
                parentActivity.showRetryView(MyApplication.serverUnreachableMessage, MyApplication.retryMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refetchAddresses();
                    }
                });
            }
        }else {
            // optBoolean defaults to true, so only an explicit "token_valid": false sends the user
            // to the login flow; any other failure offers a retry.
            if(jsonObject.optBoolean("token_valid", true)) {
                parentActivity.showRetryView(MyApplication.serverUnreachableMessage, MyApplication.retryMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refetchAddresses();
                    }
                });
            }else{
                MyApplication.logMessage("RequestAddressOperation::onPostExecute(JSONObject) token isn't valid");
                parentActivity.showLoginBeforeActivity(parentActivity);
            }
        }

    }

    /**
     * Empties the adapter before the request so stale cards are not shown while loading. The
     * loader shown here is hidden again in onGetAddressFinished.
     */
    private void fetchAddresses(){
        adapter.setAddresses(new ArrayList<Address>());
        new RequestAddressRead(new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onGetAddressFinished(response);
            }
        }).execute();
        showPaymentLoader();
    }

    /**
     * Shared entry point for retry buttons, onActivityResult and onStart. It clears the activity's
     * loading overlay and the empty graphic before a new fetch.
     */
    private void refetchAddresses(){
        MyApplication.logMessage("AddressFragment::reFetchAddresses()");
        if(parentActivity!=null) parentActivity.hideLoadingOverlay();
        hideNoAddressGraphic();
        fetchAddresses();

    }

    /**
     * Before any view has been inflated the static field is null and this only logs.
     */
    public static void showNoAddressGraphic() {
        MyApplication.logMessage("AddressFragment::showNoAddressGraphic()");
        if(noAddressGraphic!=null){
            StandardAnimator.flyIn(noAddressGraphic, 3);
        }else{
            MyApplication.logMessage("AddressFragment::showNoAddressGraphic() noAddressGraphic is null");
        }
    }

    public static void hideNoAddressGraphic() {
        MyApplication.logMessage("AddressFragment::hideNoAddressGraphic()");
        if(noAddressGraphic!=null){
            // Hide the graphic
            StandardAnimator.flyOutIfShownGone(noAddressGraphic, 3);
        }else{
            MyApplication.logMessage("AddressFragment::hideNoAddressGraphic() noAddressGraphic is null");
        }
    }

    /**
     * Builds addressIds alongside the returned list and skips entries for which Address.fromJson
     * returns null, so both lists stay aligned. A null array or a non-object element throws inside
     * the try; the exception is printed and the entries parsed so far are returned. Example: if
     * element 2 of 4 is not an object, the result holds elements 0 and 1.
     */
    protected ArrayList<Address> parseAddresses(final JSONArray jsonArray) {
        MyApplication.logMessage("AddressFragment::getDataSetFromJSON() input = "+jsonArray);
        final ArrayList<Address> addresses = new ArrayList<>();

        try{
            int length = jsonArray.length();

            // Clears the list that onCreateView created and reuses it, so parsing depends on that
            // list already existing.
            if(addressIds!=null && addressIds.size()>0){
                addressIds.clear();
            }

            for(int i=0;i<length;i++){
                Address address = Address.fromJson(jsonArray.getJSONObject(i));
                if(address != null){
                    MyApplication.logMessage("AddressFragment::getDataSetFromJSON() address init at iteration #" + i);
                    addresses.add(address);
                    addressIds.add(address.id);
                }
                else MyApplication.logMessage("AddressFragment::getDataSetFromJSON() address init failed at iteration #" + i);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        MyApplication.logMessage("AddressFragment::getDataSetFromJSON() result = "+addresses);
        return addresses;
    }

    /**
     * State for users who are not verified. Inside AddressScreen it turns the add action off, and
     * in every host it hides the empty-list graphic and the add card. getClass().equals matches
     * AddressScreen exactly, not its subclasses.
     */
    public void showNoAddressYetGraphic(){
        if(parentActivity!=null && parentActivity.getClass().equals(AddressScreen.class)) {
            MyApplication.logMessage("AddressFragment::showNoAddressYetGraphic() disabling add address action in AddressScreen");
            ((AddressScreen) parentActivity).setAddEnabled(false);
        }
        noAddressYetLayout.setVisibility(View.VISIBLE);
        noAddressGraphic.setVisibility(View.GONE);
        addAddressCard.setVisibility(View.GONE);
    }

    public void showPaymentLoader() {
        if(paymentLoader!=null) FadeAnimator.fadeInIfHidden(paymentLoader);
    }

    public void hidePaymentLoader() {
        if(paymentLoader!=null) FadeAnimator.fadeOutIfShownGone(paymentLoader);
    }


    /**
     * Reverses showNoAddressYetGraphic. As in onCreateView, the add card stays hidden when the
     * host is AddressScreen and is shown in any other host.
     */
    public void hideNoAddressYetGraphic() {
        if(parentActivity!=null && parentActivity.getClass().equals(AddressScreen.class)) {
            MyApplication.logMessage("AddressFragment::hideNoAddressYetGraphic() disabling add address action in AddressScreen");
            ((AddressScreen) parentActivity).setAddEnabled(true);
        }
        noAddressYetLayout.setVisibility(View.GONE);

        Activity activity = getActivity();
        if(activity.getClass().equals(AddressScreen.class)){
            MyApplication.logMessage("AddressFragment::hideNoAddressYetGraphic() Hide add address button");
            addAddressCard.setVisibility(View.GONE);
        }else {
            addAddressCard.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing but log if the fields or the host activity are missing. Otherwise it restores
     * the activity's proceed button when the cart has items, then hides the fields.
     */
    public void hideNewAddressFields(){
        if(addFields==null){
            MyApplication.logMessage("AddressFragment::hideNewAddressFields() newAddressField is null");
        }else if(parentActivity == null) {
            MyApplication.logMessage("AddressFragment::hideNewAddressFields() parentActivity is null");
        }else{
            if(!Cart.isCartEmpty()){
                parentActivity.showProceedFab();
            }
            StandardAnimator.flyOutIfShownGone(addFields, 3);
        }

    }

    /**
     * Any request code and any result code trigger a full refetch.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        MyApplication.logMessage("address farg on result");
        refetchAddresses();
    }

    /**
     * With no arguments both flags keep their current values, which are false unless they were set
     * earlier.
     */
    protected void readArguments() {
        MyApplication.logMessage("AddressFragment::getDataFromBundle()");
        Bundle params = getArguments();

        if(params == null){
            MyApplication.logMessage("AddressFragment::getDataFromBundle() argument bundle is null. Aborting");
            return;
        }

        try{
            showRadioButtons = params.getBoolean("show_radio_button");
            hideDeleteButton = params.getBoolean("hide_delete_button");
            MyApplication.logMessage("AddressFragment::getDataFromBundle() showSelectionRadioButtons = "+showRadioButtons);
            MyApplication.logMessage("AddressFragment::getDataFromBundle() hideDeleteButton = "+hideDeleteButton);
        }catch (Exception e){
            MyApplication.logMessage("AddressFragment::getDataFromBundle() Trouble getting data");
            e.printStackTrace();
        }

    }

    /**
     * Needs addresses to be non-null. An empty list shows the no-address graphic and any other
     * list hides it.
     */
    public void updateView() {
        MyApplication.logMessage("AddressFragment::updateView() dataSet = "+addresses+" | dataSet length = "+addresses.size());

        if(addresses.size()<=0){
            showNoAddressGraphic();
        }
        else if(addresses.size()>0){
            hideNoAddressGraphic();
        }
    }

    /**
     * Returns whether the fields are still visible after the hide attempt. Example: when
     * parentActivity is null the hide is skipped, so true comes back.
     */
    public boolean hideNewAddressFieldsIfVisible(){
        if(addFields.getVisibility() == View.VISIBLE){
            hideNewAddressFields();
        }

        return (addFields.getVisibility() == View.VISIBLE);
    }

    /**
     * Opens AddEditAddressScreen through the host activity with the int extra "edit_address" set
     * to 0.
     */
    public void openEditAddress(){
        MyApplication.logMessage("in open edit frag");
        Intent i = new Intent(getActivity(), AddEditAddressScreen.class);
        i.putExtra("edit_address",0);
        getActivity().startActivity(i);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Null before onCreateView has created the adapter; after that, whatever the adapter reports
     * as selected.
     */
    public Address getSelectedAddress(){
        return adapter!=null?adapter.getSelectedItem():null;
    }

    public ArrayList<Address> getAddresses(){
        return addresses;
    }

    /**
     * Order matters: readArguments must run before the adapter flags are applied, and addressIds
     * must exist before any fetch parses into it. All setup sits in one try, so an exception such
     * as a missing view is printed and the method returns the inflated view, or null if inflation
     * failed, with the later fields left unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The host must be a DrawerActivity, or this cast throws.
        parentActivity = (DrawerActivity)getActivity();
        MyApplication.logMessage("AddressFragment::PlaceHolderFragment::onCreateView() called");

        readArguments();
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_address_selection, container, false);
            MyApplication.logMessage("AddressFragment::PlaceHolderFragment::onCreateView() post inflate");
            prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // An empty string when nothing was stored yet; the selection fallback ignores an empty
            // id.
            lastSelectedId = prefs.getString("last_selected_address_id","");
            addressIds = new ArrayList<>();
            paymentLoader = rootView.findViewById(R.id.address_fl_payment_method_loader);
            addFields = (AddressFields) rootView.findViewById(R.id.address_af_add_fields);
            addressField = (CustomEditText) addFields.findViewById(R.id.address_field_address);
            nicknameField = (CustomEditText) addFields.findViewById(R.id.address_field_nickname);
            localityInput = (LocalityTypeIn) addFields.findViewById(R.id.address_field_locality);
            submitButton = (Button) addFields.findViewById(R.id.address_field_submit);
            closeEditButton = (Button) addFields.findViewById(R.id.address_rob_close_edit);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.address_rc_card_container);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            noAddressGraphic = (LinearLayout) rootView.findViewById(R.id.address_ll_no_address);
            noAddressYetLayout = (LinearLayout) rootView.findViewById(R.id.address_ll_no_address_yet);

            adapter = new AddressAdapter(this);
            RedButton buybtn = (RedButton) rootView.findViewById(R.id.begin_btn);
            // The begin button empties the cart and starts HomeSlidingTab with
            // FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an existing instance in
            // the task.
            buybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.logWithLevel("inclick", 1);

                    Cart.clearCart();
                    Intent i = new Intent(getActivity(), HomeSlidingTab.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(i);

                }
            });
            // Radio buttons show only when the "show_radio_button" argument was true. A true
            // "hide_delete_button" switches the adapter into checkable mode.
            if(!showRadioButtons) adapter.hideRadioButtons();
            if(hideDeleteButton) adapter.enableCheckable();

            // Runs when the adapter reports a selection: it collapses the add fields, then
            // notifies onAddressReady if a listener is set.
            adapter.setSelectionListener(new Runnable() {
                @Override
                public void run() {
                    hideNewAddressFields();
                    if(onAddressReady!=null){
                        onAddressReady.run();
                    }
                }
            });

            itemAnimator = new android.support.v7.widget.DefaultItemAnimator();
            addAddressButton = (Button) rootView.findViewById(R.id.add_address_button);
            addAddressCard = (CardView) rootView.findViewById(R.id.add_address_button_card);
            try {
                Activity activity = getActivity();
                MyApplication.logMessage("AddressFragment::onCreateView() This fragment belongs to " + activity.getClass().getName());

                if (activity.getClass().equals(AddressScreen.class)){
                    MyApplication.logMessage("AddressFragment::onCreateView() Hide add address button");
                    addAddressCard.setVisibility(View.GONE);
                }else {
                    MyApplication.logMessage("AddressFragment::onCreateView() Do not hide add address button");
                }

            }catch (Exception e){
                MyApplication.logMessage("AddressFragment::onCreateView() error getting Activity class info");
                e.printStackTrace();
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(itemAnimator);

            addAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        openEditAddress();
                        trackGaLabel(R.string.ga_action_address_add_button);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            closeEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackGaLabel(R.string.ga_action_address_cancel_add);
                    hideNewAddressFields();
                }
            });

            // Verified users load their addresses. Others get the no-address-yet state and no
            // request is sent.
            if(UserSession.isUserVerified()){
                fetchAddresses();
                hideNoAddressYetGraphic();
            }else{
                showNoAddressYetGraphic();
            }

            // Created at the end of setup; onStop writes the last selected id through it.
            prefsEditor = prefs.edit();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Runs each time the fragment starts, so on first show a verified user's addresses are fetched
     * both here and in onCreateView.
     */
    @Override
    public void onStart(){
        super.onStart();
        MyApplication.logMessage("AddressFragment::onStart()");
        if(UserSession.isUserVerified()) refetchAddresses();
    }

    /**
     * Saves lastSelectedId as a string on every stop; commit writes synchronously. The no-address
     * graphic is then hidden so it is not left showing.
     */
    @Override
    public void onStop() {
        super.onStop();
        MyApplication.logMessage("AddressFragment::onDestroy() storing last selected address = "+lastSelectedId);
        prefsEditor.putString("last_selected_address_id",""+lastSelectedId);
        prefsEditor.commit();
        hideNoAddressGraphic();
    }

}
