/*
 * Forwards a swipe-to-refresh gesture to OrderHistoryActivity.refreshOrders, and window-inset
 * callbacks to H5PayActivity.a.
 */
package com.renritia.coderead.ui.order;

import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alipay.sdk.app.H5PayActivity;

public final class OrderHistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener, OnApplyWindowInsetsListener {
    public final KeyEvent.Callback activity;

    public OrderHistoryRefreshListener(KeyEvent.Callback callback) {
        this.activity = callback;
    }

    /**
     * The held callback is cast to OrderHistoryActivity, so this must be constructed with that
     * activity for a refresh to reach refreshOrders.
     */
    @Override
    public final void onRefresh() {
        ((OrderHistoryActivity) this.activity).refreshOrders();
    }

    /**
     * Passes the held callback, cast to View, along with the view and insets to H5PayActivity.a
     * and returns its result unchanged.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return H5PayActivity.a((View) this.activity, view, windowInsetsCompat);
    }
}
