package com.renritia.coderead.ui.github;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.utils.HistoryManager;
import com.renritia.coderead.utils.ProjectListManager;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.StorageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.BackendServer;

/** Shared steps of the import tests (GitHub, local folder, ZIP). */
public final class ImportTestSupport {
    private ImportTestSupport() {
    }

    /**
     * Storage access granted, an app past its guide and agreements, no projects yet. The managers are
     * singletons over an earlier test's application, and StorageUtil's folders stay where the first
     * test's storage was: both are started afresh.
     */
    public static Application prepare() throws Exception {
        // Clearing the static field makes the next getInstance build the manager over this test's
        // application. The field is looked up by name, so renaming it fails here with
        // NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{ProjectListManager.class, HistoryManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Environment.isExternalStorageManager() looks at the first external dir.
        ShadowEnvironment.addExternalDir("sdcard");
        // Removes projects that earlier tests left on disk. A folder that does not exist yet is
        // fine, since delete tolerates it.
        delete(new File(StorageUtil.getAppRootDir()));
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.getInstance(app).setBoolean("guide_shown", true);
        app.getSharedPreferences("code", Context.MODE_PRIVATE).edit().putBoolean("ys", true).putBoolean("yh", true).commit();
        return app;
    }

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s). It runs the main looper between tries so
     * that results posted from background threads land. The last check also asserts, so a
     * condition that turns true on the final try still passes.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Runs only the tasks that are due now. Delayed posts need advance, which also moves the
     * paused looper clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Starts the app as the user does and opens the code tab; returns the project list there. */
    public static ListView openCodeTab() throws Exception {
        BackendServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View navCode = main.findViewById(R.id.nav_code);
        // NavSetupThread wires the tabs on its own thread.
        waitFor(navCode::hasOnClickListeners);
        navCode.performClick();
        idle();
        return main.findViewById(R.id.fl);
    }

    /** The names the code tab's rows show. */
    public static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        // A list whose adapter is not set yet yields no names.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so rows that were never
            // laid out can be read too.
            names.add(((TextView) row(list, i).findViewById(R.id.dlt)).getText().toString());
        }
        return names;
    }

    /** The names a file list (FileActivity, ZipActivity) shows, sorted. */
    public static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // File lists back each row with a map holding "name". The result is sorted so the
            // tests do not depend on listing order.
            names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
        }
        names.sort(null);
        return names;
    }

    /** Taps the row of a file list that shows this name. */
    public static void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                list.performItemClick(row(list, i), i, i);
                return;
            }
        }
        // Fails the test when no row matches, rather than returning silently.
        fail(name + " not listed");
    }

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** A zip of the given entries: names ending in "/" are folders, the others files holding their name. */
    public static File zip(File file, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : entries) {
                // Each file entry holds its own name as content, so tests can check what was
                // extracted.
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write(name.getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
        return file;
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path; those are then just deleted.
        for (File c : children == null ? new File[0] : children) {
            delete(c);
        }
        file.delete();
    }
}
