package com.renritia.coderead;

import static com.renritia.coderead.network.BackendTestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renritia.coderead.model.Github;
import com.renritia.coderead.ui.codeview.ViewActivity;
import com.renritia.coderead.ui.feedback.FeedbackActivity;
import com.renritia.coderead.ui.file.FileActivity;
import com.renritia.coderead.ui.github.GitHubActivity;
import com.renritia.coderead.ui.order.OrderHistoryActivity;
import com.renritia.coderead.ui.vip.ActivationCodeActivity;
import com.renritia.coderead.ui.vip.DeviceManageActivity;
import com.renritia.coderead.ui.vip.VipPurchaseActivity;
import com.renritia.coderead.utils.ProjectListManager;
import com.renritia.coderead.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.BackendServer;
import stubs.GitHubServer;

/**
 * The app's start (README): starts the stand-in servers, launches MainActivity as the phone does and
 * goes through the screens a user reaches, printing what each shows and saving target/screens/*.png.
 * Not a test by surefire's name patterns: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppRun {
    private static final File SCREENS = new File("target/screens");
    private Application app;
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @Test
    public void run() throws Exception {
        BackendServer.start();
        GitHubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The phone's own: an ANDROID_ID and a shared storage volume.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "apprun-device");
        ShadowEnvironment.addExternalDir("sdcard");
        SCREENS.mkdirs();

        // First start: guide, agreement, main screen.
        Activity first = created(Robolectric.buildActivity(MainActivity.class).create());
        Activity guide = open(next(first));
        show(guide, "01-guide");
        for (int i = 0; i < 3; i++) click(guide, R.id.btn_next);
        show(guide, "02-guide-last");
        click(guide, R.id.btn_start);
        Activity agreement = open(next(created(Robolectric.buildActivity(MainActivity.class, next(guide)).create())));
        show(agreement, "03-agreement");
        click(agreement, R.id.btn_disagree);
        showDialog("04-agreement-refused");
        ShadowDialog.getLatestDialog().dismiss();
        click(agreement, R.id.btn_agree);
        Activity main = open(next(agreement));
        waitIdle(3000);
        show(main, "05-home");
        showDialog("06-start-dialog");

        // A later start goes straight to the main screen.
        main = open(new Intent(app, MainActivity.class));
        waitIdle(2000);
        for (int[] tab : new int[][]{{R.id.nav_code, 7}, {R.id.nav_handbook, 8}, {R.id.nav_setting, 9}, {R.id.nav_home, 10}}) {
            click(main, tab[0]);
            show(main, String.format("%02d-tab", tab[1]));
        }
        click(main, R.id.fab);
        showDialog("11-add-project");
        click(ShadowDialog.getLatestDialog(), R.id.option_favorites);
        showDialog("11-favourites-offer");
        ShadowDialog.getLatestDialog().dismiss();

        // GitHub: search, download the first result, open it in the viewer.
        Activity github = open(new Intent(app, GitHubActivity.class));
        ((SearchView) github.findViewById(R.id.searchView)).setQuery("json", true);
        waitIdle(3000);
        show(github, "12-github-search");
        ListView results = github.findViewById(R.id.ghlist);
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.getChildAt(0).findViewById(R.id.download).performClick();
        waitIdle(4000);
        show(github, "13-github-downloaded");
        click(main, R.id.nav_code);
        show(main, "14-code-tab");
        ListView projects = main.findViewById(R.id.fl);
        projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
        Activity viewer = open(next(main));
        show(viewer, "15-viewer");
        ListView tree = viewer.findViewById(R.id.view_tree);
        for (int i = tree.getAdapter().getCount() - 1; i >= 0; i--) {
            View row = tree.getAdapter().getView(i, null, tree);
            if (((TextView) row.findViewById(R.id.contentText)).getText().toString().contains(".")) {
                tree.performItemClick(row, i, i);
                break;
            }
        }
        waitIdle(500);
        show(viewer, "15-viewer-file");
        click(viewer, R.id.view_theme);
        showDialog("15-viewer-themes");
        ShadowDialog.getLatestDialog().dismiss();
        click(viewer, R.id.view_collect);
        System.out.println("== collect opens: " + next(viewer).getComponent().getShortClassName());
        click(viewer, R.id.view_edit);
        Intent editIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        Activity editor = open(editIntent);
        ((TextView) editor.findViewById(R.id.hed)).setText("# json-lite\nedited in Coderead\n");
        show(editor, "15-edit");
        click(editor, R.id.baocun);
        shadowOf(viewer).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitIdle(300);
        System.out.println("== viewer code after saving: " + ViewActivity.code);

        // Local folder and ZIP, from what the phone's storage holds.
        File storage = Environment.getExternalStorageDirectory();
        write(new File(storage, "mycode/src/Main.java"), "public class Main {\n    public static void main(String[] a) {}\n}\n");
        write(new File(storage, "mycode/README.md"), "# mycode\n");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "demo.zip")))) {
            zip.putNextEntry(new ZipEntry("demo/"));
            zip.putNextEntry(new ZipEntry("demo/src/main.c"));
            zip.write("int main(void) { return 0; }\n".getBytes());
            zip.putNextEntry(new ZipEntry("demo/README.md"));
            zip.write("# demo\n".getBytes());
        }
        Activity folder = open(new Intent(app, FileActivity.class));
        tapRow(folder, "mycode");
        ((EditText) folder.findViewById(R.id.ed)).setText("My Code");
        show(folder, "16-folder");
        click(folder, R.id.complete);
        Activity zips = open(new Intent(app, ZipActivity.class));
        show(zips, "17-zip");
        tapRow(zips, "demo.zip");
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Demo");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(2000);
        main = open(new Intent(app, MainActivity.class));
        click(main, R.id.nav_code);
        show(main, "18-code-tab-three-projects");

        // Feedback from settings, then VIP: buying (the payment answers unpaid), an activation code.
        click(main, R.id.nav_setting);
        click(main, R.id.advice);
        AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
        find(advice.getWindow().getDecorView(), EditText.class).setText("代码高亮很好用");
        advice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(1500);
        System.out.println("== feedback on the server: " + BackendServer.feedback());
        Activity purchase = open(new Intent(app, VipPurchaseActivity.class));
        click(purchase, R.id.layout_month);
        waitIdle(2000);
        show(purchase, "19-vip-purchase");
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast()
                + "; orders on the server: " + BackendServer.orders("apprun-device"));
        Activity activation = open(new Intent(app, ActivationCodeActivity.class));
        ((EditText) activation.findViewById(R.id.et_activation_code)).setText("ABCD-1234");
        click(activation, R.id.btn_bind);
        waitIdle(1500);
        show(activation, "20-activation");
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        Activity devices = open(new Intent(app, DeviceManageActivity.class));
        show(devices, "21-devices");
        click(devices, R.id.tv_device_id);
        System.out.println("== clipboard: " + app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        Activity orders = open(new Intent(app, OrderHistoryActivity.class));
        show(orders, "22-orders");
        click(orders, R.id.iv_back);
        System.out.println("== order history closed by its back button: " + orders.isFinishing());
        show(open(new Intent(app, FeedbackActivity.class)), "23-feedback");

        // Home with the reading statistics and recent projects, and a tutorial of the handbook.
        main = open(new Intent(app, MainActivity.class));
        show(main, "24-home-after-reading");
        click(main, R.id.nav_handbook);
        ListView languages = main.findViewById(R.id.hand);
        languages.measure(0, 0);
        languages.layout(0, 0, 1080, 1920);
        languages.getChildAt(0).findViewById(R.id.basic).performClick();
        open(next(main));
        showDialog("25-tutorial-tip");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitIdle(300);
        System.out.println("== tip after 不再提示, ts = " + app.getSharedPreferences("code", 0).getBoolean("ts", true));

        // Settings: FAQ, privacy, share, the VIP-only ad-free switch.
        click(main, R.id.nav_setting);
        for (int[] entry : new int[][]{{R.id.explain, 26}, {R.id.ys, 27}, {R.id.ad1, 28}}) {
            click(main, entry[0]);
            showDialog(entry[1] + "-settings-dialog");
            ShadowDialog.getLatestDialog().dismiss();
        }
        click(main, R.id.share);
        System.out.println("== share: " + shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));

        // The link screen, which no route opens: a prefix and an address.
        Activity link = open(new Intent(app, LinkActivity.class));
        ((Spinner) link.findViewById(R.id.ht)).setSelection(2);
        waitIdle(100);
        ((EditText) link.findViewById(R.id.ed)).setText("jsmith/todo-web");
        click(link, R.id.go);
        System.out.println("== link loads: " + shadowOf((WebView) link.findViewById(R.id.wb)).getLastLoadedUrl());

        // Code tab: rename a project, then delete another after its confirm dialog.
        click(main, R.id.nav_code);
        ListView list = main.findViewById(R.id.fl);
        list.getAdapter().getView(1, null, list).findViewById(R.id.modify).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("My Code renamed");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(300);
        for (Github project : ProjectListManager.getInstance(app).getProjectList()) {
            System.out.println("== saved project: " + project.getFullName() + " at " + project.getRoad());
        }
        list.getAdapter().getView(2, null, list).findViewById(R.id.delete).performClick();
        showDialog("29-delete-confirm");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(1500);
        show(main, "30-code-tab-after-rename-delete");
        System.out.println("== Demo's folder left: " + new File(StorageUtil.getLocalZipDir(), "Demo").exists()
                + "; the GitHub project's files left: " + new File(StorageUtil.getZipDir(), "octolab/json-lite").exists());

        // Night mode holds on the next start.
        backTo(main);
        click(main, R.id.nav_setting);
        click(main, R.id.night1);
        main = open(new Intent(app, MainActivity.class));
        click(main, R.id.nav_setting);
        show(main, "31-night-settings");
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** Taps the row of the file list (FileActivity, ZipActivity) that shows this name. */
    private void tapRow(Activity activity, String name) throws Exception {
        ListView list = activity.findViewById(R.id.filelist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                waitIdle(300);
                return;
            }
        }
    }

    /** An activity that finished in onCreate, as the phone then destroys it. */
    private Activity created(ActivityController<? extends Activity> controller) {
        return controller.destroy().get();
    }

    /** The user goes back to this screen: the phone destroys the screens opened before. */
    private void backTo(Activity screen) {
        for (ActivityController<? extends Activity> controller : shown) {
            if (controller.get() != screen) controller.pause().stop().destroy();
        }
        shown.clear();
    }

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        Activity activity = controller.get();
        waitIdle(1000);
        return activity;
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        waitIdle(300);
    }

    private void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        waitIdle(300);
    }

    /** Lets the main looper and the app's background threads run for a while. */
    private void waitIdle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void show(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name, activity.getClass().getSimpleName());
    }

    private void showDialog(String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), name, "dialog");
        }
    }

    private void save(View root, String name, String title) throws Exception {
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        texts(root, text);
        System.out.println("== " + name + " (" + title + "): " + text);
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
