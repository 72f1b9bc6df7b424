/*
 * Runs one scenario against two failing handlers registered through StubServer for the backend
 * host: a 503 with a text body, and an exchange closed with no response. runAgainst waits for the
 * tab wiring, opens settings and sends feedback through the advice dialog. After the failure toast
 * it checks the update dialog, device_id and the activity's state, then switches back to the home
 * tab.
 */
package com.renritia.coderead.network;

import static com.renritia.coderead.network.BackendTestSupport.shownDialogWith;
import static com.renritia.coderead.network.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.utils.SpUtils;

import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import stubs.StubServer;

/**
 * With the backend failing, start-up shows nothing, stores no sign-in, and feedback reports the
 * failure while the app stays usable.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetworkErrorTest {

    @Before
    public void setUp() throws Exception {
        BackendTestSupport.prepare();
    }

    @Test
    public void serverAnsweringAnErrorCode() throws Exception {
        runAgainst(exchange -> StubServer.send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void serverUnreachable() throws Exception {
        // close() without sendResponseHeaders ends the exchange, so the client gets no HTTP answer
        // at all.
        runAgainst(exchange -> exchange.close());
    }

    private void runAgainst(HttpHandler backend) throws Exception {
        StubServer.register(backend, "api.coderead.example");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tabs get their click listeners off the main thread; clicking before this wait could
        // hit a view with no listener.
        waitFor(() -> activity.findViewById(R.id.nav_setting).hasOnClickListeners());
        activity.findViewById(R.id.nav_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.advice).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // find walks the decor view depth first and returns the first EditText it meets.
        BackendTestSupport.find(dialog.getWindow().getDecorView(), EditText.class).setText("能离线使用吗");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shownDialogWith(R.id.btn_update));
        // With the empty default, an absent key and an empty stored value read the same.
        assertEquals("", SpUtils.getInstance(activity).getString("device_id", ""));
        assertFalse(activity.isFinishing());
        // No assertion follows: this step passes as long as the switch throws nothing.
        activity.findViewById(R.id.nav_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
