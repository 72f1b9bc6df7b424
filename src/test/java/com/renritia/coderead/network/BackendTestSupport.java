package com.renritia.coderead.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.renritia.coderead.utils.SpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.BackendServer;

/**
 * Shared steps of the backend tests: a fresh stand-in backend, an app past its guide with both
 * agreements accepted, and waiting for answers that arrive from OkHttp's threads.
 */
public final class BackendTestSupport {
    /**
     * Installed as ANDROID_ID, so assertions can tell which device the app reported.
     */
    public static final String DEVICE = "device-a";

    public static Application prepare() throws Exception {
        // Reset comes before start, so data chosen by an earlier test (such as useData) does not
        // carry over.
        BackendServer.reset();
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.getInstance(app).setBoolean("guide_shown", true);
        app.getSharedPreferences("code", Context.MODE_PRIVATE).edit().putBoolean("ys", true).putBoolean("yh", true).commit();
        // The sign-in reads the device from ANDROID_ID, and this value is what later ends up in
        // "device_id".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        return app;
    }

    /**
     * Runs at most 400 rounds of 25 ms, about 10 s. The sleep lets OkHttp's threads run, and
     * idleFor runs what they posted to the main looper.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Checks once more after the loop, so a timeout fails with "timed out" rather than passing
        // silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The showing dialog that holds the view with this id, or null. */
    public static Dialog shownDialogWith(int viewId) {
        // getShownDialogs also returns dialogs already dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    /** First view of the given type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first and checks the root itself before its children.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
