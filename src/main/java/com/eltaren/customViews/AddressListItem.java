/*
 * Renders one saved address as a card showing its nickname and address text, with edit,
 * cancel-edit and delete controls. An adapter binds an address and its list position, and a tap on
 * the card reports that position back through selectItemAt. Color and elevation encode two flags,
 * applied together by setSelected: whether selection indicators are shown and whether this address
 * is selected. Delete asks for confirmation before deleting the bound address.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltaren.adapters.AddressAdapter;
import com.eltaren.animation.BubbleAnimator;
import com.eltaren.models.Address;
import com.eltaren.models.Locality;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class AddressListItem extends CardView implements View.OnClickListener {

    private CustomTextView nicknameView, addressView;
    private View selectedIndicator;
    public ImageView iconView;
    public ImageButton editButton, deleteButton;
    private LinearLayout mainLayout;
    private Button cancelEditButton;
    private Button submitButton;

    private Locality selectedLocality;

    private AddressFields addressFields;

    // aesthetic purpose
    private Resources resources;
    /**
     * Read once in initViews, so setSelected switches among stored values without reading
     * resources again.
     */
    private int  colorBackground, colorNeutral, colorSelected;
    private float elevationGentle, elevationFlat, elevationFloat;
    private float marginHorizontal;
    private float marginVertical;

    public FrameLayout rootView;

    // application logic
    private boolean radioShown = false;
    /**
     * Stored selection, reapplied by refreshSelection; setIsAddressSelected changes it without
     * redrawing.
     */
    private boolean addressSelected = false;

    private Address address;

    // This field is meant to be accessed statically. Use it with care.
    public static boolean sSelectionMode = false;
    /**
     * List position sent to the adapter on click; 0 until bindAddress sets it.
     */
    public int position;
    public AddressAdapter listener;
    YumistConfirmDialog deleteDialog;

    public AddressListItem(Context context) {
        super(context);
        initViews(context);
    }

    public AddressListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * address must not be null, since its name and address are read at once.
     */
    public AddressListItem(Context context, Address address) {
        super(context);
        initViews(context);
        this.address = address;
        setNickname(this.address.name);
        setAddress(this.address.address);
    }

    public AddressListItem(Context context, Address address, AddressAdapter listener) {
        super(context);
        initViews(context);
        this.address = address;
        setNickname(this.address.name);
        setAddress(this.address.address);
        this.listener = listener;
    }

    private void initViews(Context context) {
        rootView = (FrameLayout) inflate(context, R.layout.layout_address_list_item, this);
        nicknameView = (CustomTextView) rootView.findViewById(R.id.address_ctv_nickname);
        addressView = (CustomTextView) rootView.findViewById(R.id.address_ctv_address);
        selectedIndicator = rootView.findViewById(R.id.address_v_selected);
        iconView = (ImageView) rootView.findViewById(R.id.address_icon);
        addressFields = (AddressFields) rootView.findViewById(R.id.address_fields);
        submitButton = (Button) rootView.findViewById(R.id.address_field_submit);
        editButton = (ImageButton) rootView.findViewById(R.id.address_rob_open_edit);
        cancelEditButton = (Button) rootView.findViewById(R.id.address_rob_close_edit);
        deleteButton = (ImageButton) rootView.findViewById(R.id.address_rob_open_delete);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.address_ll_main);

        resources = getResources();

        colorBackground = resources.getColor(R.color.card_light_background);
        colorSelected = resources.getColor(R.color.card_light_background_selected);
        colorNeutral = resources.getColor(R.color.card_light_background_neutral);
        // Elevations come from dimension resources; elevationFlat is 0, so an unselected card
        // casts no shadow.
        elevationGentle = resources.getDimension(R.dimen.global_z_gentle_float);
        elevationFlat = 0;
        elevationFloat = resources.getDimension(R.dimen.global_z_float);
        marginHorizontal = resources.getDimension(R.dimen.global_card_margin_horizontal);
        marginVertical = resources.getDimension(R.dimen.global_card_margin_vertical);



        //adding listeners
        deleteDialog = new YumistConfirmDialog(context, "Delete Address", "Are you sure you want to delete this address?");
        deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Yes deletes only when an address is bound; on a card without one it does nothing.
        deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (address != null) {
                    address.delete();
                }
            }
        });

        // The look before any setSelected call is the colorSelected background at gentle
        // elevation.
        setCardBackgroundColor(colorSelected);
        setCardElevation(elevationGentle);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.show();
            }
        });
        // Edit and cancel only record an analytics event, and they need a bound address because
        // trackAction reads its name.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction(R.string.ga_action_address_open_edit);
            }
        });
        cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction(R.string.ga_action_address_cancel_edit);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Float dimensions are truncated to whole pixels, e.g. 12.5 becomes 12.
        params.setMargins((int)marginHorizontal, (int)marginVertical, (int)marginHorizontal, (int)marginVertical);
        setLayoutParams(params);
        setOnClickListener(this);
    }

    /**
     * Reruns setSelected with the stored flag, so a change to radioShown is redrawn without
     * changing the selection.
     */
    public void refreshSelection() {
        setSelected(addressSelected);
    }

    protected void trackAction(int action) {
        // The action string takes the address name as a format argument, so an address must be
        // bound before any tracked action, or reading its name throws NullPointerException.
        MyApplication.sendEventHit(resolveString(R.string.ga_label_address_fragment),
                getResources().getString(action, address.name),
                resolveString(R.string.ga_label_address_fragment));
    }

    public void setListener(AddressAdapter listener) {
        this.listener = listener;
    }

    /**
     * Rebinding for reuse replaces the address, its texts and position but keeps the stored
     * selection flag.
     */
    public void bindAddress(Address address, int position) {
        this.address = address;
        setNickname(address.name);
        setAddress(this.address.address);
        this.position = position;
    }

    /**
     * hidden is unboxed, so it must not be null.
     */
    public void setDeleteHidden(Boolean hidden) {
        if (hidden) {
            deleteButton.setVisibility(GONE);
        } else {
            deleteButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Null when the id cannot be resolved; that null is passed on as the analytics label.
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
     * Returning true even when no child handled the event keeps the whole gesture, from down to
     * up, delivered to this card.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // the base handling raises the click, on the card or on the child button tapped; the
        // touch is always consumed
        if (ev.getAction() == MotionEvent.ACTION_UP){
            MyApplication.logMessage("AddressListItem::dispatchTouchEvent() Action_UP");
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Without a listener a tap does nothing, not even tracking, and the card never changes its
        // own selection here.
        if (listener != null) {
            listener.selectItemAt(this.position);
            trackAction(R.string.ga_action_address_select_address);
        }
    }

    public void setAddress(String newAddress) {
        if (addressView != null) {
            addressView.setText(newAddress);
        }
    }

    public void setIsAddressSelected(boolean isSelected) {
        this.addressSelected = isSelected;
    }

    public void setNickname(String nickname) {
        if (nicknameView != null) {
            nicknameView.setText(nickname);
        }
    }

    /**
     * Shows or hides the indicator, then redraws, because the color rules in setSelected depend on
     * radioShown.
     */
    public void setRadioButtonShown(boolean shown) {
        radioShown = shown;
        if (shown) {
            selectedIndicator.setVisibility(VISIBLE);
        } else {
            selectedIndicator.setVisibility(GONE);
        }
        refreshSelection();
    }

    public void setSelectedLocality(Locality selectedLocality) {
        this.selectedLocality = selectedLocality;
    }

    /**
     * Three looks: shown and selected gives colorBackground, gentle elevation and a bubble
     * animation; shown and unselected gives colorSelected, flat; hidden gives colorNeutral, flat,
     * whatever the flag. The indicator's selected state and the stored flag follow selected in
     * every case.
     */
    @Override
    public void setSelected(boolean selected) {
        MyApplication.logMessage("AddressListItem::setSelected( "+selected+")");

            if (radioShown) {
                if (selected) {
                    setCardBackgroundColor(colorBackground);
                    setCardElevation(elevationGentle);
                    BubbleAnimator.bubbleGently(this);
                } else {
                    setCardBackgroundColor(colorSelected);
                    setCardElevation(elevationFlat);
                }
            } else {
                setCardBackgroundColor(colorNeutral);
                setCardElevation(elevationFlat);
            }
            selectedIndicator.setSelected(selected);
        setIsAddressSelected(selected);
    }
}
