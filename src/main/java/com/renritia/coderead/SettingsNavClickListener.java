/*
 * Marks the settings tab as selected, passing its own icon and label first and the other three
 * pairs after. It then replaces the content container R.id.sy with a new SettingsFragment, using
 * the fragmentManager that NavSetupThread.run assigns.
 */
package com.renritia.coderead;

import android.app.FragmentTransaction;
import android.view.View;

import com.renritia.coderead.ui.settings.SettingsFragment;

public final class SettingsNavClickListener implements View.OnClickListener {
    public final NavSetupThread owner;

    public SettingsNavClickListener(NavSetupThread owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.activity.updateNavSelection(owner.settingsIcon, owner.activity.settingNavText, owner.homeIcon, owner.homeText,
                owner.codeIcon, owner.activity.codeNavText,
                owner.handBookIcon, owner.activity.handbookNavText);

        FragmentTransaction ft = owner.activity.fragmentManager.beginTransaction();
        ft.replace(R.id.sy, new SettingsFragment());
        ft.commit();
    }
}
