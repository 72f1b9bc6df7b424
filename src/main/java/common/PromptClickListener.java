package common;

import android.content.DialogInterface;

import com.renritia.coderead.widget.WebViewActivity;

/**
 * "不再提示" button of the WebViewActivity hint: action 0 stores "ts" = false so the hint is not
 * shown again.
 */
public final class PromptClickListener implements DialogInterface.OnClickListener {
    public final int actionType;
    public final WebViewActivity activity;

    public PromptClickListener(int actionType, WebViewActivity activity) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other actionType values store nothing. The button still closes the dialog.
        if (actionType == 0) {
            // commit() writes at once, so the next check of "ts" already sees false.
            activity.prefs.edit().putBoolean("ts", false).commit();
        }
    }
}
