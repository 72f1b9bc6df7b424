/*
 * Wraps one deferred ApiCallback dispatch as a Runnable, so it can be posted to another thread or
 * handler. The constructor captures a callback, a payload, a tag and a mode, and run passes them
 * to a static ApiCallback method chosen by mode.
 */
package com.renritia.coderead.network;

import com.renritia.coderead.network.model.BaseResponse;

import retrofit2.Response;

public final class CallbackRunnable implements Runnable {
    public final int mode;
    public final ApiCallback callback;
    public final Object payload;
    public final String tag;

    public CallbackRunnable(ApiCallback callback, Object payload, String tag, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.payload = payload;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // Mode 0 expects the payload to be a BaseResponse, and any other mode expects a retrofit
        // Response; a payload of the wrong type makes the cast throw ClassCastException when run
        // executes.
        switch (mode) {
            case 0:
                BaseResponse res = (BaseResponse) this.payload;
                ApiCallback.dispatchResponseMessage(this.callback, res, this.tag);
                return;
            default:
                Response response = (Response) this.payload;
                ApiCallback.dispatchHttpResponse(this.callback, response, this.tag);
                return;
        }
    }
}
