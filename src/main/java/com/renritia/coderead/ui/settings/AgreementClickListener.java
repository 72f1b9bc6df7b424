/*
 * Routes clicks from the agreement screen's views to one of four static handlers on
 * AgreementActivity, chosen by the index fixed at construction, so one listener class serves every
 * button.
 */
package com.renritia.coderead.ui.settings;

import android.view.View;

public final class AgreementClickListener implements View.OnClickListener {
    public final int index;
    public final AgreementActivity activity;

    public AgreementClickListener(AgreementActivity activity, int i) {
        this.index = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Index 0 goes to the privacy policy handler, 1 to the user agreement handler and 2 to the
        // agree handler. Any other value, including a negative one, falls through to the disagree
        // handler.
        int i = this.index;
        if (i == 0) {
            AgreementActivity.onPrivacyPolicyClick(this.activity, view);
        } else if (i == 1) {
            AgreementActivity.onUserAgreementClick(this.activity, view);
        } else if (i == 2) {
            AgreementActivity.onAgreeClick(this.activity, view);
        } else {
            AgreementActivity.onDisagreeButtonClick(this.activity, view);
        }
    }
}
