/*
 * Lets the user browse external storage, pick a zip file, name a project and extract the archive
 * into a folder under zipDir. Browsing state lives in public fields shared with the listeners. The
 * list click listener, the path bar listener and the back key each change currentPath,
 * currentFiles and pathSegments, then rebuild the path bar and relist the directory. Confirming a
 * name posts message 1 to the handler, which runs extraction on a worker thread that posts message
 * 2 when it finishes. Listing starts at creation only if storage permission is held, and otherwise
 * only after it is granted.
 */
package com.renritia.coderead;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import common.PathBarAdapter;
import dialog.AlertDialogHelper;
import com.renritia.coderead.utils.PermissionHelper;
import com.renritia.coderead.utils.StorageUtil;
import com.renritia.coderead.widget.MyHorizontalScrollView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件解压缩Activity
 * 处理ZIP文件的解压缩操作，包括文件浏览、权限检查和项目创建
 */
public class ZipActivity extends AppCompatActivity {

    // ==================== 核心控件 ====================
    public ListView fileListView;  // 文件列表视图
    /**
     * Gives listeners and inner code a handle on the activity; it always refers to this instance.
     */
    public final ZipActivity self = this;

    // ==================== 路径和文件管理 ====================
    public File currentDir;  // 当前浏览目录
    /**
     * Holds the listing shown in fileListView in the same order, so a list position indexes this
     * array directly. It must be replaced together with the list rows.
     */
    public File[] currentFiles;  // 当前文件列表
    /**
     * Display names for the path bar. Item 0 is the root label, and each later item is one
     * directory below external storage, so joining items 1 onward with "/" onto the root gives
     * currentPath.
     */
    public ArrayList pathSegments = new ArrayList();  // 路径段列表（用于面包屑显示）
    /**
     * Scratch list used while trimming pathSegments. It must be empty before each trim and is
     * replaced by a new list afterwards.
     */
    public ArrayList tempPathSegments = new ArrayList();  // 临时路径段列表（用于路径计算）

    // ==================== 路径导航 ====================
    public PathBarAdapter adapter;  // 路径导航条适配器
    public MyHorizontalScrollView pathBar;  // 自定义水平滚动视图（路径导航）

    // ==================== 项目信息 ====================
    public final String sourceTag = "i";  // 来源标识
    /**
     * Stays empty until unZipFile returns normally; the handler treats an empty value at
     * completion as a failed extraction.
     */
    public String extractedPath = "";  // 解压后的文件路径
    public String createTime;  // 创建时间

    // ==================== 存储路径 ====================
    public static String zipDir;
    /**
     * Holds either the directory being browsed or, once a zip is picked, that file's path. Name
     * confirmation and extraction read it as the archive path.
     */
    public String currentPath = Environment.getExternalStorageDirectory().toString();  // 当前文件路径

    // ==================== 解压结果 ====================
    public static String archiveRootName = new String();

    // ==================== 项目名称 ====================
    public String projectName = "name";

    // ==================== 提示对话框 ====================
    public AlertDialog.Builder notZipDialog;   // 不是zip文件提示
    /**
     * Kept as a builder, so each show() creates a new dialog around the same EditText.
     */
    public AlertDialog.Builder inputDialog;  // 输入项目名称对话框

    // ==================== Handler ====================
    public final ZipCreateHandler handler = new ZipCreateHandler(this);



