/*
 * Robolectric tests that drive MainActivity's handbook tab as a user would, both in a real
 * activity built from the app's own intents. openHandbookTab first writes the guide and agreement
 * flags into preferences, then builds MainActivity, waits until the tab has a click listener, taps
 * it and drains the main looper. Started activities are not launched by Robolectric: each test
 * pops the started intent and builds the target itself, through openTutorial for WebViewActivity.
 * The first test covers the rows, the tutorial page, back navigation and the search through the
 * GitHubServer stub. The second covers the tip dialog and the "ts" preference that it writes.
 */
package com.renritia.coderead.ui.handbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.ui.github.GitHubActivity;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.widget.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.GitHubServer;

/** The handbook tab, its tutorials in WebViewActivity and its project search. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HandBookTabTest {

    /**
     * Clicks and activity setup post their follow-up work to the main looper, so each step drains
     * it before the result is checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the handbook tab of MainActivity as a user past the guide and the agreement. */
    private static ListView openHandbookTab() throws InterruptedException {
        // Both flags are written before MainActivity is built, so its startup already sees the
        // guide as done and the agreements as accepted.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).setBoolean("guide_shown", true);
        RuntimeEnvironment.getApplication().getSharedPreferences("code", Context.MODE_PRIVATE).edit()
                .putBoolean("ys", true).putBoolean("yh", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = main.findViewById(R.id.nav_handbook);
        // Polls up to 500 times at 10 ms, about 5 seconds, without draining the looper, because
        // the listener is attached from another thread; nothing is asserted if the wait runs out.
        for (int i = 0; i < 500 && !tab.hasOnClickListeners(); i++) {
            Thread.sleep(10);
        }
        tab.performClick();
        idle();
        return main.findViewById(R.id.hand);
    }

    private static WebViewActivity openTutorial(Intent intent) {
        // setup() runs create, start and resume; the idle afterwards lets anything the activity
        // posts, such as the tip dialog, appear before the caller looks.
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        idle();
        return c.get();
    }

    private static void pressBack(WebViewActivity activity) {
        // A back press is sent as a down then an up event, the pair a hardware key produces, so
        // handlers that act on either one are reached.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void languageRowsOpenTutorialAndSearch() throws Exception {
        ListView list = openHandbookTab();
        // getChildAt below reads laid-out children, so it relies on the list having been drawn
        // after the tab click; row 0 is Java and row 1 is Python.
        assertEquals(16, list.getAdapter().getCount());
        View java = list.getChildAt(0);
        assertEquals("Java", ((TextView) java.findViewById(R.id.name)).getText().toString());
        View python = list.getChildAt(1);
        assertEquals("Python", ((TextView) python.findViewById(R.id.name)).getText().toString());

        // Tutorial: the language's page in WebViewActivity.
        python.findViewById(R.id.basic).performClick();
        // getNextStartedActivity removes the intent from the queue, so the later search intent is
        // read without this one getting in the way.
        Intent tutorial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tutorial.getComponent().getClassName());
        WebViewActivity web = openTutorial(tutorial);
        assertEquals("https://www.runoob.com/python3/python3-tutorial.html",
                shadowOf(web.webView).getLastLoadedUrl());

        // Back steps through the page history first, then leaves. Robolectric's WebView has no
        // engine: the history entries stand for the tutorial page and a link the user followed.
        shadowOf(web.webView).pushEntryToHistory(shadowOf(web.webView).getLastLoadedUrl());
        // Trace: with two history entries the first back calls goBack once and the activity stays;
        // with none left the second back finishes it, and the count stays at 1.
        shadowOf(web.webView).pushEntryToHistory("https://www.runoob.com/python3/python3-basic-syntax.html");
        pressBack(web);
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        pressBack(web);
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertTrue(web.isFinishing());

        // Search: GitHubActivity looking for the language.
        java.findViewById(R.id.code).performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GitHubActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Java", search.getStringExtra("name"));
        // The stub server is started only now because only GitHubActivity queries it, which it
        // does as soon as it is set up.
        GitHubServer.start();
        ShadowEnvironment.addExternalDir("sdcard"); // GitHubActivity asks about storage access first
        GitHubActivity github = Robolectric.buildActivity(GitHubActivity.class, search).setup().get();
        ListView results = github.findViewById(R.id.ghlist);
        // Waits up to 400 × 25 ms, about 10 seconds, draining the looper each time so the response
        // delivered to the main thread reaches the adapter.
        for (int i = 0; i < 400 && results.getAdapter().getCount() == 0; i++) {
            Thread.sleep(25);
            idle();
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View row = results.getAdapter().getView(i, null, results);
            found.add(((TextView) row.findViewById(R.id.fullname)).getText().toString());
        }
        // Each assertion message is the whole list of names found, so a failure shows what the
        // search returned.
        assertTrue(found.toString(), found.contains("octolab/tiny-http"));
        assertFalse(found.toString(), found.contains("pyforge/weather-cli"));
    }

    /** The tip shows over tutorials until "不再提示"; "知道了" keeps it; other pages never show it. */
    @Test
    public void tipDialogUntilDontShowAgain() throws Exception {
        ListView list = openHandbookTab();
        list.getChildAt(0).findViewById(R.id.basic).performClick();
        Intent tutorial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // The same tutorial intent, with its extras, is replayed three times, so each opening
        // differs only in the stored preference.
        openTutorial(tutorial);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // reset() clears the latest dialog, so the next getLatestAlertDialog returns only a dialog
        // shown by the next opening.
        ShadowAlertDialog.reset();

        openTutorial(tutorial);
        tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The default of true means that only a stored false, written by the negative button,
        // passes this check.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("code", Context.MODE_PRIVATE).getBoolean("ts", true));
        ShadowAlertDialog.reset();

        openTutorial(tutorial);
        // A null latest dialog proves that the tip did not appear once the user had opted out.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A page that is not a tutorial (no "handbook" extra) shows no tip even before opting out.
        RuntimeEnvironment.getApplication().getSharedPreferences("code", Context.MODE_PRIVATE).edit().putBoolean("ts", true).commit();
        // "ts" has just been put back to true, so the missing tip here comes from the intent
        // lacking the "handbook" extra, not from the earlier opt-out.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("road", "https://github.com/jsmith/todo-web");
        openTutorial(page);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
