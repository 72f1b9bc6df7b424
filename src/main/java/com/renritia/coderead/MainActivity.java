/*
 * Main screen of the app. On create it sends users who have not seen the guide to GuideActivity
 * and users who have not accepted both agreements to AgreementActivity; otherwise it sets up the
 * layout, starts the version check, device login and VIP reminder, applies night mode, builds the
 * bottom navigation and shows HomeFragment in R.id.sy. Each navigateTo method recolors the four
 * nav items through updateNavSelection and swaps a new fragment into R.id.sy. Server calls go
 * through apiRepository with callback objects that are given this activity, and
 * showAnnouncementDialog and showUpdateDialog move their dialog work onto the UI thread. State is
 * shared through the "code" SharedPreferences and SpUtils keys, and importZipProjects turns
 * folders under the zip directory into entries of the JSON list "listStr" while "ffirst" is true
 * and storage permission is granted.
 */
package com.renritia.coderead;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.renritia.coderead.model.Github;
import com.renritia.coderead.network.ApiRepository;
import com.renritia.coderead.network.model.VersionInfo;
import com.renritia.coderead.ui.code.CodeFragment;
import com.renritia.coderead.ui.guide.GuideActivity;
import com.renritia.coderead.ui.handbook.HandBookFragment;
import com.renritia.coderead.ui.home.HomeFragment;
import com.renritia.coderead.ui.settings.AgreementActivity;
import com.renritia.coderead.ui.settings.SettingsFragment;
import com.renritia.coderead.utils.DeviceIdUtil;
import com.renritia.coderead.utils.PermissionHelper;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.StorageUtil;
import com.renritia.coderead.utils.VipExpirationHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dialog.AlertDialogHelper;

/**
 * MainActivity - 主页面
 */
public class MainActivity extends AppCompatActivity {

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * 应用包名
     */
    private static String PACKAGE_NAME = "com.renritia.coderead";

    /**
     * These paths come from StorageUtil once, when the class is first loaded, and are not read
     * again later.
     */
    private static String PROJECTS_DIR = StorageUtil.getProjectsDir();

    private static String TEMP_DIR = StorageUtil.getTempDir();
    private static String ZIP_PATH = StorageUtil.getZipDir();
    public static ArrayList<String> collect;
    static String collection = StorageUtil.getCollectionDir();


    /**
     * activity and setting are assigned in beforeloading(); onResume, verifyStoragePermissions and
     * importZipProjects read them, so those methods depend on onCreate having reached
     * beforeloading().
     */
    Activity activity;
    SharedPreferences setting;
    /**
     * The navigation and refresh methods return early while this is null; onCreate places the
     * first fragment with getFragmentManager() directly and does not assign this field.
     */
    FragmentManager fragmentManager;
    Button b1, b2, b3;
    TextView settingNavText, codeNavText, handbookNavText;
    /**
     * When first is 1, navigateToCodeFragment gives the new CodeFragment no arguments; with any
     * other value it passes data under the key "data".
     */
    int first = 0;

    String data;
    FloatingActionButton addFab;
    AlertDialog.Builder builder;
    AlertDialog dialog;
    String vimei;
    String yh, ys;

    // ApiRepository 用于 API 调用
    private ApiRepository apiRepository;

    Handler handler = new MainActivityHandler(this);

    /**
     * 检查并显示系统公告
     * 从版本检查响应中获取公告信息
     * 
     * @param versionInfo 版本检查响应（包含公告信息）
     */
    final void checkAndShowAnnouncement(VersionInfo versionInfo) {
        // 检查响应中是否包含公告
        if (versionInfo.getAnnouncement() == null || 
            versionInfo.getAnnouncement().isEmpty()) {
            // 没有公告，直接返回
            return;
        }
        
        // 没有公告版本号时不显示
        if (versionInfo.getAnnouncementVersion() == null) {
            return;
        }
        
        // The stored "announcement_version" defaults to 0, so any nonzero version is shown on the
        // first run. For example, stored 2 with server 3 shows the dialog, while stored 3 with
        // server 3 does not. A lower server number also differs, so it is shown too. This method
        // does not store the version; it passes it on to showAnnouncementDialog.
        int lastShownVersion = SpUtils.getInstance(this).getInt("announcement_version", 0);
        // The null check above comes first because this comparison unboxes the announcement
        // version to an int, so it compares values rather than object identity.
        if (versionInfo.getAnnouncementVersion() != lastShownVersion) {
            // 新版本或首次启动，显示公告
            showAnnouncementDialog(versionInfo.getAnnouncement(), versionInfo.getAnnouncementVersion());
        }
        // 如果版本号相同，说明已经显示过，不再显示
    }
    
