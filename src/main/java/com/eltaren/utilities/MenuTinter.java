package com.eltaren.utilities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

public class MenuTinter {

    /**
     * Tints the icon of every item in the menu with the given colour resource. Items without an
     * icon are left as they are. The icons are mutated first so the shared drawables elsewhere
     * keep their colour.
     */
    public static void tintMenu(Context context, Menu menu, int colorRes) {
        int color = context.getResources().getColor(colorRes);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                item.setIcon(icon);
            }
        }
    }
}
