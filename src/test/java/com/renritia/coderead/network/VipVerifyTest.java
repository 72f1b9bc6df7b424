/*
 * Seeds an expired VIP: a vip date of yesterday, a signed-in phone and an active VipManager
 * status. It then starts MainActivity and checks three things. The expiry reminder shows at once.
 * The backend's answers mark verification done and clear VIP. The reminder's positive button opens
 * VipPurchaseActivity.
 */
package com.renritia.coderead.network;

import static com.renritia.coderead.network.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.ui.vip.VipPurchaseActivity;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.VipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VipVerifyTest {

    @Test
    public void expiredVipIsRemindedAndTheLicenceServerClearsIt() throws Exception {
        Application app = BackendTestSupport.prepare();
        // 24 * 3600 * 1000L = 86,400,000 ms, one day back; the trailing L makes the last
        // multiplication long.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        SpUtils sp = SpUtils.getInstance(app);
        sp.setString("vip", yesterday);
        sp.setString("phone", "13800000000");
        VipManager.getInstance(app).updateVipStatus(true, "01", yesterday, "CODE-1");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read straight after setup() with no wait, so the reminder must already be showing when
        // start-up returns.
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("VIP已过期", shadowOf(reminder).getTitle().toString());

        // verifyVip and the device sign-in both answer "not VIP".
        waitFor(() -> sp.getInt("vipveri", 0) == 1 && !VipManager.getInstance(app).isVip());
        // The stored date becomes "00"; the "" default means the key must still be present.
        assertEquals("00", sp.getString("vip", ""));
        // The -1 default means the key must have been written, as 0.
        assertEquals(0, sp.getInt("chunjing", -1));

        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPurchaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(VipManager.getInstance(app).isVip());
    }
}
