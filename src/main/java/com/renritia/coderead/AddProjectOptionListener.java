/*
 * Handles a tap on one row of the add-project dialog, picked by the index fixed at construction.
 * Every branch dismisses the dialog first. The first three branches launch the GitHub, local file
 * or ZIP screen. The favorites branch checks the cached "vip" value and then opens either the
 * collection viewer or a VIP prompt.
 */
package com.renritia.coderead;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.renritia.coderead.ui.codeview.ViewActivity;
import com.renritia.coderead.ui.file.FileActivity;
import com.renritia.coderead.ui.github.GitHubActivity;
import com.renritia.coderead.utils.SpUtils;

import dialog.AlertDialogHelper;

public final class AddProjectOptionListener implements View.OnClickListener {
    /**
     * 0 opens GitHub, 1 opens local files and 2 opens ZIP. Index 3, and any other value, takes the
     * default favorites branch.
     */
    public final int optionIndex;
    public final AddProjectClickListener owner;
    public final AlertDialog dialog;

    public AddProjectOptionListener(AddProjectClickListener owner, AlertDialog dialog, int optionIndex) {
        this.optionIndex = optionIndex;
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        switch (this.optionIndex) {
            case 0: {
                this.dialog.dismiss();
                NavSetupThread thread = this.owner.owner;
                Intent intent = new Intent(thread.activity.activity, GitHubActivity.class);
                thread.activity.activity.startActivity(intent);
                return;
            }
            case 1: {
                this.dialog.dismiss();
                NavSetupThread thread = this.owner.owner;
                Intent intent = new Intent(thread.activity.activity, FileActivity.class);
                thread.activity.activity.startActivity(intent);
                return;
            }
            case 2: {
                this.dialog.dismiss();
                NavSetupThread thread = this.owner.owner;
                Intent intent = new Intent(thread.activity.activity, ZipActivity.class);
                thread.activity.activity.startActivity(intent);
                return;
            }
            default: {
                this.dialog.dismiss();
                NavSetupThread thread = this.owner.owner;
                // A missing "vip" key reads as "00", so a device that never stored a VIP value
                // counts as non-VIP. Any other stored string passes, such as the expiry time that
                // DeviceLoginCallback writes.
                boolean notVip = SpUtils.getInstance(thread.activity.activity).getString("vip", "00").equals("00");
                MainActivity mainActivity = thread.activity;
                if (notVip) {
                    // 收藏夹仅VIP可用
                    AlertDialogHelper.builder(mainActivity.activity).setTitle("\ud83d\udc8e VIP\u529f\u80fd")
                            .setMessage("\u6536\u85cf\u5939\u662fVIP\u4e13\u5c5e\u529f\u80fd\n\n\u5f00\u901aVIP\u540e\u53ef\u4ee5\u6536\u85cf\u5e38\u7528\u4ee3\u7801\u6587\u4ef6\uff0c\u65b9\u4fbf\u5feb\u901f\u8bbf\u95ee")
                            .setIcon(R.mipmap.coderead).setPositiveButton("\u5f00\u901aVIP", new SwitchDialogClickListener(2, this.owner))
                            .setNegativeButton("\u53d6\u6d88", null).show();
                } else {
                    // VIP users reach the viewer with the path from MainActivity.collection under
                    // "road" and the fixed name "collection" under "fullname", the two extras
                    // ViewActivity reads here.
                    Intent intent = new Intent(mainActivity.activity, ViewActivity.class);
                    intent.putExtra("road", MainActivity.collection);
                    intent.putExtra("fullname", "collection");
                    mainActivity.activity.startActivity(intent);
                }
                // Every case returns, so nothing runs after the switch.
                return;
            }
        }
    }
}
