/*
 * Each setter forwards to the wrapped AlertDialog.Builder and returns this, so calls chain. build
 * creates the dialog without displaying it, and show creates and displays it.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框构建工具：builder(context) 后链式设置，最后 show() 或 build()
 */
public class AlertDialogHelper {
    /**
     * Holds every setting. Each call to build or show creates a new dialog from the same builder,
     * so one helper can produce several dialogs.
     */
    private final AlertDialog.Builder builder;

    private AlertDialogHelper(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static AlertDialogHelper builder(Context context) {
        return new AlertDialogHelper(context);
    }

    public AlertDialogHelper setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogHelper setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogHelper setIcon(int iconId) {
        builder.setIcon(iconId);
        return this;
    }

    /**
     * A null listener still shows the button, and pressing any of these buttons closes the dialog
     * after its listener runs.
     */
    public AlertDialogHelper setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public AlertDialogHelper setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialogHelper setCustomView(View view) {
        builder.setView(view);
        return this;
    }

    public AlertDialogHelper setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }

    /**
     * Returns the dialog that is already showing, so the caller can keep it and dismiss it later.
     */
    public AlertDialog show() {
        return builder.show();
    }
}
