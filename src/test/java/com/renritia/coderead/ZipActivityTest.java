/*
 * Exercises the ZIP import screen under Robolectric. Each test builds archives on external
 * storage, taps through ZipActivity's file list, types a name into the dialog the tap opens and
 * confirms it. It then checks the toast, the extracted files and the list ProjectListManager
 * returns. The helpers confirmName and unzip share that order: tap, dialog, positive button, idle,
 * wait for the screen to finish. The last test instead seeds the folder StorageUtil.getZipDir()
 * names, opens the code tab, and checks that what it finds there is imported and that the import
 * is recorded as done.
 */
package com.renritia.coderead;

import static com.renritia.coderead.ui.github.ImportTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.utils.ProjectListManager;
import com.renritia.coderead.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ZipActivityTest {

    /** Types the name into the dialog the zip's tap opened and confirms it. */
    private static void confirmName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The view the dialog was given must itself be the EditText, or this cast throws.
        EditText edit = (EditText) shadowOf(dialog).getView();
        edit.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before the caller asserts.
        idle();
    }

    /** Opens the ZIP screen, taps this zip at the storage root, names it and waits till it closes. */
    private static void unzip(String zip, String name) throws InterruptedException {
        ZipActivity activity = Robolectric.buildActivity(ZipActivity.class).setup().get();
        tap(activity.findViewById(R.id.filelist), zip);
        confirmName(name);
        // The refused-archive test also passes through here before asserting its failure toast, so
        // the screen finishes on failure as well as on success.
        waitFor(activity::isFinishing);
    }

    @Test
    public void unzipsTheChosenZipAndAddsItAsAProject() throws Exception {
        Application app = prepare();
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        zip(new File(downloads, "demo.zip"), "demo-src/", "demo-src/main.c", "demo-src/lib/util.h");
        write(new File(downloads, "notes.txt"), "not a zip");
        // A project is already listed, so the new one is added to the saved list.
        List<Github> before = Arrays.asList(new Github("old", "2024-3-5-9:7:3", "id", downloads.getPath(), "Old"));
        // commit() writes synchronously, so the list is stored before the activity below is built.
        app.getSharedPreferences("code", Context.MODE_PRIVATE).edit().putString("listStr", new Gson().toJson(before)).commit();

        ZipActivity activity = Robolectric.buildActivity(ZipActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.filelist);
        tap(list, "Download");
        // Non-zip files are listed too; only tapping them behaves differently.
        assertEquals(Arrays.asList("demo.zip", "notes.txt"), shown(list));
        // Only Back goes up a folder; a volume key leaves the list as it is.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(Arrays.asList("demo.zip", "notes.txt"), shown(list));
        tap(list, "notes.txt");
        // Null means no dialog at all has been shown in this test yet.
        assertNull("only zip files open the name dialog", ShadowAlertDialog.getLatestAlertDialog());

        tap(list, "demo.zip");
        confirmName("");
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        // An empty name leaves the one seeded project as the whole list.
        assertEquals(1, ProjectListManager.getInstance(app).getProjectList().size());

        tap(list, "demo.zip");
        confirmName("Demo");
        waitFor(activity::isFinishing);
        assertEquals("创建完成", ShadowToast.getTextOfLatestToast());
        // Local zip dir + typed name + "/" + the archive's top folder gives Demo/demo-src.
        String road = StorageUtil.getLocalZipDir() + "Demo/demo-src";
        assertTrue(new File(road, "lib/util.h").isFile());
        List<Github> saved = ProjectListManager.getInstance(app).getProjectList();
        assertEquals(2, saved.size());
        // Index 1: the import is appended after the seeded project at index 0.
        assertEquals("Demo", saved.get(1).getFullName());
        assertEquals(road, saved.get(1).getRoad());
    }

    @Test
    public void zipWithoutFolderEntriesIsSavedUnderItsTopFolder() throws Exception {
        Application app = prepare();
        zip(new File(Environment.getExternalStorageDirectory(), "nodir.zip"), "nodir-src/main.c", "nodir-src/lib/util.h");

        unzip("nodir.zip", "NoDir");
        // No entry names nodir-src on its own, yet the road still stops at that top folder rather
        // than at a file.
        assertEquals(StorageUtil.getLocalZipDir() + "NoDir/nodir-src", ProjectListManager.getInstance(app).getProjectList().get(0).getRoad());
    }

    @Test
    public void zipWithAnEntryOutsideItsFolderIsRefused() throws Exception {
        Application app = prepare();
        // Resolved under getLocalZipDir() + "Evil/", evil/.. leads back to Evil, the next .. to
        // the local zip dir, and the last one to its parent, which is where the check below looks.
        zip(new File(Environment.getExternalStorageDirectory(), "evil.zip"), "evil/", "evil/../../../escaped.txt");

        unzip("evil.zip", "Evil");
        assertEquals("创建失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(StorageUtil.getLocalZipDir(), "../escaped.txt").exists());
        // Nothing is recorded for a refused archive.
        assertTrue(ProjectListManager.getInstance(app).getProjectList().isEmpty());
    }

    @Test
    public void projectsInTheUpdateFolderAreImportedAtStart() throws Exception {
        Application app = prepare();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What a GitHub download leaves there: owner/repo/<top folder of the archive>.
        String tinyHttp = StorageUtil.getZipDir() + "octolab/tiny-http/tiny-http-master";
        String weather = StorageUtil.getZipDir() + "pyforge/weather-cli/weather-cli-master";
        write(new File(tinyHttp, "README.md"), "# tiny-http");
        write(new File(weather, "README.md"), "# weather-cli");
        // A plain file beside the owners, and an owner folder holding only a file, are passed over.
        write(new File(StorageUtil.getZipDir(), "notes.txt"), "notes");
        write(new File(StorageUtil.getZipDir() + "jsmith", "todo.txt"), "todo");

        // This openCodeTab takes no activity, unlike the one in ProjectsTestSupport.
        ListView projects = openCodeTab();
        List<String> names = shownNames(projects);
        // Sorted, so the check does not depend on the order in which the folders are found.
        names.sort(null);
        assertEquals(Arrays.asList("octolab/tiny-http", "pyforge/weather-cli"), names);
        List<String> roads = new ArrayList<>();
        for (Github g : ProjectListManager.getInstance(app).getProjectList()) {
            roads.add(g.getRoad());
        }
        assertTrue(roads.containsAll(Arrays.asList(tinyHttp, weather)));
        // With a default of true, a missing key would fail too: the import must have written
        // false.
        assertFalse("imported once", app.getSharedPreferences("code", Context.MODE_PRIVATE).getBoolean("ffirst", true));
    }
}
