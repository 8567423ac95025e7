/*
 * Lists the tab and menu entries, each pairing a string resource for its title with an optional
 * drawable resource for its icon, both resolved through a Context the caller supplies.
 */
package com.obreno.apps.pregnancy;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.parkwayhealth.Maternity.R;

public enum TabBarItem {
    BABY(R.string.tabbar_baby, R.drawable.tabbar_mybaby),
    DOCTOR_SAYS(R.string.tabbar_midwife, R.drawable.tabbar_doctorsays),
    ORGANIZER(R.string.tabbar_organizer, R.drawable.tabbar_organizer),
    TOOLS(R.string.tabbar_tools, R.drawable.tabbar_tools),
    MORE(R.string.tabbar_more, null),
    SETTINGS(R.string.settings_index_nav_title, null),
    RESET(R.string.more_reset_nav_title, null),
    HOSPITAL_SERVICES(R.string.hospital_plus_row_title, R.drawable.tabbar_hospitalservices),
    BUY(R.string.upgrade_callout_button_title, R.drawable.ic_action_upgrade_drawer);

    private int labelRes;
    /**
     * Boxed so it can be null: MORE, SETTINGS and RESET have no icon.
     */
    private Integer iconRes;

    TabBarItem(int labelRes, Integer iconRes)
    {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    public Drawable getDrawable(Context context) {
        // Entries with a null icon give null rather than a drawable, so callers must handle a
        // missing icon.
        if (iconRes != null ) {
            return context.getResources().getDrawable(iconRes);
        } else {
            return null;
        }
    }

    public String getTitle(Context context) {
        return context.getResources().getString(labelRes);
    }
}
