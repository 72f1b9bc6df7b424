/*
 * Browses to a folder in external storage through FileActivity and saves it as a project, using
 * prepare, write, shown and tap from ImportTestSupport. The single test enters a folder and a
 * subfolder, checks that a volume key leaves the listing as it is and that back moves up one
 * level, then presses complete: first with no name, which is refused, then with a name. The saved
 * project list is read from ProjectListManager after each press.
 */
package com.renritia.coderead.ui.file;

import static com.renritia.coderead.ui.github.ImportTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.renritia.coderead.R;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.utils.ProjectListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {

    @Test
    public void browsesIntoAFolderAndAddsItAsAProjectUnderTheGivenName() throws Exception {
        Application app = prepare();
        // The folder is created under the external storage root, where the listing starts, so it
        // shows up as "mycode".
        File folder = new File(Environment.getExternalStorageDirectory(), "mycode");
        write(new File(folder, "README.md"), "# mine");
        write(new File(folder, "src/Main.java"), "class Main {}");

        FileActivity activity = Robolectric.buildActivity(FileActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.filelist);
        assertTrue(shown(list).contains("mycode"));
        tap(list, "mycode");
        assertEquals(Arrays.asList("README.md", "src"), shown(list));
        tap(list, "src");
        assertEquals(Arrays.asList("Main.java"), shown(list));
        // A volume key leaves the folder as it is.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(Arrays.asList("Main.java"), shown(list));
        // Back goes up one folder.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("README.md", "src"), shown(list));

        // An empty name is refused; nothing is saved and the screen stays.
        activity.findViewById(R.id.complete).performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After the refused press, the project list is still empty and the screen stays open.
        assertTrue(ProjectListManager.getInstance(app).getProjectList().isEmpty());

        ((EditText) activity.findViewById(R.id.ed)).setText("My Code");
        activity.findViewById(R.id.complete).performClick();
        assertEquals("导入完成", ShadowToast.getTextOfLatestToast());
        // A successful import closes the screen.
        assertTrue(activity.isFinishing());
        List<Github> saved = ProjectListManager.getInstance(app).getProjectList();
        assertEquals(1, saved.size());
        assertEquals("My Code", saved.get(0).getFullName());
        // The saved path is mycode, not src, because back had already returned the listing to
        // mycode; the folder being shown is the one that gets saved.
        assertEquals(folder.getPath(), saved.get(0).getRoad());
    }
}
