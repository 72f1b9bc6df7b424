/*
 * Drives the activation-code screen under Robolectric with BackendServer behind it. A blank entry
 * must be refused on the screen with a toast, while a real-looking code must be sent, refused by
 * the server, and leave nothing stored.
 */
package com.renritia.coderead.ui.vip;

import static com.renritia.coderead.network.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.renritia.coderead.R;
import com.renritia.coderead.network.BackendTestSupport;
import com.renritia.coderead.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** An empty code is refused on the screen, a sent one by the licence server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ActivationCodeTest {

    @Test
    public void emptyCodeRefusedOnScreenAndSentCodeRefusedByServer() throws Exception {
        Application app = BackendTestSupport.prepare();
        ActivationCodeActivity activity = Robolectric.buildActivity(ActivationCodeActivity.class).setup().get();
        EditText code = activity.findViewById(R.id.et_activation_code);
        Button bind = activity.findViewById(R.id.btn_bind);
        String label = bind.getText().toString();

        code.setText("   ");
        bind.performClick();
        // Runs the tasks the click posted to the main thread, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        // Three spaces count as empty, so the input is trimmed before the check, and the refusal
        // leaves the button usable.
        assertTrue(bind.isEnabled());

        code.setText(" CR-1A2B3C4D ");
        bind.performClick();
        // Checked straight after the click, before any reply: the button is disabled and
        // relabelled while the bind request is in flight.
        assertFalse(bind.isEnabled());
        assertEquals("绑定中...", bind.getText().toString());
        // waitFor polls until the button is enabled again, which shows the server's answer has
        // been handled.
        waitFor(bind::isEnabled);
        assertEquals(label, bind.getText().toString());
        assertEquals("激活码不存在或已过期: 激活码无效", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused bind stores no code and leaves the vip value at its default of "00".
        assertEquals("", SpUtils.getInstance(app).getString("activation_code", ""));
        assertEquals("00", SpUtils.getInstance(app).getString("vip", "00"));
    }
}