    /**
     * 解压缩ZIP文件到指定目录
     *
     * @param zipFilePath ZIP文件路径
     * @param targetDir 目标目录
     * @throws IOException IO异常
     */
    public static void unZipFile(String zipFilePath, String targetDir) throws IOException {
        // 打开ZIP文件
        ZipFile zipFile = new ZipFile(zipFilePath);
        Enumeration<?> entries = zipFile.entries();
        // Acts as a first-entry flag: it starts at 1 and becomes 2 once the first entry has set
        // archiveRootName. That field is static, so it is shared by every call.
        int i = 1;
        // The canonical form resolves ".." and symbolic links, so the containment test below
        // compares real locations.
        String basePath = new File(targetDir).getCanonicalPath();

        // Entries are handled in archive order, and the first one alone decides archiveRootName. A
        // first entry "readme.txt" with no slash gives "readme.txt" itself.
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String name = entry.getName();

            // 获取文件顶级目录名（第一个条目）
            if (i == 1) {
                // The first entry's name up to its first slash is kept as the top-level folder;
                // "proj/" or "proj/a.txt" as first entry both give "proj".
                archiveRootName = name;
                if (archiveRootName.contains("/")) {
                    archiveRootName = archiveRootName.substring(0, archiveRootName.indexOf("/"));
                }
                i++;
            }

            // 构建目标文件路径
            String filePath = targetDir + "/" + name;
            // An entry such as "../x" resolves outside basePath and aborts the whole extraction
            // with an IOException after the archive is closed. Files already written are left in
            // place. Appending the separator keeps a sibling such as "target2" from passing a
            // prefix test against "target".
            String entryPath = new File(targetDir, name).getCanonicalPath();
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                zipFile.close();
                throw new IOException("Entry is outside of the target dir: " + name);
            }
            // Archives may omit directory entries, so the file branch also creates any missing
            // parent folders before writing.
            if (entry.isDirectory()) {
                // 如果是目录，创建目录
                File dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                // 如果是文件，解压文件
                String directory = filePath.substring(0, filePath.lastIndexOf("/"));
                File dir = new File(directory);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // 写入文件
                try (BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(targetDir + "/" + name));
                     BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry))) {
                    // Copies in 1024-byte chunks. read returns -1 at the entry's end, and only the
                    // count bytes actually read are written each time.
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    // Both streams are closed; the archive is closed before rethrowing, as on a
                    // rejected entry.
                    zipFile.close();
                    throw e;
                }
            }
        }
        // Reached only when every entry was extracted; a failed entry closed the archive above.
        zipFile.close();
    }

    /**
     * 验证存储权限，如果没有权限则请求
     */
    public static void verifyStoragePermissions(Activity activity) {
        // 检查是否有存储权限
        if (!PermissionHelper.hasStoragePermission(activity)) {
            // 没有权限，显示说明并请求权限
            PermissionHelper.showPermissionRationale(activity, new PermissionRunnable(activity, 1));
        }
    }

    /**
     * 初始化文件列表
     */
    public final void initializeFileList() {
        try {
            String rootPath = Environment.getExternalStorageDirectory().toString();
            // Resets browsing to the storage root but leaves pathSegments untouched, so the bar
            // and the path agree only while the bar holds just the root label, as it does after
            // loading().
            currentPath = rootPath;
            currentDir = new File(currentPath);

            // 检查目录是否存在和可访问
            boolean exists = currentDir.exists();
            boolean isDirectory = currentDir.isDirectory();

            // A missing or non-directory root, a null listing and any thrown exception each end in
            // a short toast, with the list left unchanged.
            if (exists && isDirectory) {
                // 获取文件列表
                currentFiles = currentDir.listFiles();

                String filesCount = (currentFiles != null) ? String.valueOf(currentFiles.length) : "null";

                if (currentFiles != null) {
                    // 更新列表视图
                    updateListView(currentFiles);
                } else {
                    Toast.makeText(ZipActivity.this, "\u65e0\u6cd5\u8bfb\u53d6\u6587\u4ef6\u5217\u8868", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ZipActivity.this, "\u5b58\u50a8\u76ee\u5f55\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ZipActivity.this, "\u521d\u59cb\u5316\u6587\u4ef6\u5217\u8868\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载布局和初始化控件
     */
    public void loading() {
        
        EditText nameInputEditText = findViewById(R.id.ed);
        fileListView = findViewById(R.id.filelist);

        // 初始化文件列表
        pathSegments.add("  \u5185\u90e8\u5b58\u50a8");
        int count = pathSegments.size();

        // 初始化路径导航栏
        pathBar = findViewById(R.id.id_horizontalScrollView);
        pathBar.setVisibility(View.GONE);
        pathBar.setVisibility(View.VISIBLE);
        adapter = new PathBarAdapter(ZipActivity.this, pathSegments);
        pathBar.setCurrentImageChangeListener(new NoOpImgChangedListener());
        // Taps on the bar trim the path to the tapped segment through PathItemClickListener, which
        // reads and replaces the fields set here.
        pathBar.setOnItemClickListener(new PathItemClickListener(ZipActivity.this));
        pathBar.initDatas(adapter);

        // 创建不是zip文件的提示对话框
        notZipDialog = new AlertDialog.Builder(ZipActivity.this, R.style.CustomDialog);
        notZipDialog.setTitle("\u53ea\u80fd\u89e3\u538bzip\u7c7b\u578b\u7684\u6587\u4ef6");
        notZipDialog.setPositiveButton("\u786e\u5b9a", new NoOpDialogClickListener());

        // 创建输入项目名称的对话框
        final EditText editText = new EditText(self);
        editText.setTextColor(Color.parseColor("#FFFFFFFF"));
        // Caps the typed project name at 60 characters; the name becomes a directory name under
        // zipDir.
        InputFilter[] filters = {
                new InputFilter.LengthFilter(60)
        };
        editText.setFilters(filters);

        inputDialog = new AlertDialog.Builder(ZipActivity.this, R.style.CustomDialog);
        inputDialog.setTitle("\u8bf7\u8f93\u5165\u9879\u76ee\u540d\u79f0").setView(editText);
        // A null negative listener still lets that button close the dialog, without any action.
        inputDialog.setNegativeButton("\u53d6\u6d88", null);
        // Confirmation checks the picked path and the typed name, then starts extraction through
        // the handler.
        inputDialog.setPositiveButton("\u786e\u5b9a", new ZipNameConfirmListener(ZipActivity.this, editText));
        // The builder shows the same EditText in each new dialog, so it leaves the closed one.
        inputDialog.setOnDismissListener(d -> ((ViewGroup) editText.getParent()).removeView(editText));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the storage-management request code is handled here. If permission is still missing
        // afterwards, the activity closes, because nothing could be listed.
        if (requestCode == PermissionHelper.REQUEST_CODE_MANAGE_STORAGE) {
            if (PermissionHelper.hasStoragePermission(this)) {
                // 权限已授予，初始化文件列表
                initializeFileList();
            } else {
                // 权限未授予，显示提示并关闭Activity
                Toast.makeText(this, "\u672a\u6388\u4e88\u5b58\u50a8\u6743\u9650\uff0c\u65e0\u6cd5\u8bbf\u95ee\u6587\u4ef6", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 初始化ZIP解压路径
        zipDir = StorageUtil.getLocalZipDir();

        // zipDir is static and is set before any extraction can start. loading() must run before
        // viewloading(), which uses the fileListView that loading() finds.
        try {
            setContentView(R.layout.filemanager);
            loading();  // 加载布局和控件
            viewloading();  // 设置点击事件

            // 检查存储权限
            if (PermissionHelper.hasStoragePermission(this)) {
                // 已有权限，初始化文件列表
                initializeFileList();
            } else {
                // 请求存储权限
                verifyStoragePermissions(this);
            }
        } catch (Exception e) {
            // Any exception from the layout, the view setup or the first listing closes the
            // activity after a long toast.
            Toast.makeText(this, "\u521d\u59cb\u5316\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks up one segment; rebuilding from the root label means segment 0 never adds
        // text to the path. Other keys go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Example: segments [root, DCIM, Camera] copy root and DCIM, giving the root + "/DCIM".
        // With only the root label left, back finishes the activity instead.
        if (pathSegments.size() > 1) {
            // 更新路径到上一级
            currentPath = Environment.getExternalStorageDirectory().toString();
            for (int i = 0; i < pathSegments.size() - 1; i++) {
                tempPathSegments.add(pathSegments.get(i));
                if (i > 0) {
                    currentPath += "/" + pathSegments.get(i);
                }
            }
            pathSegments = tempPathSegments;
            tempPathSegments = new ArrayList();

            // 更新路径导航栏
            adapter = new PathBarAdapter(self, pathSegments);
            pathBar = findViewById(R.id.id_horizontalScrollView);
            pathBar.initDatas(adapter);
            pathBar.notifyCurrentImgChanged();

            // 更新文件列表
            currentDir = new File(currentPath);
            // listFiles may return null here. updateListView then keeps the old rows while
            // currentFiles is null, so taps on the list do nothing.
            currentFiles = currentDir.listFiles();
            updateListView(currentFiles);
        } else {
            self.finish();
        }
        // Back returns false here, whether it moved up a level or finished the activity.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On denial, a dialog offers two buttons that pass codes 0 and 1 to
        // PermissionDialogListener; the activity itself stays open.
        if (PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            // 权限已授予
            initializeFileList();
        } else {
            // 权限被拒绝
            AlertDialogHelper.builder(this)
                    .setTitle("\ud83d\udcc1 \u9700\u8981\u5b58\u50a8\u6743\u9650")
                    .setMessage("\u89e3\u538b\u6587\u4ef6\u9700\u8981\u5b58\u50a8\u6743\u9650\u3002\n\n" +
                                  "\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6388\u4e88\u5b58\u50a8\u6743\u9650\u3002")
                    .setIcon(R.mipmap.coderead)
                    .setPositiveButton("\u53bb\u8bbe\u7f6e", new PermissionDialogListener(this, 0))
                    .setNegativeButton("\u53d6\u6d88", new PermissionDialogListener(this, 1))
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 更新文件列表视图
     *
     * @param files 文件数组
     */
    public final void updateListView(File[] files) {
        String filesLength = (files != null) ? String.valueOf(files.length) : "null";
        // Each row is a map whose icon and name keys feed imageView1 and text. Rows follow the
        // order of files, so list positions index currentFiles. A null array leaves the previous
        // adapter and rows in place.
        ArrayList data = new ArrayList();

        // 转换文件数组为列表数据
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                HashMap map = new HashMap();
                // 设置图标（文件夹或文件）
                if (files[i].isDirectory()) {
                    map.put("icon", R.mipmap.folder);
                } else {
                    map.put("icon", R.mipmap.file);
                }
                map.put("name", files[i].getName());
                data.add(map);
            }
            int dataSize = data.size();

            // 设置适配器
            SimpleAdapter listAdapter = new SimpleAdapter(
                    this,
                    data,
                    R.layout.listitem,
                    new String[]{"icon", "name"},
                    new int[]{R.id.imageView1, R.id.text}
            );
            fileListView.setAdapter(listAdapter);
        }
    }

    /**
     * Needs fileListView, so it must be called after loading().
     */
    public void viewloading() {
        // 文件列表项点击监听器
        fileListView.setOnItemClickListener(new ZipFileItemClickListener(ZipActivity.this));
    }

}
