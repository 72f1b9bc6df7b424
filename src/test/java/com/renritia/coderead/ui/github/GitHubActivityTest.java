package com.renritia.coderead.ui.github;

import static com.renritia.coderead.ui.github.ImportTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renritia.coderead.R;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.ui.codeview.ViewActivity;
import com.renritia.coderead.utils.ProjectListManager;
import com.renritia.coderead.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.GitHubServer;
import stubs.StubServer;

/**
 * Repository search, paging, download and import against a stub GitHub server. Conscrypt is off,
 * so the JDK's own TLS is used.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GitHubActivityTest {
    private Application app;
    private GitHubActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = prepare();
        // Tests call start() again to restore the stub after registering a failing handler.
        GitHubServer.start();
        activity = Robolectric.buildActivity(GitHubActivity.class).setup().get();
        list = activity.findViewById(R.id.ghlist);
    }

    /** Picks the spinner entries and submits the word, as the user does; waits for the answer. */
    private void search(int language, int sort, String word) throws InterruptedException {
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(language);
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(sort);
        // Lets the spinner selections take effect before the query is submitted.
        idle();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(word, true);
        // The progress bar hides when a load ends, whether it succeeded or failed.
        waitFor(() -> activity.findViewById(R.id.img_pgbar).getVisibility() == View.GONE);
    }

    private View shownRow(int position) {
        // A ListView has children only after measure and layout. 2000 px is tall enough for every
        // sample row. Laying out after setSelection also fires the scroll that loads more.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        // The adapter is null until the first search.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fullname)).getText().toString());
        }
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchesByWordLanguageAndSortAndLoadsMoreOnScroll() throws Exception {
        // Language "all", sort "updated": every sample repository with "a" in it, newest first.
        search(0, 3, "a");
        assertEquals(Arrays.asList("jsmith/todo-web", "pyforge/weather-cli", "octolab/tiny-http", "octolab/json-lite"),
                shownNames());
        View row = shownRow(0);
        assertEquals("Todo list web app in plain JavaScript", text(row, R.id.text));
        assertEquals("127", text(row, R.id.stars));
        assertEquals("JavaScript", text(row, R.id.language));
        assertEquals("1KB", text(row, R.id.download));
        // The owner's avatar arrives from its host and becomes the row's left picture.
        TextView name = row.findViewById(R.id.fullname);
        waitFor(() -> name.getCompoundDrawables()[0] != null);

        // Scrolling to the end asks for page 2; the sample has no second page, so the rows stay.
        assertEquals(2, activity.nextPage);
        list.setSelection(3);
        shownRow(0);
        // nextPage advances even though page 2 is empty.
        waitFor(() -> activity.nextPage == 3);
        assertEquals(4, list.getAdapter().getCount());
        // Back to the top, and wait for the load to end, before the next jump to the end.
        list.setSelection(0);
        shownRow(0);
        waitFor(() -> !activity.isLoading);

        // A page whose connection fails is reported and ends the loading.
        StubServer.register(exchange -> { throw new IOException("connection lost"); }, "api.github.com");
        list.setSelection(3);
        shownRow(0);
        // A failed page gets the same toast as an empty one, and loading is cleared.
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()) && !activity.isLoading);
        GitHubServer.start();
        list.setSelection(0);
        shownRow(0);
        waitFor(() -> !activity.isLoading);

        // Language "python", sort "stars".
        search(2, 1, "a");
        assertEquals(Arrays.asList("pyforge/weather-cli"), shownNames());

        // The word is sent encoded, so "C++" is looked for as written; no sample holds it.
        search(0, 0, "C++");
        assertTrue(shownNames().isEmpty());
    }

    @Test
    public void emptyWordIsRefused() throws Exception {
        SearchView searchView = activity.findViewById(R.id.searchView);
        // Both the empty and the blank query are refused: no adapter is set and no load starts.
        searchView.setQuery("", true);
        searchView.setQuery("   ", true);
        idle();
        assertNull(list.getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.img_pgbar).getVisibility());
        assertFalse(activity.isLoading);
    }

    @Test
    public void failedSearchIsReported() throws Exception {
        // GitHub refuses words longer than 256 characters (422, no "items").
        char[] longWord = new char[300];
        Arrays.fill(longWord, 'x');
        search(0, 0, new String(longWord));
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // After a failure an empty adapter is set, not null.
        assertEquals(0, list.getAdapter().getCount());
        // The loading has ended: the next search runs.
        search(0, 0, "json");
        assertEquals(Arrays.asList("octolab/json-lite"), shownNames());

        // A lost connection is reported the same way, for a typed search and for one that a
        // tutorial's language starts, and ends the loading too.
        StubServer.register(exchange -> { throw new IOException("connection lost"); }, "api.github.com");
        ShadowToast.reset();
        search(0, 0, "json");
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // The "name" extra starts a search as the activity is created.
        GitHubActivity named = Robolectric.buildActivity(GitHubActivity.class, new Intent().putExtra("name", "Java")).setup().get();
        waitFor(() -> !named.isLoading);
        GitHubServer.start();
        search(0, 0, "json");
        assertEquals(Arrays.asList("octolab/json-lite"), shownNames());
    }

    @Test
    public void downloadUnzipsIntoStorageAddsTheProjectAndOpensItInTheViewer() throws Exception {
        search(0, 0, "json");
        View row = shownRow(0);
        assertEquals("octolab/json-lite", text(row, R.id.fullname));
        // Without all-files access the tap only asks for it; once it is granted, the next tap downloads.
        AppOpsManager ops = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED means no all-files access, so the tap only shows the request dialog.
        shadowOf(ops).setMode("android:manage_external_storage", activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        row.findViewById(R.id.download).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, row.findViewById(R.id.download_progress_container).getVisibility());
        shadowOf(ops).setMode("android:manage_external_storage", activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        row.findViewById(R.id.download).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_progress_container).getVisibility());
        waitFor(() -> "项目下载成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar is full, and the panel hides 1500 ms later.
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
        assertEquals("下载成功！", text(row, R.id.toast));
        advance(Duration.ofMillis(1500));
        assertEquals(View.GONE, row.findViewById(R.id.download_progress_container).getVisibility());

        // Unzipped under the owner/repo path. The top folder comes from the archive.
        String road = StorageUtil.getZipDir() + "octolab/json-lite/json-lite-master";
        assertTrue(new File(road, "src/jsonlite/JsonParser.java").isFile());
        assertFalse("the archive is removed", new File(StorageUtil.getProjectsDir() + "octolab/json-litejson-lite.zip").exists());
        List<Github> saved = ProjectListManager.getInstance(app).getProjectList();
        assertEquals(1, saved.size());
        assertEquals("70112302", saved.get(0).getId());
        assertEquals(road, saved.get(0).getRoad());

        // A repeat while the 30 s download mark stands, and one after it lapsed: the project is
        // found in the list; nothing more is downloaded or added.
        ShadowToast.reset();
        row.findViewById(R.id.download).performClick();
        assertEquals("项目已下载", ShadowToast.getTextOfLatestToast());
        // 31 s puts the time past the 30 s download mark.
        advance(Duration.ofSeconds(31));
        ShadowToast.reset();
        // shownRow lays the list out again, so the row is taken fresh.
        shownRow(0).findViewById(R.id.download).performClick();
        idle();
        assertEquals("项目已下载", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shownRow(0).findViewById(R.id.download_progress_container).getVisibility());
        assertEquals(1, ProjectListManager.getInstance(app).getProjectList().size());

        // The code tab lists it and opens it in the viewer, which shows its files.
        ListView projects = openCodeTab();
        assertEquals(Arrays.asList("octolab/json-lite"), ImportTestSupport.shownNames(projects));
        projects.performItemClick(ImportTestSupport.row(projects, 0), 0, 0);
        // The code tab starts the viewer through the application, so the intent is taken from
        // there and the viewer is built from it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), opened.getComponent().getClassName());
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, opened).setup().get();
        ListView tree = viewer.findViewById(R.id.view_tree);
        List<String> files = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            files.add(text(tree.getAdapter().getView(i, null, tree), R.id.contentText));
        }
        // containsAll, since the tree may hold more rows than these.
        assertTrue(files.toString(), files.containsAll(Arrays.asList("json-lite-master", "README.md", "src")));
    }
}
