/*
 * Hosts the address list fragment and an add action in the action bar. The fragment is kept in a
 * static field, set during creation to either a new instance or the one restored by the fragment
 * manager. Both the back key and the add item use it; the add item opens the edit fields and hides
 * the no-address graphic.
 */
package com.eltaren.yumist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.eltaren.utilities.MenuTinter;

public class AddressScreen extends DrawerActivity {
    /**
     * Static, so it holds the fragment of the most recently created AddressScreen.
     */
    public static AddressFragment addressListFragment;
    /**
     * Read only when the options menu is created, so setAddEnabled takes effect on the add item
     * the next time the menu is built.
     */
    private boolean addEnabled = true;
    MenuItem addMenuItem;
    public void setAddEnabled(boolean addEnabled) {
        this.addEnabled = addEnabled;
    }

    public boolean isAddEnabled() {
        return addEnabled;
    }

    @Override
    public void onBackPressed() {
        // Back first lets the fragment close any open new-address fields; the screen goes back
        // only when there is nothing to hide or no fragment exists.
        if(addressListFragment == null || !addressListFragment.hideNewAddressFieldsIfVisible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            overlay = new OverlayHelper(this);
            // A recreated screen takes back the fragment Android restored; a new one is added only
            // on first creation.
            addressListFragment = savedInstanceState == null ? new AddressFragment()
                    : (AddressFragment) getFragmentManager().findFragmentById(R.id.content_frame);
            if (savedInstanceState == null) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, addressListFragment)
                        .commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are inflated before super runs, then the add item is looked up to apply the
        // enabled flag and the tint.
        getMenuInflater().inflate(R.menu.address_screen, menu);
        super.onCreateOptionsMenu(menu);
        addMenuItem = menu.findItem(R.id.action_add_address);
        addMenuItem.setEnabled(isAddEnabled());
        MenuTinter.tintMenu(this, menu, R.color.signature_colour);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_add_address) {
            MyApplication.logMessage("Add button clicked");
            addressListFragment.openEditAddress();
            AddressFragment.hideNoAddressGraphic();
            addressListFragment.trackGaLabel(R.string.ga_action_address_add_actionbar);
        }
        return super.onOptionsItemSelected(item);
    }
}