    /**
     * 检查应用版本更新
     */
    private void checkAppVersion() {
        // Any exception is swallowed, such as a missing package entry or an apiRepository that is
        // still null. In that case no check is made and nothing is reported.
        try {
            // 获取当前应用版本号
            android.content.pm.PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // versionCode is the integer build number that is sent to the server. The answer
            // arrives later in VersionCheckCallback, not in this method.
            int currentVersionCode = packageInfo.versionCode;
            
            // 调用版本检查 API（异步）
            apiRepository.checkVersion(currentVersionCode, new VersionCheckCallback(this));
        } catch (Exception e) {
            // 静默失败，不影响应用使用
        }
    }

    /**
     * 获取本地IP函数
     */

    public static String getLocalIPAddress(Context context) {
        String result = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getIpAddress() returns the address packed into an int, lowest byte first; this
            // returns it in dotted form. The result is "" only when there is no WifiManager.
            int ipInt = wifiInfo.getIpAddress();
            result = (ipInt & 0xFF) + "." + (ipInt >> 8 & 0xFF) + "." + (ipInt >> 16 & 0xFF) + "." + (ipInt >>> 24);
        }
        return result;
    }

    /**
     * 获取当前用户信息
     */
    final void loginVerify(String s) {
        try {
            // This only starts the user-info request, and UserInfoCallback handles the result. An
            // exception thrown while starting the request is ignored.
            apiRepository.getUserInfo(new UserInfoCallback(this));
        } catch (Exception e) {
            // 静默失败
        }
    }

    /**
     * 使用设备 ID 登录
     */
    private void performDeviceLogin() {
        // The same device ID is handed to the login request and to DeviceLoginCallback.
        String deviceId = DeviceIdUtil.getDeviceId(this);
        try {
            apiRepository.deviceLogin(deviceId, new DeviceLoginCallback(this, deviceId));
        } catch (Exception e) {
            // 静默失败
        }
    }

    private void showAnnouncementDialog(String announcement, int announcementVersion) {
        // runOnUiThread runs the runnable at once when called on the UI thread and queues it there
        // from any other thread, so this method may be called from a network callback thread.
        runOnUiThread(new AnnouncementRunnable(this, announcement, announcementVersion));
    }

    final void showUpdateDialog(VersionInfo versionInfo) {
        runOnUiThread(new UpdateDialogRunnable(this, versionInfo));
    }

    /**
     * The first icon and text pair is drawn as the selected item in blue 0xFF007AFF, and the other
     * three pairs turn gray 0xFF8E8E93. Callers reorder the arguments so the tapped item comes
     * first. The colors are ARGB with full alpha.
     */
    final void updateNavSelection(ImageView icon1, TextView text1, ImageView icon2, TextView text2, 
                                   ImageView icon3, TextView text3, ImageView icon4, TextView text4) {
        // 选中项：主题色
        icon1.setColorFilter(0xFF007AFF);  // 主题蓝色
        text1.setTextColor(0xFF007AFF);
        // 未选中项：灰色
        icon2.setColorFilter(0xFF8E8E93);
        text2.setTextColor(0xFF8E8E93);
        icon3.setColorFilter(0xFF8E8E93);
        text3.setTextColor(0xFF8E8E93);
        icon4.setColorFilter(0xFF8E8E93);
        text4.setTextColor(0xFF8E8E93);
    }

    public void beforeloading() {
        activity = this;
        setting = getSharedPreferences("code", MODE_PRIVATE);
        // Night mode is only switched on here; a false or missing "night" leaves the current
        // default mode unchanged.
        boolean night = setting.getBoolean("night", false);
        if (night) {
            //设置日夜间模式，取决于setDefaultNightMode的参数值
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        //首次启动，既没有存电话也没有存vip状态
        if (SpUtils.getInstance(activity).getString("vip", "00").equals("00")) {
            // A "vip" value still at its "00" default means no VIP state has been saved, so
            // "chunjing" is reset to 0.
            SpUtils.getInstance(activity).setInt("chunjing", 0);
        }


    }


    //传入本地zip包路径，返回该zip包内所有文件的路径
    public List<File> getFile(File rootFile) {
        //获得项目文件夹下面所有文件以及文件夹
        List<File> fileList = new ArrayList<>();
        // rootFile must be a directory that can be listed. listFiles returns null for a plain file
        // or on an I/O error, and the loop uses the array as it is.
        File[] rootlist = rootFile.listFiles();
        //遍历文件夹里所有文件
        for (File file : rootlist) {
            //判断如果是文件则加入fileList
            if (file.isFile()) {
                // Only files are collected. Subfolders are walked depth-first as they are met, so
                // the result is in listFiles order and holds no directory entries.
                fileList.add(file);
            } else {
                //如果不是文件则为文件夹，重复调用此函数
                fileList.addAll(getFile(file));
            }
        }

        return fileList;
    }

    public void loading() {

        codeNavText = findViewById(R.id.code);
        handbookNavText = findViewById(R.id.shouce);
        settingNavText = findViewById(R.id.setting);
        TextView homeNavText = findViewById(R.id.home);
        addFab = findViewById(R.id.fab);
        b1 = null;
        b2 = null;
        b3 = null;


        //检测有没有项目文件夹，没有则创建文件夹
        final File projectDir = new File(PROJECTS_DIR + "project/");


        // This makes sure PROJECTS_DIR + "project/" exists before any project is stored there.
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        }


        //初始化底部导航
        LinearLayout navHome = findViewById(R.id.nav_home);
        LinearLayout navCode = findViewById(R.id.nav_code);
        LinearLayout navHandbook = findViewById(R.id.nav_handbook);
        LinearLayout navSetting = findViewById(R.id.nav_setting);
        ImageView iconHome = findViewById(R.id.icon_home);
        ImageView iconCode = findViewById(R.id.icon_code);
        ImageView iconHandbook = findViewById(R.id.icon_handbook);
        ImageView iconSetting = findViewById(R.id.icon_setting);

        // All views are looked up on the UI thread before this thread starts. NavSetupThread
        // receives them together with this activity, and start() runs it on a new thread.
        new NavSetupThread(
                this,
                navHome,
                iconHome,
                homeNavText,
                iconCode,
                iconHandbook,
                iconSetting,
                navCode,
                navHandbook,
                navSetting
        ).start();

        // The StorageUtil collection directory is created when it is absent, in the same way as
        // the project folder above. mkdirs also creates any missing parent folders, and its result
        // is not checked.
        File file = new File(MainActivity.collection);
        if(!file.exists()){

            file.mkdirs();

        }
    }


    public void navigateToCodeFragment() {
        if (fragmentManager == null) return;
        ImageView icon1 = findViewById(R.id.icon_home);
        ImageView icon2 = findViewById(R.id.icon_code);
        ImageView icon3 = findViewById(R.id.icon_handbook);
        ImageView icon4 = findViewById(R.id.icon_setting);
        TextView text1 = findViewById(R.id.home);
        // The code tab's icon and text are passed first, so that item is the one highlighted.
        updateNavSelection(icon2, codeNavText, icon1, text1, icon3, handbookNavText, icon4, settingNavText);
        //检查存储权限并导入本地项目
        verifyStoragePermissions(this);

        //碎片管理器显示指定碎片
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A new CodeFragment is created on every tap. verifyStoragePermissions runs first and
        // imports synchronously when permission is already held, so any new entries are already in
        // "listStr" when this fragment is built.
        Fragment fragment = new CodeFragment();
        if (first != 1) {
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            fragment.setArguments(bundle);
        }


        // replace removes whatever fragment sits in R.id.sy and adds this one. commit only
        // schedules the change, so it takes effect shortly after this call rather than at once.
        fragmentTransaction.replace(R.id.sy, fragment);

        fragmentTransaction.commit();
    }

    public void navigateToHandbookFragment() {
        if (fragmentManager == null) return;
        ImageView icon1 = findViewById(R.id.icon_home);
        ImageView icon2 = findViewById(R.id.icon_code);
        ImageView icon3 = findViewById(R.id.icon_handbook);
        ImageView icon4 = findViewById(R.id.icon_setting);
        TextView text1 = findViewById(R.id.home);
        // The handbook pair is passed first, so it is the highlighted item.
        updateNavSelection(icon3, handbookNavText, icon1, text1, icon2, codeNavText, icon4, settingNavText);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sy, new HandBookFragment());
        fragmentTransaction.commit();
    }

    public void navigateToHomeFragment() {
        if (fragmentManager == null) return;
        ImageView icon1 = findViewById(R.id.icon_home);
        ImageView icon2 = findViewById(R.id.icon_code);
        ImageView icon3 = findViewById(R.id.icon_handbook);
        ImageView icon4 = findViewById(R.id.icon_setting);
        TextView text1 = findViewById(R.id.home);
        // The home pair is passed first, so it is the highlighted item.
        updateNavSelection(icon1, text1, icon2, codeNavText, icon3, handbookNavText, icon4, settingNavText);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sy, new HomeFragment());
        fragmentTransaction.commit();
    }

    public void navigateToSettingFragment() {
        if (fragmentManager == null) return;
        ImageView icon1 = findViewById(R.id.icon_home);
        ImageView icon2 = findViewById(R.id.icon_code);
        ImageView icon3 = findViewById(R.id.icon_handbook);
        ImageView icon4 = findViewById(R.id.icon_setting);
        TextView text1 = findViewById(R.id.home);
        // The settings pair is passed first, so it is the highlighted item.
        updateNavSelection(icon4, settingNavText, icon1, text1, icon2, codeNavText, icon3, handbookNavText);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sy, new SettingsFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 只处理存储权限设置页返回
        if (requestCode == PermissionHelper.REQUEST_CODE_MANAGE_STORAGE) {
            // resultCode is not used; the permission is checked again after returning from the
            // settings screen.
            if (PermissionHelper.hasStoragePermission(this)) {
                // 权限已授予，刷新项目列表
                importZipProjects();
                // The import runs before the refresh, so a visible CodeFragment reloads a list
                // that already contains the new entries.
                refreshCodeFragmentIfVisible();
            } else {
                // 用户未授予权限，显示提示
                Toast.makeText(this, "未授予存储权限，部分功能将无法使用", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 检查是否需要显示引导页
        if (!SpUtils.getInstance(this).getBoolean("guide_shown", false)) {
            // When "guide_shown" is false, which is its default, the user is sent to the guide and
            // this activity ends before any layout or field is set up.
            startActivity(new Intent(this, com.renritia.coderead.ui.guide.GuideActivity.class));
            finish();
            return;
        }

        SharedPreferences setting = getSharedPreferences("code", MODE_PRIVATE);
        // Both keys default to false when missing, so a fresh install always goes to
        // AgreementActivity first.
        boolean ys = setting.getBoolean("ys", false);
        boolean yh = setting.getBoolean("yh", false);

        if (ys == true && yh == true) {
            //用户隐私协议和用户协议已经同意，跳转进入到软件主界面

            setContentView(R.layout.activity_main);

                // 初始化 ApiRepository
                apiRepository = new ApiRepository();

                // 启动时检查版本并进行设备登录
                checkAppVersion();
            // apiRepository must exist before these two calls. Each one only starts a request and
            // returns, and the results come back later through their callback objects.
            performDeviceLogin();

            // 检查并显示VIP到期提醒
            VipExpirationHelper.checkAndRemindVipExpiration(this);

            // 根据设置启用夜间模式
            beforeloading();

            //初始化控件

            loading();

            // Every navigateTo method returns early until something sets the fragmentManager
            // field, because this line uses getFragmentManager() instead.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.sy, new HomeFragment());
            fragmentTransaction.commit();

            Intent intent = getIntent();
            intent.getIntExtra("initsdk", 0);
        } else {
            //跳转到用户协议页面
            startActivity(new Intent(this, AgreementActivity.class));
            this.finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // 使用 PermissionHelper 处理权限结果
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // When handlePermissionResult returns true, the import and refresh run just as they do
        // after returning from the settings screen.
        if (PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            // 有存储权限，刷新项目列表
            importZipProjects();
            refreshCodeFragmentIfVisible();
        } else {
            // 无存储权限，检查是否需要弹窗说明
            if (PermissionHelper.shouldShowRationale(this)) {
                // 用户拒绝后再次点击，显示说明对话框
                AlertDialogHelper
                    .builder(this)
                    .setTitle("📁 需要存储权限")
                    .setMessage("此应用需要存储权限才能正常工作。\n\n请授予权限以继续使用。")
                    .setIcon(R.mipmap.coderead)
                    .setPositiveButton("重新授权", (dialogInterface, which) -> PermissionHelper.requestStoragePermission(this))
                    .setNegativeButton("取消", null)
                    .show();
            } else {
                // 永久拒绝
                AlertDialogHelper
                    .builder(this)
                    .setTitle("📁 需要存储权限")
                    .setMessage("无法加载本地项目，需要存储权限才能访问您的文件。\n\n请在设置中手动授予存储权限。")
                    .setIcon(R.mipmap.coderead)
                    .setPositiveButton("去设置", (dialogInterface, which) -> PermissionHelper.openAppSettings(this))
                    .setNegativeButton("取消", null)
                    .show();
            }
        }
    }


    /**
     * 刷新"我的代码"Fragment的项目列表
     * 如果当前显示的是"我的代码"Fragment，则刷新项目列表
     */
    private void refreshCodeFragmentIfVisible() {
        if (fragmentManager == null) {
            return;
        }
        
        try {
            // 获取当前显示的Fragment
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.sy);
            // Only a CodeFragment currently in R.id.sy is refreshed. Any other fragment, or an
            // empty container (instanceof is false for null), leaves the screen as it is, and the
            // toast appears only after a refresh.
            if (currentFragment instanceof CodeFragment) {
                // 当前显示的是"我的代码"Fragment，刷新列表
                CodeFragment codeFragment = (CodeFragment) currentFragment;
                codeFragment.refreshProjectList();
                // 显示简单的加载提示
                Toast.makeText(this, "已加载项目列表", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // 如果刷新失败，不影响用户体验
        }
    }

    @Override
    public void onResume() {
        // A ClassCastException thrown by super.onResume is caught and dropped so the checks below
        // still run. Any other exception propagates.
        try {
            super.onResume();
        } catch (ClassCastException e) {
            e.getMessage();
        }
        // A "phone" of "yk" resets "chunjing" to 0. Otherwise, when "vipveri" is still 0 and a
        // phone number has been stored, verifyVip asks the server and VipVerifyCallback receives
        // the answer.
        if (SpUtils.getInstance(activity).getString("phone", "00").equals("yk")) {
            SpUtils.getInstance(activity).setInt("chunjing", 0);
        } else if (SpUtils.getInstance(activity).getInt("vipveri", 0) == 0) {
            //可能电话号码没有初始化
            String phone = SpUtils.getInstance(activity).getString("phone", "00");
            if (!phone.equals("00") && !phone.equals("yk")) {
                // 从服务器验证 VIP 状态
                try {
                    apiRepository.verifyVip(new VipVerifyCallback(this));
                } catch (Exception e) {
                    // 静默失败
                }
            }
        }

        // A "state" of 1 is consumed: it is reset to 0, and this resume skips the import and the
        // VIP sync, so the next resume performs them. Otherwise importZipProjects is called, and
        // it does nothing once "ffirst" is false.
        if (SpUtils.getInstance(activity).getInt("state", 0) == 1) {
            SpUtils.getInstance(activity).setInt("state", 0);
        } else {
            importZipProjects();
            // The first resume that gets here only sets "firstlogin" to 1. Each later one starts a
            // new VipCheckThread.
            if (SpUtils.getInstance(activity).getInt("firstlogin", 0) == 0) {
                SpUtils.getInstance(activity).setInt("firstlogin", 1);
            } else {
                Thread sync = new VipCheckThread(MainActivity.this);
                sync.start();
            }
        }
        setting.getBoolean("ffirst", true);

    }


    /**
     * These static helpers only forward to PermissionHelper; their dialog and which arguments are
     * not read.
     */
    public static void onPermissionRationaleAccepted(Activity activity) {
        PermissionHelper.requestStoragePermission(activity);
    }

    public static void requestStorageClick(MainActivity activity, DialogInterface dialog, int which) {
        PermissionHelper.requestStoragePermission(activity);
    }

    public static void openAppSettingsClick(MainActivity activity, DialogInterface dialog, int which) {
        PermissionHelper.openAppSettings(activity);
    }

    /**
     * This runs on each visit to the code tab. Without storage permission it shows
     * PermissionHelper's explanation and passes the permission request as the callback to run from
     * it.
     */
    public void verifyStoragePermissions(Activity activity) {
        // 使用 PermissionHelper 检查并请求权限
        if (PermissionHelper.hasStoragePermission(activity)) {
            // 有权限则加载本地项目
            if (setting.getBoolean("ffirst", true)) {
                importZipProjects();
            }
        } else {
            // 没有权限则弹出动态授权框
            PermissionHelper.showPermissionRationale(activity, () -> PermissionHelper.requestStoragePermission(activity));
        }
    }

    public void importZipProjects() {
        // "ffirst" defaults to true, so the import runs on a fresh install and is then switched
        // off. Nothing in this class sets it back to true.
        if (setting.getBoolean("ffirst", true)) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Both the READ and WRITE storage permissions must be granted. If either is missing,
            // nothing happens and "ffirst" stays true, so a later call tries again.
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
                File zip = new File(ZIP_PATH);
                // When the zip directory does not exist, the flag is still cleared below, so
                // folders added to it later are not imported by this method.
                if (zip.exists()) {


                    //第一个Zippath的子文件夹，ZIP包名文件夹
                    File[] zipDirs = zip.listFiles();
                    // An empty or unlistable zip directory also clears "ffirst" and returns early.
                    if (zipDirs == null || zipDirs.length <= 0) {
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putBoolean("ffirst", false);
                        editor.commit();
                        return;
                    }
                    // count starts at 0 and never changes, so each zip folder contributes only the
                    // first entry listFiles returns at the project level and at the source level.
                    // listFiles has no defined order, so which entry that is depends on the file
                    // system.
                    int count = 0;
                    for (int i = 0; i < zipDirs.length; i++) {
                        //第二个子文件夹，zip包下面的项目
                        File[] projectDirs = zipDirs[i].listFiles();
                        // listFiles gives null for a plain file, which holds no project.
                        if (projectDirs != null && projectDirs.length > count) {
                            //第三个file是使用者导入zip包内真正的项目源码
                            File[] sourceDirs = projectDirs[count].listFiles();
                            if (sourceDirs != null && sourceDirs.length > count) {
                                // For a zip folder "demo" holding "app" which holds "src",
                                // resourcespath is ZIP_PATH + "demo/app/src" and the last Github
                                // argument is "demo/app". ZIP_PATH is used as given, so it must
                                // already end with a separator.
                                String resourcespath = ZIP_PATH + zipDirs[i].getName() + "/" + projectDirs[count].getName() + "/" + sourceDirs[count].getName();
                                SharedPreferences shared = activity.getSharedPreferences("code", MODE_PRIVATE);
                                // The list is read again for every zip folder, so entries
                                // committed in earlier passes of this loop are kept and the new
                                // entry is appended. shared is the same "code" file that setting
                                // points to.
                                String listStr = shared.getString("listStr", "");
                                Gson gson = new Gson();
                                Time t = new Time();
                                t.setToNow(); // 取得系统时间。
                                int year = t.year;
                                int month = t.month;
                                int date = t.monthDay;
                                int hour = t.hour; // 0-23
                                int minute = t.minute;
                                int second = t.second;

                                // Time.month is 0-based, hence the +1. No field is zero-padded, so
                                // hour 9, minute 5 and second 7 give "9:5:7".
                                String time = year + "-" + (month + 1) + "-" + date + "-" + hour + ":" + minute + ":" + second;
                                List<Github> projects = new ArrayList<>();
                                Github github;
                                // An empty "listStr" means no saved list yet, so a fresh list is
                                // started; otherwise the stored JSON is parsed and extended. Both
                                // branches add the same entry, and no existing entry with the same
                                // path is looked for.
                                if (listStr.length() > 0) {
                                    //list重新转化为gson化后的string
                                    projects = gson.fromJson(listStr, new ResponseTypeToken().getType());
                                    github = new Github(projectDirs[count].getName(), time, "i", resourcespath, zipDirs[i].getName() + "/" + projectDirs[count].getName());
                                    projects.add(github);
                                    // commit writes synchronously, so the next pass of the loop
                                    // reads back the list that includes this entry.
                                    String list2Str = gson.toJson(projects);
                                    SharedPreferences.Editor editor = shared.edit();
                                    editor.putString("listStr", list2Str);
                                    editor.commit(); // 别忘了提交

                                } else {
                                    github = new Github(projectDirs[count].getName(), time, "i", resourcespath, zipDirs[i].getName() + "/" + projectDirs[count].getName());
                                    projects.add(github);
                                    String list2Str = gson.toJson(projects);
                                    SharedPreferences.Editor editor = shared.edit();
                                    editor.putString("listStr", list2Str);
                                    editor.commit(); // 别忘了提交

                                }
                            }
                        }
                    }

                }
                // This line is reached whenever both permissions are granted, whether or not
                // anything was imported. As a result, the zip directory is scanned at most once
                // while "ffirst" is true.
                SharedPreferences.Editor editor = setting.edit();
                editor.putBoolean("ffirst",false);
                editor.commit();
            }
        }
    }
}
