/*
 * Robolectric tests of MainActivity's settings tab: night mode, the VIP-only ad-free switch, the
 * FAQ and privacy dialogs, and sharing. openSettingsTab starts the BackendServer stub, writes the
 * guide and agreement flags, builds MainActivity, waits for the tab's listener and taps it. Night
 * mode is global AppCompat state, so @Before empties AppCompat's static list of activity delegates
 * and @After restores follow-system mode; without both, a test would see earlier tests' activities
 * or mode. The night test opens the tab twice to show that the stored flag alone brings the mode
 * back.
 */
package com.renritia.coderead.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.ui.vip.VipActivity;
import com.renritia.coderead.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collection;

import stubs.BackendServer;

/** The settings tab's night mode, ad-free switch, FAQ, privacy policy and share. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsTabTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The "code" preferences hold the agreement flags ("ys", "yh") and the "night" flag that these
     * tests check.
     */
    private static SharedPreferences code() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("code", Context.MODE_PRIVATE);
    }

    /**
     * SpUtils holds the guide flag and the "chunjing" value checked by the ad-free test.
     */
    private static SpUtils sp() {
        return SpUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts the app past the guide and the agreement and opens the settings tab. */
    private static MainActivity openSettingsTab() throws Exception {
        BackendServer.start();
        sp().setBoolean("guide_shown", true);
        code().edit().putBoolean("ys", true).putBoolean("yh", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = main.findViewById(R.id.nav_setting);
        // Polls up to 500 times at 10 ms, about 5 seconds, without draining the looper, since the
        // listener is attached off the main thread.
        for (int i = 0; i < 500 && !tab.hasOnClickListeners(); i++) {
            Thread.sleep(10);
        }
        tab.performClick();
        idle();
        return main;
    }

    /**
     * AppCompat keeps the activities of earlier tests in a static list, and a night mode switch
     * recreates all of them: only this test's activities are kept.
     */
    @Before
    public void forgetEarlierActivities() throws Exception {
        // The field is static and private, so it is read by reflection and emptied before each
        // test.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Night mode is a process-wide setting of AppCompat: each test starts from the default. */
    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void nightModeSwitchesAndHoldsOnNextStart() throws Exception {
        MainActivity main = openSettingsTab();
        Switch night = main.findViewById(R.id.night1);
        // A fresh test application has no stored "night" flag, so the switch starts off.
        assertFalse(night.isChecked());
        night.performClick();
        idle();
        assertTrue(code().getBoolean("night", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Next start of the app: night mode comes back from the stored flag.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        main = openSettingsTab();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The night bits of uiMode show that the mode was applied to the activity's configuration,
        // not just set on AppCompat.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        night = main.findViewById(R.id.night1);
        assertTrue(night.isChecked());

        night.performClick();
        idle();
        // The default of true means that only a stored false passes; turning the mode off sets NO
        // rather than follow-system.
        assertFalse(code().getBoolean("night", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    /** Only a VIP may turn ads off: the switch goes back off and VIP is offered. */
    @Test
    public void adFreeSwitchIsVipOnlyAndOffersVip() throws Exception {
        MainActivity main = openSettingsTab();
        Switch ad = main.findViewById(R.id.ad1);
        ad.performClick();
        idle();
        assertFalse(ad.isChecked());
        // The default of 1 means that a returned 0 was stored by the switch handler.
        assertEquals(0, sp().getInt("chunjing", 1));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("VIP用户可开启", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The offer's positive button puts VipActivity into the R.id.sy container through the
        // platform fragment manager.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.sy) instanceof VipActivity);
    }

    @Test
    public void faqPrivacyPolicyAndShare() throws Exception {
        MainActivity main = openSettingsTab();

        main.findViewById(R.id.explain).performClick();
        idle();
        AlertDialog faq = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("常见问题", shadowOf(faq).getTitle().toString());
        assertTrue(shadowOf(faq).getMessage().toString().contains("GitHub项目加载失败"));
        faq.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(faq.isShowing());

        // The privacy policy shows the text of assets/ys.txt; "我知道了" records the consent.
        code().edit().putBoolean("ys", false).commit();
        // "ys" is cleared first, so the true read on 717 can only come from the positive button.
        main.findViewById(R.id.ys).performClick();
        idle();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私政策", shadowOf(privacy).getTitle().toString());
        // The message starts with the first line of the asset text, which shows that the file was
        // read.
        assertTrue(shadowOf(privacy).getMessage().toString().startsWith("Coderead 隐私政策\n"));
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(code().getBoolean("ys", false));

        main.findViewById(R.id.share).performClick();
        idle();
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND text/plain intent
        // carrying the app's download link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://a.app.qq.com/o/simple.jsp?pkgname=com.renritia.coderead"));
    }
}
