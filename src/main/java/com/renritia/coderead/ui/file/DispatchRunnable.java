/*
 * Runs one of three UI actions on its target, chosen by kind. Kind 0 passes the target to
 * FileActivity.requestPermissionFromRationale, kind 1 passes it to
 * GitHubActivity.requestStorageNow, and any other kind treats it as a CodeView and asks the input
 * method manager to show the soft keyboard for it.
 */
package com.renritia.coderead.ui.file;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renritia.coderead.ui.github.GitHubActivity;

import thereisnospon.codeview.CodeView;

public final class DispatchRunnable implements Runnable {
  public final int kind;
  public final KeyEvent.Callback target;

  public DispatchRunnable(KeyEvent.Callback callback, int kind) {
    this.kind = kind;
    this.target = callback;
  }

  @Override
  public final void run() {
    KeyEvent.Callback callback = this.target;
    switch (kind) {
      default:
        // Each branch casts the target, so a kind that doesn't match the target's type throws
        // ClassCastException.
        View view = (CodeView) callback;
        InputMethodManager inputMethodManager =
            (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
          inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
          return;
        }
        return;
      case 1:
        GitHubActivity.requestStorageNow((Activity) callback);
        return;
      case 0:
        FileActivity.requestPermissionFromRationale((FileActivity) callback);
        return;
    }
  }
}
