package com.renritia.coderead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.renritia.coderead.ui.guide.GuideActivity;
import com.renritia.coderead.ui.settings.AgreementActivity;
import com.renritia.coderead.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Guide pages, agreement screen, and the later start that skips both. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Robolectric's main looper is paused and runs posted work only when idled. Every click is
     * followed by idle() before asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A first start shows the guide, then the agreement, and only then the main screen. */
    @Test
    public void firstStartGoesThroughGuideThenAgreement() {
        // MainActivity hands over to the guide in onCreate and finishes (onResume never runs).
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        Intent toGuide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        idle();
        ViewPager2 pager = guide.findViewById(R.id.vp_guide);
        LinearLayout dots = guide.findViewById(R.id.ll_indicator);
        // Four guide pages, with one indicator dot each.
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(4, dots.getChildCount());
        assertEquals(View.GONE, guide.findViewById(R.id.btn_start).getVisibility());

        // Next moves one page at a time; the last page swaps skip/next for start.
        for (int i = 1; i < 4; i++) {
            guide.findViewById(R.id.btn_next).performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.btn_next).getVisibility());

        guide.findViewById(R.id.btn_start).performClick();
        idle();
        assertTrue(guide.isFinishing());
        // Read through SpUtils, because the flag is stored as JSON text, not as a plain boolean.
        assertTrue(SpUtils.getInstance(guide).getBoolean("guide_shown", false));
        Intent toMain = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // The guide is done but nothing was agreed yet: the agreement screen comes next.
        MainActivity main2 = Robolectric.buildActivity(MainActivity.class, toMain).create().get();
        assertTrue(main2.isFinishing());
        Intent toAgreement = shadowOf(main2).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), toAgreement.getComponent().getClassName());
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement).setup().get();
        assertNotNull(agreement.findViewById(R.id.btn_agree));
    }

    /** Skip on the first guide page also ends the guide. */
    @Test
    public void skipEndsGuide() {
        // Built without an intent, which shows the guide also works when started directly.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_skip).performClick();
        idle();
        assertTrue(guide.isFinishing());
        assertTrue(SpUtils.getInstance(guide).getBoolean("guide_shown", false));
    }

    /**
     * Both links show their texts, disagree asks first (cancel returns, confirm leaves),
     * agree stores "ys"/"yh" and opens the main screen, and a later start goes straight there.
     */
    @Test
    public void agreementLinksRefusalAndConsent() {
        // Marks the guide as seen, so this start goes straight to the agreement.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).setBoolean("guide_shown", true);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent toAgreement = shadowOf(first).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement).setup().get();

        agreement.findViewById(R.id.tv_user_agreement).performClick();
        idle();
        // getLatestAlertDialog returns the most recent dialog, so each one is fetched right after
        // the click that opens it.
        AlertDialog userDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(userDialog.isShowing());
        assertFalse(shadowOf(userDialog).getMessage().toString().trim().isEmpty());
        userDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        agreement.findViewById(R.id.tv_privacy_policy).performClick();
        idle();
        AlertDialog privacyDialog = ShadowAlertDialog.getLatestAlertDialog();
        String privacy = shadowOf(privacyDialog).getMessage().toString();
        assertFalse(privacy.trim().isEmpty());
        // The two links must show different texts.
        assertFalse(privacy.equals(shadowOf(userDialog).getMessage().toString()));
        privacyDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Disagree, then cancel: back on the agreement screen, nothing stored.
        agreement.findViewById(R.id.btn_disagree).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel closes only the dialog and leaves the screen open.
        assertFalse(confirm.isShowing());
        assertFalse(agreement.isFinishing());

        // Agree: consent stored in "code", main screen opened.
        agreement.findViewById(R.id.btn_agree).performClick();
        idle();
        // Consent lives in the plain "code" preferences. guide_shown lives in SpUtils' JSON store.
        SharedPreferences code = agreement.getSharedPreferences("code", Context.MODE_PRIVATE);
        assertTrue(code.getBoolean("ys", false));
        assertTrue(code.getBoolean("yh", false));
        assertTrue(agreement.isFinishing());
        Intent toMain = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // A later start shows the main screen without guide or agreement.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        idle();
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.sy));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Confirming the refusal leaves the app without storing any consent. */
    @Test
    public void confirmedRefusalLeaves() {
        // Robolectric gives each test fresh preferences, so nothing is agreed before this click.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        agreement.findViewById(R.id.btn_disagree).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(agreement.isFinishing());
        // null here means refusing starts no other screen.
        assertNull(shadowOf(agreement).getNextStartedActivity());
        assertFalse(agreement.getSharedPreferences("code", Context.MODE_PRIVATE).getBoolean("ys", false));
    }
}
