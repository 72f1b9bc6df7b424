/*
 * Forwards a dialog button click, with its dialog and button index, to a FileActivity handler
 * picked by dialogKind. Kind 0 goes to openSettingsFromDialog, and every other kind goes to
 * exitOnPermissionDenied.
 */
package com.renritia.coderead.ui.file;

import android.content.DialogInterface;

public final class FileDialogClickListener implements DialogInterface.OnClickListener {
  public final FileActivity activity;
  public final int dialogKind;

  public FileDialogClickListener(FileActivity activity, int dialogKind) {
    this.dialogKind = dialogKind;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    switch (this.dialogKind) {
      default:
        FileActivity.exitOnPermissionDenied(this.activity, dialogInterface, which);
        return;

      case 0:
        FileActivity.openSettingsFromDialog(this.activity, dialogInterface, which);
        return;
    }
  }
}
