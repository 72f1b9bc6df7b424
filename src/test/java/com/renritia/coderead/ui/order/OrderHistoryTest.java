/*
 * Robolectric test of order history against the BackendServer stub. Settings are opened through
 * VipPurchaseTest, and OrderHistoryActivity is built from the intent that the settings row starts;
 * its first load must show the empty view. Three purchases then create orders on the stub: two
 * under the current device id, one of them marked paid on the stub, and a third after ANDROID_ID
 * is switched. A pull to refresh must then list only this device's two orders, newest first, with
 * the copy button and toasts checked. Order of steps matters: the device id is changed only after
 * the first two purchases.
 */
package com.renritia.coderead.ui.order;

import static com.renritia.coderead.network.BackendTestSupport.DEVICE;
import static com.renritia.coderead.network.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.network.BackendTestSupport;
import com.renritia.coderead.ui.vip.VipPurchaseActivity;
import com.renritia.coderead.ui.vip.VipPurchaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.BackendServer;

/** Order history lists this device's orders, refreshes by pull, copies, goes back. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderHistoryTest {

    /**
     * Each purchase ends in the failure toast, yet the order is already recorded on the stub, as
     * the orders lookup on 534 relies on.
     */
    private static void buy(int plan) throws Exception {
        VipPurchaseActivity buy = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        buy.findViewById(plan).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Pulls the list down as a user does. The spinner's end animation, which hands the pull to
     * the refresh listener, only runs in a real draw pass, so that last step calls the listener.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // All events share down time t, and their event times follow the finger: 40 moves from y
        // 30 to 1200 in steps of 30, then the up at 1300 ms. The drag goes far past the refresh
        // trigger, so the layout is refreshing on release.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(swipe.isRefreshing());
        // The listener is private, so reflection reads it and calls onRefresh, standing in for the
        // end animation that only a draw pass would run.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThisDevicesOrdersRefreshesByPullCopiesCodeAndGoesBack() throws Exception {
        Application app = BackendTestSupport.prepare();
        MainActivity main = VipPurchaseTest.openSettings();
        main.findViewById(R.id.order_history).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderHistoryActivity.class.getName(), open.getComponent().getClassName());
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class, open).setup().get();
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipe_refresh);
        RecyclerView orders = history.findViewById(R.id.rv_orders);
        // The first load must finish before anything is bought, so the empty view reflects a
        // device with no orders.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_empty).getVisibility());

        // Two orders of this device (the month one paid by the test's own call), one of another.
        buy(R.id.layout_month);
        buy(R.id.layout_year);
        // Newest first, so index 0 is the year order and index 1 is the month order, the one
        // marked paid.
        List<Map<String, Object>> mine = BackendServer.orders(DEVICE); // newest first
        BackendServer.markPaid((String) mine.get(1).get("orderNo"));
        // Read again after markPaid, because the activation code is taken from the stub only once
        // the order is paid.
        String paidCode = (String) BackendServer.orders(DEVICE).get(1).get("activationCode");
        // Orders placed after this call are under "device-b", so the season order must not appear
        // in this device's list.
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-b");
        buy(R.id.layout_season);

        pull(swipe);
        // Waits for both rows and for the spinner to stop, so the rows come from the refreshed
        // response.
        waitFor(() -> orders.getChildCount() == 2 && !swipe.isRefreshing());
        assertEquals(View.GONE, history.findViewById(R.id.ll_empty).getVisibility());
        // Child 0 is the newest order, the unpaid year card: it shows its price and status but has
        // no copy button.
        View unpaid = orders.getChildAt(0);
        assertEquals("订单号：" + mine.get(0).get("orderNo"), text(unpaid, R.id.tv_order_no));
        assertEquals("年卡", text(unpaid, R.id.tv_product_type));
        assertEquals("¥79.90", text(unpaid, R.id.tv_amount));
        assertEquals("待支付", text(unpaid, R.id.tv_status));
        assertEquals(View.GONE, unpaid.findViewById(R.id.btn_copy).getVisibility());
        View paid = orders.getChildAt(1);
        assertEquals("月卡", text(paid, R.id.tv_product_type));
        assertEquals("已支付", text(paid, R.id.tv_status));
        assertEquals("激活码：" + paidCode, text(paid, R.id.tv_activation_code));

        // Copying puts the code as the first item of the primary clip and shows a toast.
        paid.findViewById(R.id.btn_copy).performClick();
        assertEquals(paidCode, app.getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText().toString());
        assertEquals("激活码已复制", ShadowToast.getTextOfLatestToast());

        history.findViewById(R.id.iv_back).performClick();
        assertTrue(history.isFinishing());
    }
}
