/*
 * Marks the handbook tab as selected, passing its own icon and label first and the other three
 * pairs after. It then replaces the content container R.id.sy with a new HandBookFragment, using
 * the fragmentManager that NavSetupThread.run assigns.
 */
package com.renritia.coderead;

import android.app.FragmentTransaction;
import android.view.View;

import com.renritia.coderead.ui.handbook.HandBookFragment;

public final class HandBookNavClickListener implements View.OnClickListener {
    public final NavSetupThread owner;

    public HandBookNavClickListener(NavSetupThread owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.activity.updateNavSelection(owner.handBookIcon, owner.activity.handbookNavText, owner.homeIcon, owner.homeText,
                owner.codeIcon, owner.activity.codeNavText,
                owner.settingsIcon, owner.activity.settingNavText);

        FragmentTransaction ft = owner.activity.fragmentManager.beginTransaction();
        ft.replace(R.id.sy, new HandBookFragment());
        ft.commit();
    }
}
