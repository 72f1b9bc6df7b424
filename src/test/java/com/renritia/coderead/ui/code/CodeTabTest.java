/*
 * Drives MainActivity's code tab with saved projects laid out on disk. setUp resets the cached
 * managers and storage, then writes two GitHub-style and two ZIP-style project folders. Each test
 * saves a list through saveList, launches, opens the tab and reads what the rows show. The tests
 * cover search filtering, opening a project in ViewActivity, removing a project whose folder is
 * gone, renaming and deleting from a filtered list, and a truncated list file. Positions given to
 * row and performItemClick refer to the list as currently filtered.
 */
package com.renritia.coderead.ui.code;

import static com.renritia.coderead.ui.ProjectsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.ui.codeview.ViewActivity;
import com.renritia.coderead.utils.HistoryManager;
import com.renritia.coderead.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CodeTabTest {

    // Where GitHubItemClickListener unzips fullname "owner/repo": zip dir + fullname + "/" + first entry.
    private String jsonLite, tinyHttp;
    // Where UnzipRunnable extracts a ZIP named by the user: local zip dir + name + "/" + first entry.
    private String alpha, beta;

    @Before
    public void setUp() throws Exception {
        // reset() runs first: it clears the cached managers and empties the app root dir before
        // this test's folders are written.
        reset();
        jsonLite = StorageUtil.getZipDir() + "octolab/json-lite/json-lite-master";
        tinyHttp = StorageUtil.getZipDir() + "octolab/tiny-http/tiny-http-master";
        alpha = StorageUtil.getLocalZipDir() + "alpha/alpha-src";
        beta = StorageUtil.getLocalZipDir() + "beta/beta-src";
        layOut(jsonLite, "README.md", "src/jsonlite/JsonParser.java");
        layOut(tinyHttp, "README.md", "src/main/java/TinyServer.java");
        layOut(alpha, "main.c");
        layOut(beta, "lib/util.py");
    }

    private static Github gitHub(String id, String name, String road) {
        // The full name "octolab/" + name is what the rows show; the search for "tiny" matches it.
        return new Github(name, "2024-3-5-9:7:3", id, road, "octolab/" + name);
    }

    private static Github zip(String name, String road) {
        // Full name equals name and every record shares id "i", as the ZIP imports save them.
        return new Github(name, "2024-3-6-10:0:0", "i", road, name);
    }

    @Test
    public void listsSavedProjectsSearchesThemAndOpensOneInTheViewer() {
        saveList(gitHub("101", "json-lite", jsonLite), gitHub("102", "tiny-http", tinyHttp), zip("alpha", alpha));
        MainActivity activity = launch();
        ListView list = openCodeTab(activity);
        // Rows keep the saved order.
        assertEquals(Arrays.asList("octolab/json-lite", "octolab/tiny-http", "alpha"), shownNames(list));

        SearchView search = activity.findViewById(R.id.searchView);
        search.setQuery("tiny", true);
        idle();
        // setQuery with submit true filters the rows down to the one match.
        assertEquals(Arrays.asList("octolab/tiny-http"), shownNames(list));

        // The tap indexes the filtered list: it opens tiny-http, not the first saved project.
        list.performItemClick(row(list, 0), 0, 0);
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries the project's road and full name, and the open is recorded first in
        // recent history.
        assertEquals(tinyHttp, opened.getStringExtra("road"));
        assertEquals("octolab/tiny-http", opened.getStringExtra("fullname"));
        assertEquals(tinyHttp, HistoryManager.getInstance(activity).getRecentProjects(5).get(0).getPath());

        // An empty query, even without submit, restores all three rows.
        search.setQuery("", false);
        idle();
        assertEquals(3, shownNames(list).size());
    }

    @Test
    public void projectWhoseFolderIsGoneIsRemovedWithAMessage() {
        // Never laid out, so its road points at no folder.
        String gone = StorageUtil.getZipDir() + "octolab/gone/gone-master";
        saveList(gitHub("101", "json-lite", jsonLite), gitHub("103", "gone", gone));
        MainActivity activity = launch();
        ListView list = openCodeTab(activity);

        list.performItemClick(row(list, 1), 1, 0);
        idle();
        // Null: the viewer was not started for the missing folder.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("⚠️ 项目不存在", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("已自动删除无效项目记录", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("octolab/json-lite"), shownNames(list));
        // Both the shown rows and the managed list lose the record.
        assertEquals(Arrays.asList("octolab/json-lite"), savedNames());
    }

    @Test
    public void renameInASearchChangesOnlyThatProjectAndKeepsTheOthers() {
        // Every ZIP import is saved with the same id "i".
        saveList(zip("alpha", alpha), zip("beta", beta));
        MainActivity activity = launch();
        ListView list = openCodeTab(activity);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("beta", true);
        idle();

        // Row 0 of the filtered list is beta.
        row(list, 0).findViewById(R.id.modify).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("beta renamed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The new name still matches the "beta" query, so the row stays in view.
        assertEquals(Arrays.asList("beta renamed"), shownNames(list));

        activity.findViewById(R.id.nav_home).performClick();
        idle();
        list = openCodeTab(activity);
        // Leaving and reopening the tab shows the full list: alpha kept its name though it shares
        // beta's id.
        assertEquals(Arrays.asList("alpha", "beta renamed"), shownNames(list));
        assertEquals(Arrays.asList("alpha", "beta renamed"), savedNames());
    }

    @Test
    public void deleteAfterConfirmRemovesOnlyThatProjectsOwnFiles() {
        String mine = Environment.getExternalStorageDirectory() + "/mycode";
        File mineDir = new File(mine);
        mineDir.mkdirs();
        saveList(gitHub("101", "json-lite", jsonLite), gitHub("102", "tiny-http", tinyHttp),
                zip("alpha", alpha), zip("beta", beta), new Github("name", "2024-3-7-8:0:0", "id", mine, "mine"));
        MainActivity activity = launch();
        ListView list = openCodeTab(activity);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("tiny", true);
        idle();

        // Cancel keeps the project.
        row(list, 0).findViewById(R.id.delete).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the project by its full name.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("octolab/tiny-http"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, shownNames(list).size());

        // A GitHub project beside another of the same owner, deleted from a search's result.
        confirmDelete(list, 0);
        // Only tiny-http's folder goes; json-lite under the same owner keeps its files.
        assertFalse(new File(tinyHttp).exists());
        assertTrue(new File(jsonLite, "src/jsonlite/JsonParser.java").exists());
        activity.findViewById(R.id.nav_home).performClick();
        idle();
        list = openCodeTab(activity);
        // Reopening the tab drops the filter and shows the four left, in saved order.
        assertEquals(Arrays.asList("octolab/json-lite", "alpha", "beta", "mine"), shownNames(list));

        // The second ZIP import: both share the id "i".
        confirmDelete(list, 2);
        assertFalse(new File(beta).exists());
        // alpha, with the same id as beta, keeps its file.
        assertTrue(new File(alpha, "main.c").exists());
        assertEquals(Arrays.asList("octolab/json-lite", "alpha", "mine"), shownNames(list));

        // A local folder: only its record goes.
        row(list, 2).findViewById(R.id.delete).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mineDir.exists());
        assertEquals(Arrays.asList("octolab/json-lite", "alpha"), shownNames(list));
        // The record is gone from both the rows and the managed list.
        assertEquals(Arrays.asList("octolab/json-lite", "alpha"), savedNames());

        // A record without a road: the record goes and stays gone.
        saveList(gitHub("104", "no-road", ""));
        activity.findViewById(R.id.nav_home).performClick();
        idle();
        list = openCodeTab(activity);
        confirmDelete(list, 0);
        assertTrue(shownNames(list).isEmpty());
        assertTrue(savedNames().isEmpty());
    }

    @Test
    public void listFileCutShortLoadsAsNoProjects() throws Exception {
        // No list in the preferences, as after a reinstall, and a list file whose write was cut short.
        Files.write(new File(StorageUtil.getAppRootDir(), "project_list.json").toPath(), "[{\"name\":\"json-lite\",\"ro".getBytes());
        // Launching still succeeds and the tab shows no rows.
        assertTrue(shownNames(openCodeTab(launch())).isEmpty());
    }

    /** Confirms the delete dialog and waits for the background delete to report. */
    private static void confirmDelete(ListView list, int position) {
        // The toast count before the click lets the loop below tell when the delete has reported.
        int toasts = ShadowToast.shownToastCount();
        row(list, position).findViewById(R.id.delete).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 300 rounds of a 10 ms sleep plus looper idling, about 3 s, until a new toast
        // appears.
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == toasts; i++) {
            sleep(10);
            idle();
        }
        // If no new toast came in time, this checks whichever toast was shown last.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }
}
