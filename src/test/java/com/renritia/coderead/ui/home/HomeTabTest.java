/*
 * Robolectric tests of MainActivity's home tab: its reading statistics, its recent projects list,
 * and the cards that start the importers and the VIP purchase. Each test begins from reset() in
 * setUp, then lays out project folders and a saved project list with ProjectsTestSupport's helpers
 * before launching. Recent projects appear only after they are opened from the code tab, so the
 * first test opens both there and then returns to home. next() pops one started intent at a time,
 * so every click that starts an activity is matched by exactly one pop.
 */
package com.renritia.coderead.ui.home;

import static com.renritia.coderead.ui.ProjectsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.ZipActivity;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.ui.codeview.ViewActivity;
import com.renritia.coderead.ui.file.FileActivity;
import com.renritia.coderead.ui.github.GitHubActivity;
import com.renritia.coderead.ui.vip.VipPurchaseActivity;
import com.renritia.coderead.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Returns null when nothing was started since the last pop, which is how the missing-folder
     * and VIP-offer cases show that no activity opened.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The recent list's row, after a layout pass that binds it. */
    private static View recentRow(RecyclerView rv, int position) {
        // RecyclerView binds view holders only during layout: the list is measured 1080 wide and
        // up to 1920 tall, then laid out at its measured height so both rows are bound.
        // findViewHolderForAdapterPosition would return null for a row that is not bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowName(RecyclerView rv, int position) {
        return ((TextView) recentRow(rv, position).findViewById(R.id.tv_project_name)).getText().toString();
    }

    @Test
    public void showsStatisticsRecentProjectsThatOpenInTheViewerAndTheImportCards() throws Exception {
        // The viewer's statistics: first use 36 hours ago is the second day.
        RuntimeEnvironment.getApplication().getSharedPreferences("code_statistics", Context.MODE_PRIVATE).edit()
                .putLong("first_use_time", System.currentTimeMillis() - 36L * 3600 * 1000)
                .putLong("total_code_lines", 123456).commit();
        // Trace: a first use 36 hours back falls on the second day, giving 2天; 123456 lines is
        // 12.3456 ten-thousands, shown with one decimal as 12.3w行.
        String alpha = StorageUtil.getLocalZipDir() + "alpha/alpha-src";
        String jsonLite = StorageUtil.getZipDir() + "octolab/json-lite/json-lite-master";
        layOut(alpha, "main.c");
        layOut(jsonLite, "README.md");
        saveList(new Github("alpha", "2024-3-6-10:0:0", "i", alpha, "alpha"),
                new Github("json-lite", "2024-3-5-9:7:3", "101", jsonLite, "octolab/json-lite"));
        MainActivity activity = launch();

        assertEquals("2天", ((TextView) activity.findViewById(R.id.tv_reading_days)).getText().toString());
        assertEquals("12.3w行", ((TextView) activity.findViewById(R.id.tv_code_lines)).getText().toString());
        // Hidden even though two projects are saved, since neither has been opened yet.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_recent_section).getVisibility());

        // Opening both projects from the code tab makes them recent, newest first.
        ListView list = openCodeTab(activity);
        // Opening order sets recency: the project opened second, json-lite, is listed first on the
        // home tab.
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 1), 1, 0);
        idle();
        // The two ViewActivity intents from these clicks are popped so that later calls to next()
        // see only newer starts.
        next(activity);
        next(activity);
        activity.findViewById(R.id.nav_home).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_recent_section).getVisibility());
        RecyclerView rv = activity.findViewById(R.id.rv_recent_projects);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Rows show the last constructor argument of Github ("octolab/json-lite", "alpha"), not
        // the first.
        assertEquals("octolab/json-lite", rowName(rv, 0));
        assertEquals("alpha", rowName(rv, 1));

        recentRow(rv, 0).performClick();
        Intent opened = next(activity);
        assertEquals(ViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(jsonLite, opened.getStringExtra("road"));

        // A recent project whose folder is gone only shows a message.
        new File(alpha, "main.c").delete();
        new File(alpha).delete();
        recentRow(rv, 1).performClick();
        assertNull(next(activity));
        assertEquals("项目文件不存在", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.card_github).performClick();
        assertEquals(GitHubActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.card_local_file).performClick();
        assertEquals(FileActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.card_zip).performClick();
        assertEquals(ZipActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void favouritesOfferVipToANonVipUser() {
        MainActivity activity = launch();
        activity.findViewById(R.id.card_favorites).performClick();
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("💎 VIP功能", shadowOf(offer).getTitle().toString());
        assertNull(next(activity));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(VipPurchaseActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
