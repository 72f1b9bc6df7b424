/*
 * Runs one of three queued actions chosen by mode. Modes 0 and 1 forward a BaseResponse or a
 * String message to static ApiCallback dispatchers. Any other mode treats the target as a
 * CodeView: it refocuses the view, runs a script that restores the page's vertical scroll, then
 * schedules a follow-up DispatchRunnable.
 */
package com.renritia.coderead.network;

import com.renritia.coderead.network.model.BaseResponse;
import com.renritia.coderead.ui.file.DispatchRunnable;

import thereisnospon.codeview.CodeView;

public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    public TaskRunnable(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object payload = this.payload;
        Object target = this.target;
        switch (mode) {
            case 0:
                ApiCallback.dispatchResponse((ApiCallback) target, (BaseResponse) payload);
                return;
            case 1:
                ApiCallback.dispatchMessage(((String) payload), (ApiCallback) target);
                return;
            default:
                // The payload string is pasted into the script unquoted, so it must be a plain
                // number; for example "480" produces window.scrollTo(0, 480).
                CodeView view = (CodeView) target;
                view.requestFocus();
                view.requestFocusFromTouch();
                // payload holds the scroll position to restore
                view.loadUrl("javascript:(function(){var code = document.querySelector('code');if(code){  code.focus();  /* 不设置光标位置,避免自动滚动 */  /* 恢复之前的滚动位置 */  window.scrollTo(0, " + ((String) payload) + ");}})()");
                // The follow-up with mode 2 is posted on the view 100 ms later, so it runs after
                // the focus and scroll script has been handed to the page.
                view.postDelayed(new DispatchRunnable(view, 2), 100L);
        }
    }
}
