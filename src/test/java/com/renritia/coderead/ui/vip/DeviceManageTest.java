/*
 * Checks the device-management screen against BackendServer. With an activation code stored, it
 * must show this device's id and the code, list the device, copy either value when tapped, and ask
 * to confirm before sending an unbind. Without a code, it must show a placeholder, list nothing
 * and copy nothing.
 */
package com.renritia.coderead.ui.vip;

import static com.renritia.coderead.network.BackendTestSupport.DEVICE;
import static com.renritia.coderead.network.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renritia.coderead.R;
import com.renritia.coderead.network.BackendTestSupport;
import com.renritia.coderead.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Device management lists the device, copies its id and code, and unbinds. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceManageTest {
    /**
     * This code is written to SpUtils before the activity is built, so the screen can read it when
     * it is created.
     */
    private static final String CODE = "CR-1A2B3C4D";

    /**
     * Reads the text of the first item of the primary clip. It assumes a clip exists, because
     * getPrimaryClip gives null when the clipboard is empty.
     */
    private static String clip(Application app) {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void listsThisDeviceCopiesIdAndCodeAndAsksServerToUnbind() throws Exception {
        Application app = BackendTestSupport.prepare();
        SpUtils.getInstance(app).setString("activation_code", CODE, 3600);
        DeviceManageActivity activity = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        TextView deviceId = activity.findViewById(R.id.tv_device_id);
        TextView code = activity.findViewById(R.id.tv_activation_code);
        assertEquals(DEVICE, deviceId.getText().toString());
        assertEquals(CODE, code.getText().toString());

        RecyclerView devices = activity.findViewById(R.id.rv_devices);
        // The list is filled from a network reply, so the test waits until exactly one row is laid
        // out before touching it.
        waitFor(() -> devices.getChildCount() == 1);
        View row = devices.getChildAt(0);
        assertEquals(DEVICE, ((TextView) row.findViewById(R.id.tv_item_device_id)).getText().toString());
        // The current-device marker of the row must be visible, since the only listed id is this
        // device's own.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_current_device).getVisibility());

        deviceId.performClick();
        assertEquals(DEVICE, clip(app));
        assertEquals("设备ID已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        code.performClick();
        assertEquals(CODE, clip(app));
        assertEquals("激活码已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.btn_unbind).performClick();
        // Idling lets the click's work run on the main thread, so the confirmation dialog exists
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message has to name the device that would be unbound.
        assertTrue(shadowOf(confirm).getMessage().toString().contains(DEVICE));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // showedToast searches every toast shown so far, not only the latest one. The progress
        // toast may already have been replaced by the reply's toast.
        assertTrue(ShadowToast.showedToast("正在解绑..."));
        // The licence server never bound a code to this device, so it refuses and nothing changes.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("解绑失败"));
        assertEquals("解绑失败: 该设备未绑定激活码", ShadowToast.getTextOfLatestToast());
        // The refused unbind must not clear the code stored on the device.
        assertEquals(CODE, SpUtils.getInstance(app).getString("activation_code", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutCodeShowsUnboundListsNothingAndCopiesNoPlaceholder() throws Exception {
        Application app = BackendTestSupport.prepare();
        DeviceManageActivity activity = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.tv_activation_code);
        // The placeholder text is shown because no code was stored before the activity started.
        assertEquals("未绑定", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper is idled, the adapter holds no rows.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_devices)).getAdapter().getItemCount());
        code.performClick();
        // Tapping the placeholder must leave the clipboard without any primary clip.
        assertFalse(app.getSystemService(ClipboardManager.class).hasPrimaryClip());
    }
}
