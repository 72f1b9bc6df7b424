/*
 * Starts MainActivity against BackendServer and follows the device sign-in. The token TokenManager
 * then holds is one the server maps to DEVICE, the ANDROID_ID that prepare() sets. SpUtils keeps
 * that id as device_id. A later resume sends the user info check. With the saved imei set to
 * another device, the activity finishes, shows the re-login toast and starts AgreementActivity.
 */
package com.renritia.coderead.network;

import static com.renritia.coderead.network.BackendTestSupport.DEVICE;
import static com.renritia.coderead.network.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.ui.settings.AgreementActivity;
import com.renritia.coderead.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceLoginTest {

    @Test
    public void signInStoresTokenThatTheUserInfoCheckSends() throws Exception {
        Application app = BackendTestSupport.prepare();
        // A signed-in user whose saved device differs from the one the server knows for the token.
        SpUtils.getInstance(app).setString("phone", "13800000000");
        SpUtils.getInstance(app).setString("imei", "another-device");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // waitFor polls up to 400 times, sleeping 25 ms and idling the main looper 25 ms each
        // round, about 10 s, before asserting.
        waitFor(() -> DEVICE.equals(BackendServer.deviceOf(TokenManager.getInstance().getToken())));
        assertEquals(DEVICE, SpUtils.getInstance(app).getString("device_id", ""));

        // Later resumes run the user info check, which the server answers by that token.
        controller.pause().resume();
        waitFor(() -> controller.get().isFinishing());
        assertEquals("账号异地登陆,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(AgreementActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
