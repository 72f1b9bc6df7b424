/*
 * Opens the add-project chooser. Each click inflates a fresh dialog layout and wires its four
 * option rows to AddProjectOptionListener with indexes 0 to 3. The same dialog is passed to every
 * row so whichever option is tapped can dismiss it.
 */
package com.renritia.coderead;

import android.app.AlertDialog;
import android.view.View;

public final class AddProjectClickListener implements View.OnClickListener {
    public final NavSetupThread owner;

    public AddProjectClickListener(NavSetupThread owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        // A new dialog is built on every click, so nothing carries over from an earlier opening.
        AlertDialog dialog = new AlertDialog.Builder(owner.activity.activity).create();
        View dialogView = owner.activity.activity.getLayoutInflater().inflate(R.layout.dialog_add_project, null);

        // 选项1：从GitHub获取项目
        dialogView.findViewById(R.id.option_github).setOnClickListener(new AddProjectOptionListener(this, dialog, 0));

        // 选项2：从本地获取项目
        dialogView.findViewById(R.id.option_local_file).setOnClickListener(new AddProjectOptionListener(this, dialog, 1));

        // 选项3：从ZIP压缩文件中获取项目
        dialogView.findViewById(R.id.option_zip).setOnClickListener(new AddProjectOptionListener(this, dialog, 2));

        // 选项4：我的收藏夹
        dialogView.findViewById(R.id.option_favorites).setOnClickListener(new AddProjectOptionListener(this, dialog, 3));

        dialog.setView(dialogView);
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }
}
