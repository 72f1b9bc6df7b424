/*
 * Drives ViewActivity under Robolectric against a small project that setUp writes into a temporary
 * folder, and checks the file tree, tabs, colour themes, editing, the daily view limit,
 * favourites, reading statistics and the path bar. Each test calls open, which builds a new
 * activity from an Intent carrying the "road" and "fullname" extras and keeps it in the activity
 * field that every helper reads from. tap clicks a tree row by its visible name and then idles the
 * main looper. shownCode reads the last HTML page loaded into the code WebView, and texts lists
 * the labels of the tab or path bar. Several assertions read static fields of ViewActivity
 * (titleView, editfile, code), and tabs, expanded folders and the theme outlast one activity
 * within a test, which the reopen tests depend on.
 */
package com.renritia.coderead.ui.codeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.renritia.coderead.R;
import com.renritia.coderead.ui.vip.VipPurchaseActivity;
import com.renritia.coderead.utils.CodeViewLimitManager;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.StorageUtil;
import com.renritia.coderead.utils.VipManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {
    private static final String README = "# Demo\nA small project\n";
    /**
     * The editor test expects EditActivity to load exactly this text, and the viewer test looks
     * for the coloured "public" keyword from its first line.
     */
    private static final String MAIN = "public class Main {\n    int x = 1;\n}\n";
    /**
     * These bytes are written as logo.png, and the tests expect the viewer to open that file in an
     * image dialog with a drawable rather than as code.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /**
     * TemporaryFolder gives each test a fresh directory and removes it afterwards, so files that
     * one test deletes or renames never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File proj;
    /**
     * Holds the activity built by the latest open; after a second open, every helper reads views
     * from the new activity.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The managers are singletons over the first test's application; start each test afresh.
        for (Class<?> c : new Class<?>[]{CodeViewLimitManager.class, VipManager.class}) {
            // The name must match a static field in both manager classes, or getDeclaredField
            // throws and setUp fails before any test runs.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The object argument is ignored for a static field, so passing null clears it.
            f.set(null, null);
        }
        proj = tmp.newFolder("proj");
        write("README.md", README);
        write("src/Main.java", MAIN);
        write("src/util/Helper.java", "class Helper {}\n");
        write("docs/guide.txt", "read me\n");
        // The resulting tree has two folders (docs, src) and two top-level files (logo.png,
        // README.md), which are the rows the first assertion expects.
        Files.write(new File(proj, "logo.png").toPath(), PNG);
    }

    /**
     * Creates parent folders first, so nested paths such as src/util/Helper.java can be written;
     * the text is stored as UTF-8.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(proj, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // As the code tab (CodeFragment) opens a project.
    private Activity open(String road, String fullname) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class);
        intent.putExtra("road", road);
        intent.putExtra("fullname", fullname);
        // setup() moves the new activity through create, start and resume, so the tree, tabs and
        // code view exist when open returns.
        activity = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        return activity;
    }

    private ListView tree() {
        return activity.findViewById(R.id.view_tree);
    }

    /**
     * Each row is built through the adapter's getView with no recycled view, so all rows are read,
     * including any that would be off screen.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView tree = tree();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            rows.add(((TextView) row.findViewById(R.id.contentText)).getText().toString());
        }
        return rows;
    }

    /**
     * Rows are found by their visible text, so a name that appears twice always hits the first
     * row; a missing name fails with the current row list in the message.
     */
    private void tap(String name) {
        ListView tree = tree();
        int i = rows().indexOf(name);
        assertTrue(name + " in " + rows(), i >= 0);
        tree.performItemClick(tree.getAdapter().getView(i, null, tree), i, i);
        // Idling runs work the click posted to the main thread, so the assertions after a tap see
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the whole HTML page, so callers check for fragments of markup rather than the plain
     * file text.
     */
    private String shownCode() {
        WebView code = activity.findViewById(R.id.view_code);
        return shadowOf(code).getLastLoadDataWithBaseURL().data;
    }

    private List<String> texts(int containerId) {
        List<String> texts = new ArrayList<>();
        ViewGroup group = activity.findViewById(containerId);
        // The path bar wraps its labels in an inner LinearLayout; the tab bar's children are the
        // labels themselves.
        if (group.getChildAt(0) instanceof LinearLayout) {
            group = (ViewGroup) group.getChildAt(0);
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }


    @Test
    public void opensProjectFilesInTabsAndImages() {
        open(proj.getPath(), "demo/proj");
        // The root row comes first, then folders, then files; logo.png sorting before README.md
        // shows that the order ignores case.
        assertEquals("[proj, docs, src, logo.png, README.md]", rows().toString());

        tap("README.md");
        assertTrue(shownCode().contains("# Demo\nA small project"));
        assertEquals("README.md", ViewActivity.titleView.getText().toString());
        tap("src");
        tap("Main.java");
        // The keyword is coloured and the markup of the code is escaped.
        assertTrue(shownCode().contains("\">public</span> <span"));
        assertEquals("[README.md, Main.java]", texts(R.id.view_tabs).toString());

        ((ViewGroup) activity.findViewById(R.id.view_tabs)).getChildAt(0).performClick();
        assertTrue(shownCode().contains("# Demo"));
        assertEquals("README.md", ViewActivity.titleView.getText().toString());
        assertEquals(new File(proj, "README.md"), ViewActivity.editfile);

        tap("logo.png");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) shadowOf(dialog).getView();
        assertNotNull(image.getDrawable());
        // Images open in a dialog and add no tab, so the count stays at 2.
        assertEquals(2, texts(R.id.view_tabs).size());

        // The tree was built while guide.txt still existed, so its row is still there; tapping it
        // gives the deleted-file toast and opens no tab.
        new File(proj, "docs/guide.txt").delete();
        tap("docs");
        tap("guide.txt");
        assertEquals("该文件已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(2, texts(R.id.view_tabs).size());
    }

    /**
     * Tabs are kept per project. Reopening proj shows only its own files that still exist:
     * other.txt belongs to proj2, and guide.txt was deleted before the reopen.
     */
    @Test
    public void reopenedProjectShowsTabsOfItsFilesStillThere() throws Exception {
        File other = tmp.newFolder("proj2");
        Files.write(new File(other, "other.txt").toPath(), "other\n".getBytes(StandardCharsets.UTF_8));
        open(other.getPath(), "proj2");
        tap("other.txt");
        open(proj.getPath(), "proj");
        tap("README.md");
        tap("src");
        tap("Main.java");
        tap("docs");
        tap("guide.txt");
        new File(proj, "docs/guide.txt").delete();

        open(proj.getPath(), "proj");
        assertEquals("[Main.java, README.md]", texts(R.id.view_tabs).toString());
        // No file is selected after a reopen until a tab or row is tapped.
        assertNull(ViewActivity.editfile);
        ((ViewGroup) activity.findViewById(R.id.view_tabs)).getChildAt(1).performClick();
        assertTrue(shownCode().contains("# Demo"));
        assertEquals("README.md", ViewActivity.titleView.getText().toString());
        tap("Main.java");
        // Tapping a file that already has a tab switches to that tab instead of adding a second
        // one.
        assertEquals("[Main.java, README.md]", texts(R.id.view_tabs).toString());
    }

    @Test
    public void themeChoiceColoursCodeAndHoldsOnNextOpen() {
        open(proj.getPath(), "proj");
        tap("README.md");
        activity.findViewById(R.id.view_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // Position of the theme in the grid; the label check that follows makes the test fail,
        // rather than pick another theme, if the list changes.
        int dracula = 4;
        View item = grid.getAdapter().getView(dracula, null, grid);
        assertEquals("dracula", ((TextView) item.findViewById(R.id.tx)).getText().toString());
        item.findViewById(R.id.im).performClick();

        assertTrue(shownCode().contains("background:#282a36"));
        WebView code = activity.findViewById(R.id.view_code);
        // The page background and the WebView background are the same colour, the latter with full
        // alpha (ff).
        assertEquals(0xff282a36, shadowOf(code).getBackgroundColor());

        // The chosen theme colours the WebView as soon as the activity is created, before any file
        // is opened.
        open(proj.getPath(), "proj");
        code = activity.findViewById(R.id.view_code);
        assertEquals(0xff282a36, shadowOf(code).getBackgroundColor());
        tap("README.md");
        assertTrue(shownCode().contains("background:#282a36"));
    }

    @Test
    public void editSavesFileAndViewerShowsNewText() throws Exception {
        open(proj.getPath(), "proj");
        tap("src");
        tap("Main.java");
        activity.findViewById(R.id.view_edit).performClick();
        // The viewer starts the editor for a result, and Robolectric records that start instead of
        // running it, so the test builds EditActivity from the recorded intent.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        HighlightEditor text = editor.findViewById(R.id.hed);
        assertEquals(MAIN, text.getText().toString());
        text.setText("public class Main { void run() {} }\n");
        // Keywords are coloured as the text changes: public, class, void.
        assertEquals(3, text.getText().getSpans(0, text.length(), ForegroundColorSpan.class).length);
        editor.findViewById(R.id.baocun).performClick();

        String saved = new String(Files.readAllBytes(new File(proj, "src/Main.java").toPath()), StandardCharsets.UTF_8);
        assertEquals("public class Main { void run() {} }\n", saved);
        // 1000 is the result code that the viewer receives below.
        assertEquals(1000, shadowOf(editor).getResultCode());
        // Robolectric does not deliver results by itself; receiveResult hands the editor's result
        // intent back to the viewer, which reloads the saved text.
        shadowOf(activity).receiveResult(edit, 1000, shadowOf(editor).getResultIntent());
        assertTrue(shownCode().contains("run()"));
        assertEquals(saved, ViewActivity.code);
    }

    @Test
    public void viewLimitStopsNonVipAndOffersVip() {
        // Nine views are already counted for today, so README.md is the tenth and still shows, and
        // Main.java is refused with a dialog that names 10.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        RuntimeEnvironment.getApplication().getSharedPreferences("code_view_limit", Context.MODE_PRIVATE)
                .edit().putString("last_date", today).putInt("view_count", 9).commit();
        open(proj.getPath(), "proj");
        tap("README.md");
        assertTrue(shownCode().contains("# Demo"));

        tap("src");
        tap("Main.java");
        // The WebView still holds README.md's page, which has no "Main".
        assertFalse(shownCode().contains("Main"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("10"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPurchaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Images never use up the count.
        tap("logo.png");
        // The image still opens after the limit is reached.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView() instanceof ImageView);
    }

    /**
     * Without VIP, collecting opens VipPurchaseActivity and copies nothing. The test then moves
     * README.md into the collection folder itself, to check that a favourite opens in the viewer.
     */
    @Test
    public void collectIsVipOnlyAndFavouritesOpenInViewer() {
        open(proj.getPath(), "proj");
        tap("README.md");
        activity.findViewById(R.id.view_collect).performClick();
        assertEquals(VipPurchaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File collected = new File(StorageUtil.getCollectionDir(), "README.md");
        assertFalse(collected.exists());

        new File(StorageUtil.getCollectionDir()).mkdirs();
        new File(proj, "README.md").renameTo(collected);
        open(StorageUtil.getCollectionDir(), "collection");
        // For this folder the root row carries the favourites label instead of the folder name.
        assertEquals("个人收藏", rows().get(0));
        tap("README.md");
        assertTrue(shownCode().contains("# Demo"));
    }

    @Test
    public void viewerAddsToReadingStatistics() {
        open(proj.getPath(), "proj");
        tap("README.md");
        tap("src");
        tap("Main.java");
        android.content.SharedPreferences stats = activity.getSharedPreferences("code_statistics", Context.MODE_PRIVATE);
        // README has 2 lines and MAIN has 3, so the two views add up to 5.
        assertEquals(5, stats.getLong("total_code_lines", 0));
        assertTrue(stats.getLong("first_use_time", 0) > 0);
    }

    @Test
    public void foldersExpandCollapseAndKeepTheirState() {
        open(proj.getPath(), "proj");
        tap("src");
        tap("util");
        // Children are listed right after their folder, so util's Helper.java comes before src's
        // Main.java.
        assertEquals("[proj, docs, src, util, Helper.java, Main.java, logo.png, README.md]", rows().toString());
        tap("src");
        assertEquals("[proj, docs, src, logo.png, README.md]", rows().toString());
        tap("src");
        // Collapsing src keeps util expanded, so Helper.java returns when src is expanded again.
        assertTrue(rows().contains("Helper.java"));

        open(proj.getPath(), "proj");
        assertEquals("[proj, docs, src, util, Helper.java, Main.java, logo.png, README.md]", rows().toString());
        tap("proj");
        // Tapping the root collapses the whole tree.
        assertEquals("[proj]", rows().toString());
    }

    @Test
    public void pathBarJumpsToParentFolder() {
        open(proj.getPath(), "proj");
        assertEquals("[proj]", texts(R.id.view_path).toString());
        tap("src");
        tap("util");
        tap("Helper.java");
        // Every label except the last ends with two spaces and ">".
        assertEquals("[proj  >, src  >, util]", texts(R.id.view_path).toString());

        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.view_path)).getChildAt(0);
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[proj  >, src]", texts(R.id.view_path).toString());
        // Clicking a path label trims the bar after that folder and selects the folder's row in
        // the tree.
        assertEquals(rows().indexOf("src"), tree().getSelectedItemPosition());
    }
}
