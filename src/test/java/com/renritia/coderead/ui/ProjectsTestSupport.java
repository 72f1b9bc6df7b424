package com.renritia.coderead.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.utils.HistoryManager;
import com.renritia.coderead.utils.ProjectListManager;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.StorageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Launches MainActivity past guide and agreement and lays out saved projects for the tab tests. */
public final class ProjectsTestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private ProjectsTestSupport() {
    }

    /** The managers are singletons holding the previous test's application context. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{ProjectListManager.class, HistoryManager.class}) {
            // The field is looked up by its name "instance". Renaming it in either manager makes
            // this throw NoSuchFieldException.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // With the field null, the next getInstance builds a manager bound to this test's
            // application.
            f.set(null, null);
        }
        Context app = RuntimeEnvironment.getApplication();
        SpUtils.getInstance(app).setBoolean("guide_shown", true);
        app.getSharedPreferences("code", Context.MODE_PRIVATE).edit()
                .putBoolean("ys", true).putBoolean("yh", true).putBoolean("ffirst", false).commit();
        // Android 11+: all-files access, which the code tab asks for, looks at the first external dir.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // StorageUtil's folders stay where the first test's storage was: start them empty.
        delete(new File(StorageUtil.getAppRootDir()));
    }

    private static void delete(File f) {
        // listFiles returns null for a plain file or a missing path; the loop guard covers both.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        // Runs after the children, since File.delete fails on a non-empty folder.
        f.delete();
    }

    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View navCode = activity.findViewById(R.id.nav_code);
        // NavSetupThread wires the tabs on its own thread.
        for (int i = 0; i < 200 && !navCode.hasOnClickListeners(); i++) {
            sleep(10);
        }
        // Runs what the wiring thread posted to the main looper.
        idle();
        return activity;
    }

    public static ListView openCodeTab(Activity activity) {
        activity.findViewById(R.id.nav_code).performClick();
        idle();
        return activity.findViewById(R.id.fl);
    }

    /** Writes the files under dir, each holding its own name. */
    public static File layOut(String dir, String... files) throws IOException {
        for (String name : files) {
            File f = new File(dir, name);
            // Creates the parent folders, so nested names such as "src/main/java/TinyServer.java"
            // can be written.
            f.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(f)) {
                w.write(name);
            }
        }
        return new File(dir);
    }

    /** Saves the list as the imports do: Gson JSON under "listStr" in the "code" preferences. */
    public static void saveList(Github... projects) {
        RuntimeEnvironment.getApplication().getSharedPreferences("code", Context.MODE_PRIVATE).edit()
                .putString("listStr", new Gson().toJson(new ArrayList<>(Arrays.asList(projects)))).commit();
    }

    public static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (Github g : ProjectListManager.getInstance(RuntimeEnvironment.getApplication()).getProjectList()) {
            names.add(g.getFullName());
        }
        return names;
    }

    /** The names the list rows show, as the adapter binds them. */
    public static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        // With no adapter set, the result is an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.dlt)).getText().toString());
        }
        return names;
    }

    public static View row(ListView list, int position) {
        // Each call binds a new row with no view to reuse. Clicks on it reach the same listeners
        // the adapter sets.
        return list.getAdapter().getView(position, null, list);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the polling loops need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
