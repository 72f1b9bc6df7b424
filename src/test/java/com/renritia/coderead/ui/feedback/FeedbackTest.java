/*
 * Sends feedback through the settings entry of MainActivity and through FeedbackActivity, and
 * checks what the stub BackendServer receives and which toasts appear. BackendTestSupport.prepare
 * supplies the application before each test. send clicks an entry view and passes the text to
 * sendInOpenDialog, which fills the newest AlertDialog and presses its positive button. Sending is
 * asynchronous, so success is awaited with waitFor, while refusals are checked right after the
 * looper idles.
 */
package com.renritia.coderead.ui.feedback;

import static com.renritia.coderead.network.BackendTestSupport.DEVICE;
import static com.renritia.coderead.network.BackendTestSupport.find;
import static com.renritia.coderead.network.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.network.BackendTestSupport;
import com.renritia.coderead.network.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = BackendTestSupport.prepare();
    }

    @Test
    public void settingsFeedbackRefusesEmptyTextSendsTextAndKeepsItsLimit() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Feedback carries the device's token, so the test waits until the token belongs to DEVICE
        // and the settings entry has a listener before it sends anything.
        waitFor(() -> DEVICE.equals(BackendServer.deviceOf(TokenManager.getInstance().getToken()))
                && activity.findViewById(R.id.nav_setting).hasOnClickListeners());
        activity.findViewById(R.id.nav_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        send(activity, R.id.advice, "");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // The empty text is refused on the phone and never reaches the server.
        assertEquals(0, BackendServer.feedback().size());

        send(activity, R.id.advice, "代码高亮很好用");
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("代码高亮很好用", BackendServer.feedback().get(0).get("content"));
        // Sent with the sign-in token of this device, the device id as contact.
        assertEquals(DEVICE, BackendServer.feedback().get(0).get("deviceId"));
        assertEquals(DEVICE, BackendServer.feedback().get(0).get("contact"));

        // Three tries in three minutes, the empty one included; the fourth stays on the phone.
        ShadowToast.reset();
        send(activity, R.id.advice, "希望支持更多语言");
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, BackendServer.feedback().size());
        send(activity, R.id.advice, "第四条");
        assertEquals("提交次数过多，请3分钟后再试", ShadowToast.getTextOfLatestToast());
        // The pause gives a request that was sent anyway time to arrive before the count is
        // checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, BackendServer.feedback().size());
    }

    @Test
    public void feedbackScreenRefusesBannedWordsAndSendsCleanText() throws Exception {
        // A name and an avatar are stored in the "code" preferences before the screen starts.
        app.getSharedPreferences("code", Context.MODE_PRIVATE).edit().putString("name", "tester")
                .putString("head", "https://avatars.githubusercontent.com/u/1").commit();
        // onCreate opens the input dialog at once.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        sendInOpenDialog("你傻");
        // Text with a banned phrase is refused with a toast, and the count of 1 later shows that
        // it was not sent.
        assertEquals("请检查内容是否规范", ShadowToast.getTextOfLatestToast());

        send(activity, R.id.toadvice, "希望支持暗色主题");
        waitFor(() -> "发送成功,正在审核中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, BackendServer.feedback().size());
        assertEquals("希望支持暗色主题", BackendServer.feedback().get(0).get("content"));
    }

    private static void send(Activity activity, int entry, String text) {
        activity.findViewById(entry).performClick();
        sendInOpenDialog(text);
    }

    /**
     * Fills the first EditText found in the newest AlertDialog, presses its positive button and
     * idles the looper, so a refusal toast is already shown when this returns.
     */
    private static void sendInOpenDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
