/*
 * Implements OnCurrentImgChangedListener with an empty callback, for places that need a listener
 * but no reaction.
 */
package com.renritia.coderead;

import android.view.View;

import common.OnCurrentImgChangedListener;

public final class NoOpImgChangedListener implements OnCurrentImgChangedListener {
    public NoOpImgChangedListener() {
    }

    @Override
    public void onCurrentImgChanged(int i, View view) {
    }
}
