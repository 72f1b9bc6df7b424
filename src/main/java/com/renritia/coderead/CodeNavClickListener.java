/*
 * Shows a new CodeFragment in the content container after marking the code tab as selected and
 * asking for storage permission.
 */
package com.renritia.coderead;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.renritia.coderead.ui.code.CodeFragment;

public final class CodeNavClickListener implements View.OnClickListener {
    public final NavSetupThread owner;

    public CodeNavClickListener(NavSetupThread owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        // The code tab's own icon and label go first and the other three tab pairs follow, the
        // same pattern the other nav listeners use.
        owner.activity.updateNavSelection(owner.codeIcon, owner.activity.codeNavText, owner.homeIcon, owner.homeText,
                owner.handBookIcon, owner.activity.handbookNavText,
                owner.settingsIcon, owner.activity.settingNavText);

        owner.activity.verifyStoragePermissions(owner.activity.activity);

        FragmentTransaction ft = owner.activity.fragmentManager.beginTransaction();
        Fragment codeFragment = new CodeFragment();

        // When activity.first equals 1 the fragment gets no arguments. Otherwise activity.data is
        // handed over under the key "data".
        if (owner.activity.first != 1) {
            Bundle bundle = new Bundle();
            bundle.putString("data", owner.activity.data);
            codeFragment.setArguments(bundle);
        }

        ft.replace(R.id.sy, codeFragment);
        ft.commit();
    }
}
