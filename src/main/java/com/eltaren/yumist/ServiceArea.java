/*
 * Hosts a ServiceAreaFragment in the drawer's content frame and adds it only on first creation,
 * since a restored instance gets its fragment back from the system.
 */
package com.eltaren.yumist;

import android.os.Bundle;

public class ServiceArea extends DrawerActivity {

    private boolean selected = false;

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MyApplication.logMessage("ServiceArea::onCreate()");
            getFragmentManager().beginTransaction().add(R.id.content_frame, new ServiceAreaFragment()).commit();
        }
    }
}
