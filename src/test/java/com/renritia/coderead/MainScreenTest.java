package com.renritia.coderead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.renritia.coderead.ui.code.CodeFragment;
import com.renritia.coderead.ui.file.FileActivity;
import com.renritia.coderead.ui.github.GitHubActivity;
import com.renritia.coderead.ui.handbook.HandBookFragment;
import com.renritia.coderead.ui.home.HomeFragment;
import com.renritia.coderead.ui.settings.SettingsFragment;
import com.renritia.coderead.ui.vip.VipPurchaseActivity;
import com.renritia.coderead.utils.PermissionHelper;
import com.renritia.coderead.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Main screen tabs, the add dialog and the storage permission flow. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * ARGB colors of the marked tab label and of the others. The labels must match exactly.
     */
    private static final int SELECTED = 0xFF007AFF;
    private static final int GREY = 0xFF8E8E93;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity as a user who has seen the guide and agreed, and waits for the nav setup. */
    static MainActivity launchMain() throws InterruptedException {
        // Environment.isExternalStorageManager() reads the first external dir, which the
        // Robolectric environment only has once one is added.
        ShadowEnvironment.addExternalDir("emulated");
        // guide_shown goes through SpUtils' JSON format, while the consent keys are written
        // straight into "code", as the agreement screen stores them.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).setBoolean("guide_shown", true);
        RuntimeEnvironment.getApplication().getSharedPreferences("code", Context.MODE_PRIVATE).edit()
                .putBoolean("ys", true).putBoolean("yh", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // NavSetupThread wires the tabs off the main thread; the add button is wired last.
        View fab = main.findViewById(R.id.fab);
        // Polls for up to 500 × 10 ms = 5 s for the setup thread to wire the fab, and stops early
        // once it is wired.
        for (int i = 0; i < 500 && !fab.hasOnClickListeners(); i++) {
            Thread.sleep(10);
        }
        // Then runs the main-thread work the setup thread posted.
        idle();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // Uses the platform FragmentManager, matching the android.app.Fragment import.
        return main.getFragmentManager().findFragmentById(R.id.sy);
    }

    /** The tab's label, looked up inside its tab (a handbook row also uses the id "code"). */
    private static int color(MainActivity main, int tab, int text) {
        return ((TextView) main.findViewById(tab).findViewById(text)).getCurrentTextColor();
    }

    /** The agreed main screen shows its four tabs and the add-project button. */
    @Test
    public void mainScreenShowsFourTabsAndAddButton() throws Exception {
        MainActivity main = launchMain();
        assertFalse(main.isFinishing());
        int[] tabs = {R.id.nav_home, R.id.nav_code, R.id.nav_handbook, R.id.nav_setting};
        for (int id : tabs) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
            assertTrue(main.findViewById(id).hasOnClickListeners());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    /** Each tab puts its fragment in place and marks itself while greying the others. */
    @Test
    public void bottomNavigationSwitchesAndMarksTabs() throws Exception {
        MainActivity main = launchMain();
        // Each row gives the tab, its label id and the expected fragment. Home is last, so the
        // loop ends back on the start tab.
        Object[][] cases = {
                {R.id.nav_code, R.id.code, CodeFragment.class},
                {R.id.nav_handbook, R.id.shouce, HandBookFragment.class},
                {R.id.nav_setting, R.id.setting, SettingsFragment.class},
                {R.id.nav_home, R.id.home, HomeFragment.class},
        };
        for (Object[] c : cases) {
            main.findViewById((Integer) c[0]).performClick();
            idle();
            assertEquals(c[2], shown(main).getClass());
            for (Object[] other : cases) {
                // Exactly one label is SELECTED, and the other three are GREY.
                assertEquals(other == c ? SELECTED : GREY, color(main, (Integer) other[0], (Integer) other[1]));
            }
        }
    }

    /** The add dialog's four options; favorites offers VIP to a non-VIP user. */
    @Test
    public void addDialogOptionsAndVipOffer() throws Exception {
        MainActivity main = launchMain();
        // Favorites is left out of this table because for a non-VIP user it opens an offer rather
        // than an activity.
        Object[][] options = {
                {R.id.option_github, GitHubActivity.class},
                {R.id.option_local_file, FileActivity.class},
                {R.id.option_zip, ZipActivity.class},
        };
        for (Object[] o : options) {
            main.findViewById(R.id.fab).performClick();
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById((Integer) o[0]).performClick();
            idle();
            // Each option closes the dialog, so every round opens a fresh one with the fab.
            assertFalse(dialog.isShowing());
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) o[1]).getName(), started.getComponent().getClassName());
        }

        // Not VIP: favorites offers VIP, and accepting opens the purchase screen.
        main.findViewById(R.id.fab).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.option_favorites).performClick();
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().contains("VIP"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(VipPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
    }

    /**
     * Storage permission: the code tab explains and asks, a refusal brings the settings dialog,
     * and coming back from settings without the permission says so.
     */
    @Test
    public void storagePermissionRationaleAskAndSettingsAfterRefusal() throws Exception {
        MainActivity main = launchMain();
        // Robolectric allows all-files access by default; this user has not granted it.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                main.getApplicationInfo().uid, main.getPackageName(), AppOpsManager.MODE_ERRORED);
        main.findViewById(R.id.nav_code).performClick();
        idle();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        // Titles and messages are matched on fragments of the app's Chinese texts.
        assertTrue(shadowOf(rationale).getTitle().toString().contains("存储权限"));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent ask = shadowOf(main).getNextStartedActivity();
        // With all-files access denied, the rationale's positive button opens the all-files access
        // settings page.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.getAction());

        // Called directly to simulate returning from settings with access still refused. Result
        // code 0 is RESULT_CANCELED.
        main.onActivityResult(PermissionHelper.REQUEST_CODE_MANAGE_STORAGE, 0, null);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未授予存储权限"));

        // A refused runtime request (no rationale left) leads to the app settings.
        main.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE_STORAGE,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(settings).getMessage().toString().contains("设置"));
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent openSettings = shadowOf(main).getNextStartedActivity();
        // The settings dialog's positive button opens this app's details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, openSettings.getAction());
    }
}
