/*
 * Tests the VIP flow with BackendServer and the PayTask class from the same test setup. The
 * settings tab must show no VIP. Its VIP page must create a month order that payment leaves
 * unpaid, and it must limit unpaid orders through the vipcount counter in SpUtils. The purchase
 * screen must create year or month orders whose backend status stays 0, even when PayTask answers
 * paid. Each test also checks that the stored vip value stays "00".
 */
package com.renritia.coderead.ui.vip;

import static com.renritia.coderead.network.BackendTestSupport.DEVICE;
import static com.renritia.coderead.network.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.network.BackendTestSupport;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.VipManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import stubs.BackendServer;

/** The VIP status in settings, and buying, which the payment leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VipPurchaseTest {

    @After
    public void unpaid() {
        // The paid flag of PayTask is static, so it is cleared after every test; otherwise a paid
        // answer set by one test would leak into the next.
        PayTask.setPaidForTest(false);
    }

    /** Starts the app as an agreed user, waits for its sign-in and opens the settings tab. */
    public static MainActivity openSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nav = main.findViewById(R.id.nav_setting);
        // Settings is opened only once the nav item has its listener and BackendServer knows the
        // token that TokenManager now holds, so the device sign-in has finished.
        waitFor(() -> nav.hasOnClickListeners() && BackendServer.deviceOf(
                com.renritia.coderead.network.TokenManager.getInstance().getToken()) != null);
        nav.performClick();
        // Runs the work the click posted to the main thread, so the settings tab is showing before
        // the method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void settingsShowsNoVipAndItsVipPageBuysAnUnpaidOrder() throws Exception {
        Application app = BackendTestSupport.prepare();
        SpUtils sp = SpUtils.getInstance(app);
        MainActivity main = openSettings();
        TextView vip = main.findViewById(R.id.vip);
        assertEquals("开通VIP", vip.getText().toString());
        // The viptime view is hidden while the user has no VIP.
        assertEquals(View.GONE, main.findViewById(R.id.viptime).getVisibility());

        vip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The VIP page is a fragment held in the sy container, found through the framework
        // FragmentManager of MainActivity.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.sy) instanceof VipActivity);
        assertTrue(((TextView) main.findViewById(R.id.tishi)).getText().toString().startsWith("开通VIP会员"));
        TextView open = main.findViewById(R.id.open);
        // The button shows the month price; BackendServer prices product type 1, VIP_MONTH, at
        // 9.90.
        assertEquals("￥9.9 立即开通", open.getText().toString());

        // Five unpaid orders so far: this one is made, answered unpaid, and counted as the sixth.
        sp.setInt("vipcount", 5, 3600);
        open.performClick();
        // The failure toast is the sign that the unpaid payment answer has been handled.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> orders = BackendServer.orders(DEVICE);
        // orders(DEVICE) returns copies, newest first, so index 0 is the order just created.
        assertEquals(1, orders.size());
        assertEquals("VIP_MONTH", orders.get(0).get("productType"));
        assertEquals(0, orders.get(0).get("status"));
        assertEquals(6, sp.getInt("vipcount", 0));

        // The seventh is refused on the screen, with no order sent.
        open.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您未处理的订单太多，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The refusal sends nothing, so this pause only gives a stray request time to reach the
        // server before the orders are counted again.
        Thread.sleep(300);
        assertEquals(1, BackendServer.orders(DEVICE).size());
        assertEquals("00", sp.getString("vip", "00"));
    }

    @Test
    public void purchaseScreenOrderStaysUnpaidAndSaysSo() throws Exception {
        Application app = BackendTestSupport.prepare();
        VipPurchaseActivity activity = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        // Picking the year plan starts an order at once, and the toast is shown before any reply
        // arrives.
        activity.findViewById(R.id.layout_year).performClick();
        assertEquals("正在创建订单...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Object> order = BackendServer.orders(DEVICE).get(0);
        assertEquals("VIP_YEAR", order.get("productType"));
        // BackendServer prices product type 3, VIP_YEAR, at 79.90. BigDecimal.equals also compares
        // scale, so an amount of 79.9 would fail this check.
        assertEquals(new BigDecimal("79.90"), order.get("amount"));
        assertEquals(0, order.get("status"));
        // A failed payment keeps the purchase screen open.
        assertFalse(activity.isFinishing());
        assertEquals("00", SpUtils.getInstance(app).getString("vip", "00"));
        assertFalse(VipManager.getInstance(app).isVip());
    }

    /** Even a payment answered paid makes no VIP: only the backend could, and it never does. */
    @Test
    public void paidAnswerStillLeavesTheUserWithoutVip() throws Exception {
        Application app = BackendTestSupport.prepare();
        // Set before the activity is built, so the first payV2 call answers 9000; the @After
        // method clears it again.
        PayTask.setPaidForTest(true);
        VipPurchaseActivity activity = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        activity.findViewById(R.id.layout_month).performClick();
        // A paid answer closes the screen, so waiting for it to finish waits for the result to be
        // handled.
        waitFor(activity::isFinishing);
        assertEquals("支付成功，VIP信息稍后生效", ShadowToast.getTextOfLatestToast());
        // The order's status stays 0: the client's paid answer never changes the backend's record.
        assertEquals(0, BackendServer.orders(DEVICE).get(0).get("status"));
        assertEquals("00", SpUtils.getInstance(app).getString("vip", "00"));
        assertFalse(VipManager.getInstance(app).isVip());
    }
}
