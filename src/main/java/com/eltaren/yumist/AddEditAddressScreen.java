/*
 * Hosts the address add/edit form: it reads the "edit_address" int extra (0 when absent), passes
 * it to a new AddEditAddressFragment as a string argument, and adds that fragment to the content
 * frame only on first creation.
 */
package com.eltaren.yumist;

import android.content.Intent;
import android.os.Bundle;

public class AddEditAddressScreen extends DrawerActivity {

    public AddEditAddressFragment addressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.logMessage("in add edit Screen");
        setContentView(R.layout.activity_add_edit_address_screen);

        Intent intent = getIntent();
        int position = intent.getIntExtra("edit_address",0);

        Bundle bundle = new Bundle();
        // The fragment receives the position as text, so an extra of 3 arrives as "3".
        bundle.putString("edit_address",position+"");

        addressFragment = new AddEditAddressFragment();
        addressFragment.setArguments(bundle);

        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, addressFragment)
                    .commit();

        }
    }
}
