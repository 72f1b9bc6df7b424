/*
 * Marks the home tab as selected, passing its own icon and label first and the other three pairs
 * after. It then replaces the content container R.id.sy with a new HomeFragment, using the
 * fragmentManager that NavSetupThread.run assigns.
 */
package com.renritia.coderead;

import android.app.FragmentTransaction;
import android.view.View;

import com.renritia.coderead.ui.home.HomeFragment;

public final class HomeNavClickListener implements View.OnClickListener {
    public final NavSetupThread owner;

    public HomeNavClickListener(NavSetupThread owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.activity.updateNavSelection(owner.homeIcon, owner.homeText, owner.codeIcon, owner.activity.codeNavText,
                owner.handBookIcon, owner.activity.handbookNavText,
                owner.settingsIcon, owner.activity.settingNavText);

        FragmentTransaction ft = owner.activity.fragmentManager.beginTransaction();
        ft.replace(R.id.sy, new HomeFragment());
        ft.commit();
    }
}
