/*
 * Starts MainActivity against BackendServer's default data, which offers an optional 1.1.0 update
 * and an announcement. A second data file forces 2.0.0 and has no announcement. Dialogs are
 * located by a view only they hold, through shownDialogWith, and read through the text helper. The
 * first test starts a second MainActivity to check that a confirmed announcement is not shown
 * again while the update is.
 */
package com.renritia.coderead.network;

import static com.renritia.coderead.network.BackendTestSupport.shownDialogWith;
import static com.renritia.coderead.network.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VersionCheckTest {

    @Before
    public void setUp() throws Exception {
        BackendTestSupport.prepare();
    }

    @Test
    public void optionalUpdateCanBeCancelledAndAnnouncementShowsOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The wait ends only once both dialogs are showing, whichever appears first.
        waitFor(() -> shownDialogWith(R.id.btn_update) != null && shownDialogWith(R.id.btn_announcement_ok) != null);

        Dialog announcement = shownDialogWith(R.id.btn_announcement_ok);
        assertEquals("欢迎使用 Coderead！", text(announcement, R.id.tv_announcement_content));
        announcement.findViewById(R.id.btn_announcement_ok).performClick();

        Dialog update = shownDialogWith(R.id.btn_update);
        assertEquals("1.1.0", text(update, R.id.tv_new_version));
        // An optional update hides the forced tag; the forced test expects it visible.
        assertEquals(View.GONE, update.findViewById(R.id.tv_force_update_tag).getVisibility());
        update.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());
        // The announcement was already closed by its own OK button before cancel was pressed.
        assertFalse(announcement.isShowing());

        // The next start offers the update again but not the announcement already read.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shownDialogWith(R.id.btn_update) != null);
        // Only the update is waited for; the announcement is then checked to be absent.
        assertNull(shownDialogWith(R.id.btn_announcement_ok));
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        BackendServer.useData("stubs/data/backend-forced.json");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shownDialogWith(R.id.btn_update) != null);

        Dialog update = shownDialogWith(R.id.btn_update);
        assertEquals("2.0.0", text(update, R.id.tv_new_version));
        assertEquals(View.VISIBLE, update.findViewById(R.id.tv_force_update_tag).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.btn_cancel).getVisibility());
        // Not cancelable, so Back or a touch outside cannot close it, and its cancel button is
        // hidden.
        assertFalse(shadowOf(update).isCancelable());
        // This data file has no announcement.
        assertNull(shownDialogWith(R.id.btn_announcement_ok));
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // dialog lacks the id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
