/*
 * Stand-in for the Alipay payment SDK's H5 pay screen (com.alipay.sdk.app.H5PayActivity), which
 * cannot be had here; no payment page is shown and nothing is paid (PayTask answers unpaid). It
 * holds only the member the app calls: laying a view out inside the system bars.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.view.View;

import androidx.core.view.WindowInsetsCompat;

public class H5PayActivity extends Activity {

    public static WindowInsetsCompat a(View owner, View view, WindowInsetsCompat insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets;
    }
}
