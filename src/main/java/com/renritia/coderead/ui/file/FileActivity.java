/*
 * Browses external storage as a folder list with a breadcrumb bar above it, and when the user
 * enters a name and confirms, appends a record to a JSON list in the "code" preferences and
 * closes. onCreate inflates the layout, loading wires the confirm button and the breadcrumb bar,
 * viewloading wires row taps, and then storage permission decides whether the list is filled now
 * or after a grant. storagePath, the breadcrumb labels in mDatas and currentFiles form shared
 * state that row taps, breadcrumb taps and Back each rewrite together. loading must run before
 * viewloading, because loading is where listView is assigned.
 */
package com.renritia.coderead.ui.file;

import dialog.AlertDialogHelper;
import common.HorizontalItemClickListener;
import common.OnCurrentImgChangedListener;
import common.PathBarAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renritia.coderead.R;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.utils.PermissionHelper;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.widget.MyHorizontalScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileActivity extends AppCompatActivity {
    Activity activity = this;
    /**
     * Breadcrumb labels. Index 0 is the "  内部存储" label standing for the storage root, and each
     * later entry is one folder name below it, so the shown path is the root plus "/" plus labels
     * 1..n. mDatas1 is a scratch list for building a shortened copy; after each use it is replaced
     * with a new empty list.
     */
    private List<String> mDatas = new ArrayList<>();
    private List<String> mDatas1 = new ArrayList<>();
    private MyHorizontalScrollView mHorizontalScrollView;
    private PathBarAdapter mAdapter;

    /**
     * The directory currently listed. It is also the path saved into the record when the user
     * confirms.
     */
    String storagePath = Environment.getExternalStorageDirectory().toString();

    File root;
    /**
     * Fixed values written into every saved record by both branches of the confirm handler.
     */
    String name = "name";
    String idValue = "id";
    public EditText nameInput;
    TextView completeButton;

    int count = 0;

    String time;
    String road;

    // 用于文件列表的引用
    private ListView listView;
    public File[] currentFiles;
    public File currentParentFile;

    /**
     * 检查并请求权限
     */
    private void checkAndRequestPermission() {
        // Three outcomes: with permission the list loads at once; otherwise a rationale dialog is
        // shown first when PermissionHelper asks for one, or the request is made directly. Grants
        // come back through onRequestPermissionsResult or onActivityResult.
        if (PermissionHelper.hasStoragePermission(this)) {
            // 已有权限，初始化文件列表
            initializeFileList();
        } else if (PermissionHelper.shouldShowRationale(this)) {
            // 需要显示权限说明
            PermissionHelper.showPermissionRationale(this, () -> 
                PermissionHelper.requestStoragePermission(this)
            );
        } else {
            // 直接请求权限
            PermissionHelper.requestStoragePermission(this);
        }
    }

    /**
     * 初始化文件列表
     */
    private void initializeFileList() {
        try {
            // Resets storagePath to the storage root, so a later grant lists the top level.
            storagePath = Environment.getExternalStorageDirectory().toString();
            root = new File(storagePath);
            
            if (root.exists() && root.isDirectory()) {
                currentParentFile = root;
                // listFiles returns null when the directory cannot be read, which is why the null
                // check follows instead of building rows.
                currentFiles = root.listFiles();
                
                if (currentFiles != null) {
                    updateListView(currentFiles);
                } else {
                    Toast.makeText(this, "无法读取文件列表", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "存储目录不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "初始化文件列表失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示权限被拒绝的对话框
     */
    private void showPermissionDeniedDialog() {
        AlertDialogHelper.builder(this)
                .setTitle("⚠️ 权限获取失败")
                .setMessage("无法访问存储空间，请在设置中手动授予存储权限。\n\n没有此权限将无法导入本地代码文件。")
                .setIcon(R.mipmap.coderead)
                .setPositiveButton("去设置", (dialog, which) -> PermissionHelper.openAppSettings(this))
                .setNegativeButton("取消", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    /**
     * Static forwarders that take the activity explicitly and pass it to PermissionHelper or
     * finish it.
     */
    static void requestPermissionFromRationale(FileActivity activity) {
        PermissionHelper.requestStoragePermission(activity);
    }

    static void openSettingsFromDialog(FileActivity activity, DialogInterface dialog, int which) {
        PermissionHelper.openAppSettings(activity);
    }

    static void exitOnPermissionDenied(FileActivity activity, DialogInterface dialog, int which) {
        activity.finish();
    }
    /**
     * 更新文件列表视图
     */
    private void updateListView(File[] files) {
        // Each row map uses the keys "icon" and "name", matching the from array given to
        // SimpleAdapter below. Rows keep listFiles order, which is not sorted. With null files no
        // adapter is set, so the previous list stays on screen.
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                HashMap<String, Object> map = new HashMap<>();
                
                if (files[i].isDirectory()) {
                    map.put("icon", R.mipmap.folder);
                } else {
                    map.put("icon", R.mipmap.file);
                }
                
                map.put("name", files[i].getName());
                listItem.add(map);
            }

            listItem.size();

            SimpleAdapter adapter = new SimpleAdapter(this, listItem,
                    R.layout.listitem,
                    new String[]{"icon", "name"},
                    new int[]{R.id.imageView1, R.id.text});
            
            // listView is assigned in loading, so this must not run before loading.
            listView.setAdapter(adapter);
        }
    }


    public void loading() {
        nameInput = findViewById(R.id.ed);
        completeButton = findViewById(R.id.complete);

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name only shows a toast and leaves the screen open; nothing is saved.
                if (nameInput.getText().toString().length() > 0) {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("code", Context.MODE_PRIVATE);
                    String listStr = sharedPreferences.getString("listStr", "");
                    Gson gson = new Gson();

                    // Time.month counts from 0, hence the +1. Fields are not zero-padded: month
                    // index 2, minute 7 and second 3 give "...-3-...:7:3".
                    Time t = new Time();
                    t.setToNow();
                    int year = t.year;
                    int month = t.month + 1;
                    int day = t.monthDay;
                    int hour = t.hour; // 0-23
                    int minute = t.minute;
                    int second = t.second;
                    time = year + "-" + month + "-" + day + "-" + hour + ":" + minute + ":" + second;
                    System.out.println(year + "-" + month + "-" + day + "-" + hour + ":" + minute + ":" + second);

                    // The saved path is the directory being viewed when the button is pressed, not
                    // a selected file.
                    road = storagePath;

                    // An empty string means nothing has been stored yet. Otherwise the stored JSON
                    // is parsed as a List of Github, the new record is appended, and the whole
                    // list is written back. commit writes synchronously before the toast and
                    // finish.
                    if (listStr.length() > 0) {
                        // 如果SharedPreferences中有数据，则加载并添加新项
                        Type type = new TypeToken<List<Github>>() {
                        }.getType();
                        List<Github> projects = gson.fromJson(listStr, type);
                        projects.add(new Github(name, time, idValue, road, nameInput.getText().toString()));
                        String jsonString = gson.toJson(projects);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("listStr", jsonString);
                        editor.commit();
                    } else {
                        // 如果SharedPreferences中没有数据，则创建新数据
                        Github item = new Github(name, time, idValue, road, nameInput.getText().toString());
                        List<Github> projects = new ArrayList<>();
                        projects.add(item);

                        String jsonString = gson.toJson(projects);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("listStr", jsonString);
                        editor.commit();
                    }

                    // 显示成功消息
                    Toast.makeText(getApplicationContext(), "导入完成", Toast.LENGTH_SHORT).show();
                    // When "vip" is "00", which is also the default for a missing key, usecount1
                    // is set to count - 1. count is 0 in this class, so the value written is -1.
                    if (SpUtils.getInstance(activity).getString("vip", "00").equals("00")) {
                        SpUtils.getInstance(activity).setInt("usecount1", count - 1, 32400);
                    }
                    // Closes the screen after a successful save.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "请输入名称", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // viewloading sets the row listener on this reference, so it must be assigned before
        // viewloading runs.
        listView = findViewById(R.id.filelist);
        // The first label stands for the storage root; later labels are folder names.
        mDatas.add("  内部存储");
        mDatas.size();
        mHorizontalScrollView = findViewById(R.id.id_horizontalScrollView);
        mHorizontalScrollView.setVisibility(View.GONE);
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        mAdapter = new PathBarAdapter(this, mDatas);

        mHorizontalScrollView.setCurrentImageChangeListener(new OnCurrentImgChangedListener() {
            @Override
            public void onCurrentImgChanged(int position, View viewIndicator) {
            }
        });

        mHorizontalScrollView.setOnItemClickListener(new HorizontalItemClickListener() {
            @Override
            public void onClick(View v, int pos) {
                // 权限检查
                if (!PermissionHelper.hasStoragePermission(activity)) {
                    Toast.makeText(activity, "没有存储权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // Rebuilds the path from labels 0..pos, skipping label 0 because the root comes
                // from Environment. Example: labels ["  内部存储","DCIM","Camera"] with pos 1 give
                // storagePath root + "/DCIM" and leave labels ["  内部存储","DCIM"].
                storagePath = Environment.getExternalStorageDirectory().toString();
                for (int i = 0; i <= pos; i++) {
                    mDatas1.add(mDatas.get(i));
                    if (i > 0) {
                        storagePath = storagePath + "/" + mDatas.get(i);
                    }
                }
                // Swaps the shortened copy in and gives mDatas1 a fresh empty list, so the next
                // navigation starts from an empty scratch list.
                mDatas = mDatas1;
                mDatas1 = new ArrayList<>();
                mAdapter = new PathBarAdapter(activity, mDatas);
                // The bar is re-initialised with a new adapter so it shows only the kept labels.
                mHorizontalScrollView = findViewById(R.id.id_horizontalScrollView);
                mHorizontalScrollView.initDatas(mAdapter);
                mHorizontalScrollView.notifyCurrentImgChanged();

                // 刷新文件列表视图
                try {
                    root = new File(storagePath);
                    currentFiles = root.listFiles();
                    
                    if (currentFiles != null) {
                        updateListView(currentFiles);
                    } else {
                        Toast.makeText(activity, "无法读取目录", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "读取目录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 初始化适配器
        mHorizontalScrollView.initDatas(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the return from the manage-storage settings screen; other request codes are
        // ignored here.
        if (requestCode == PermissionHelper.REQUEST_CODE_MANAGE_STORAGE) {
            if (PermissionHelper.hasStoragePermission(this)) {
                initializeFileList();
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup shows a long toast and closes the activity.
        try {
            setContentView(R.layout.filemanager);
            loading();
            viewloading();

            // 检查权限并初始化文件列表
            if (PermissionHelper.hasStoragePermission(this)) {
                initializeFileList();
            } else {
                checkAndRequestPermission();
            }
        } catch (Exception e) {
            Toast.makeText(this, "初始化失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }


    // 返回上一级目录
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up one level by dropping the last label. At the root (one label) it closes the
        // activity. Other keys go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (mDatas.size() > 1) {
            storagePath = Environment.getExternalStorageDirectory().toString();
            // Keeps all labels except the last and joins labels 1..n-2 onto the root. Example: ["
            // 内部存储","DCIM","Camera"] become ["  内部存储","DCIM"] with storagePath root + "/DCIM".
            for (int i = 0; i < mDatas.size() - 1; i++) {
                mDatas1.add(mDatas.get(i));
                if (i > 0) {
                    storagePath = storagePath + "/" + mDatas.get(i);
                }
            }
            mDatas = mDatas1;
            mDatas1 = new ArrayList<>();
            mAdapter = new PathBarAdapter(activity, mDatas);
            mHorizontalScrollView = findViewById(R.id.id_horizontalScrollView);
            mHorizontalScrollView.initDatas(mAdapter);
            mHorizontalScrollView.notifyCurrentImgChanged();

            // 刷新文件列表视图
            root = new File(storagePath);
            currentFiles = root.listFiles();
            updateListView(currentFiles);
        } else {
            activity.finish();
        }
        // For Back, super.onKeyDown is never called, so the navigation above replaces the default
        // Back handling.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // PermissionHelper decides from the request code and results whether storage access was
        // granted; a denial shows a dialog that can only go to settings or close.
        boolean granted = PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
        if (granted) {
            initializeFileList();
        } else {
            showPermissionDeniedDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void viewloading() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 检查文件访问权限
                if (currentFiles == null || position >= currentFiles.length) {
                    return;
                }
                
                // listFiles returns null for a plain file, and taps on files fall through without
                // any action. For a directory, null means it cannot be read.
                File[] files = currentFiles[position].listFiles();
                if (currentFiles[position].isDirectory()) {
                    if (files == null) {
                        System.out.println("访问受限");
                        Toast.makeText(activity, "无法访问此目录", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The path is extended only after the directory is known to be readable,
                        // so a refused folder leaves the state unchanged.
                        storagePath = storagePath + "/" + currentFiles[position].getName();
                    }
                    // The breadcrumb label is the row's "name" value, the same getName string used
                    // for the path.
                    HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(position);
                    mDatas.add(map.get("name").toString());
                    mAdapter = new PathBarAdapter(activity, mDatas);
                    mHorizontalScrollView = findViewById(R.id.id_horizontalScrollView);
                    mHorizontalScrollView.initDatas(mAdapter);
                    mHorizontalScrollView.notifyCurrentImgChanged();

                    // Moves the current directory to the tapped folder and reuses its listing, so
                    // listFiles is not called a second time.
                    currentParentFile = currentFiles[position];
                    currentFiles = files;
                    updateListView(currentFiles);
                }
            }
        });
    }
}
