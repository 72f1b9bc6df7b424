package com.renritia.coderead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.BackendServer;
import stubs.GitHubServer;

/**
 * The app's start (README): starts the stand-in servers and launches MainActivity as the phone does,
 * through the guide and the agreement to the main screen, which it prints and saves as
 * target/screens/main.png. Not a test by surefire's name patterns: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppRun {
    /**
     * The path is relative to the working directory, normally the module root when run under
     * Maven.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void run() throws Exception {
        // Started before any activity exists, so they are up when the first screen is created.
        BackendServer.start();
        GitHubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The phone's own: an ANDROID_ID and a shared storage volume.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "apprun-device");
        // Environment.isExternalStorageManager() reads the first external dir, which Robolectric
        // only has once one is added.
        ShadowEnvironment.addExternalDir("sdcard");
        SCREENS.mkdirs();

        // First start: MainActivity hands on to the guide, the guide to the agreement, that to the main screen.
        Activity first = Robolectric.buildActivity(MainActivity.class).create().destroy().get();
        Activity guide = open(next(first));
        // Three taps on Next move from page 0 to the last of the four guide pages, where Start
        // appears.
        for (int i = 0; i < 3; i++) click(guide, R.id.btn_next);
        click(guide, R.id.btn_start);
        // The guide's intent back to MainActivity is replayed. Now that the guide is done, it
        // hands on to the agreement.
        Activity agreement = open(next(Robolectric.buildActivity(MainActivity.class, next(guide)).create().destroy().get()));
        click(agreement, R.id.btn_agree);
        Activity main = open(next(agreement));
        // A longer wait lets the main screen's background setup finish before the capture.
        waitIdle(3000);
        show(main, "main");
    }

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the views are attached and drawable.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        waitIdle(1000);
        return activity;
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        waitIdle(300);
    }

    /** Lets the main looper and the app's background threads run for a while. */
    private void waitIdle(long millis) throws Exception {
        // The real sleep lets background threads progress. idleFor moves the paused main looper
        // the same 50 ms. 1000 ms gives 20 rounds.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, which a root that was never laid out would
        // have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        texts(root, text);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + text);
    }

    private void texts(View view, StringBuilder out) {
        // A hidden view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
