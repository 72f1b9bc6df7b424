/*
 * Forwards a dialog button press either to the settings screen's privacy-policy acceptance or to
 * the agreement screen's disagree handler, passing the dialog and the button on only in the second
 * case.
 */
package com.renritia.coderead.ui.settings;

import android.content.DialogInterface;

/**
 * Shared dialog button listener: index 0 routes to SettingsFragment, any other value to
 * AgreementActivity.
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final Object target;

    public SettingsDialogClickListener(int i, Object obj) {
        this.index = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The target is cast to the class the index selects, so pairing an index with the other
        // class's instance throws ClassCastException at click time.
        if (this.index != 0) {
            AgreementActivity.onDisagreeDialogConfirm((AgreementActivity) this.target, dialogInterface, i);
        } else {
            ((SettingsFragment) this.target).acceptPrivacyPolicy();
        }
    }
}
