/*
 * Handles the delete and rename icons of one project row, acting on the adapter's list and the
 * saved project list. Delete asks for confirmation, removes the record from the adapter's list and
 * clears its labels and tree expansion states; for records whose id is not the string id, a
 * background thread removes the project folder and reports back through a Handler, and the saved
 * list is rewritten only on success. Rename asks for a new name and saves it. Both reread the
 * saved list through savedList before writing, so projects a search hides stay stored.
 */
package com.renritia.coderead.ui.code;

import dialog.AlertDialogHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renritia.coderead.R;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.model.Label;
import com.renritia.coderead.utils.ProjectListManager;
import com.renritia.coderead.utils.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CodeItemClickListener implements View.OnClickListener {

    Activity activity;
    Github github;
    List<Github> githubs;
    /**
     * Set at the start of each click; cleanupProjectData reads and writes labels through them, so
     * it must run after onClick has set them.
     */
    SharedPreferences setting;
    Gson gson;

    CodeAdapter adapter;

    String fullname;
    String road;

    private static String PACKAGE_NAME = "com.renritia.coderead";
    private static String PROJECTS_DIR = StorageUtil.getProjectsDir();

    /**
     * Keeps references to the row's record, the adapter and the adapter's own list, so removals
     * and renames here show in the rows after notifyDataSetChanged.
     */
    public CodeItemClickListener(Github github, Activity activity, CodeAdapter adapter, List<Github> githubs) {
        this.github = github;
        this.fullname = github.getFullName();
        this.road = github.getRoad();
        this.activity = activity;
        this.adapter = adapter;
        this.githubs = githubs;
    }

    /**
     * 清理项目相关的标签和树展开状态数据
     */
    private void cleanupProjectData(Github github) {
        // Labels come from the label entry of the code preferences; a record with no road is
        // skipped.
        if (github.getRoad() == null || github.getRoad().equals("")) {
            return;
        }

        try {
            // 清理标签数据
            String labelData = setting.getString("label", "");
            if (labelData.length() > 0) {
                Type type = new TypeToken<List<Label>>() {
                }.getType();
                List<Label> labels = gson.fromJson(labelData, type);

                // 获取项目路径前缀
                String projectPath = github.getRoad();
                // Dropping the last segment gives the label prefix: road /s/zips/owner/repo/main
                // gives /s/zips/owner/repo. A road with no slash throws here, and the catch skips
                // the tree cleanup too.
                String projectDir = projectPath.substring(0, projectPath.lastIndexOf("/"));

                // 删除该项目的标签
                List<Label> toRemove = new ArrayList<>();
                for (Label label : labels) {
                    if (label.getRoad() != null && label.getRoad().startsWith(projectDir)) {
                        toRemove.add(label);
                    }
                }

                labels.removeAll(toRemove);

                // 保存更新后的标签列表
                String labelStr = gson.toJson(labels);
                SharedPreferences.Editor editor = setting.edit();
                editor.putString("label", labelStr);
                editor.commit();

            }

            // 清理树展开状态数据
            String projectPath = github.getRoad();

            // 清理代码树展开状态
            SharedPreferences treeSettings = activity.getSharedPreferences("tree_expand_state", Context.MODE_PRIVATE);
            SharedPreferences.Editor treeEditor = treeSettings.edit();
            Map<String, ?> allTreeStates = treeSettings.getAll();
            for (String key : allTreeStates.keySet()) {
                // The underscore after the road keeps /p/xy_src from matching road /p/x, while
                // /p/x_src is removed.
                if (key.startsWith(projectPath + "_")) {
                    treeEditor.remove(key);
                }
            }
            treeEditor.commit();

            // 清理文件树展开状态
            SharedPreferences fileTreeSettings = activity.getSharedPreferences("ftree_expand_state", Context.MODE_PRIVATE);
            SharedPreferences.Editor fileTreeEditor = fileTreeSettings.edit();
            Map<String, ?> allFileTreeStates = fileTreeSettings.getAll();
            for (String key : allFileTreeStates.keySet()) {
                if (key.startsWith(projectPath + "_")) {
                    fileTreeEditor.remove(key);
                }
            }
            fileTreeEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * 将Drawable转化为bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // Only a BitmapDrawable works; any other drawable type makes the cast throw
        // ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    /**
     * 缩放图片到指定宽高
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // 得到图片的宽，高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 得到缩放比例
        float scaleWidth = newWidth * 1.0f / width;
        // Each factor is target over source for its axis: 200x100 scaled to 50x50 gives 0.25 and
        // 0.5, and createBitmap applies them with filtering.
        float scaleHeight = newHeight * 1.0f / height;
        // 实例矩阵
        Matrix matrix = new Matrix();
        // 图片缩放
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
    }

    /**
     * Set by the delete thread and then checked with exists to decide which result to post.
     */
    File folder;

    /**
     * The saved list with this project removed (fullName null) or renamed. githubs may be a search's
     * filtered list, and saving it would drop the projects the search hides.
     */
    private List<Github> savedList(String fullName) {
        List<Github> saved = ProjectListManager.getInstance(activity).getProjectList();
        // Walks backward so removing an entry does not shift the entries still to be checked;
        // every entry equal to this record is removed or renamed.
        for (int i = saved.size() - 1; i >= 0; i--) {
            if (saved.get(i).equals(github)) {
                if (fullName == null) {
                    saved.remove(i);
                } else {
                    saved.get(i).setFullName(fullName);
                }
            }
        }
        return saved;
    }

    /**
     * Depth first: a file is deleted at once, and a directory's children go before the directory
     * itself. A null listing is handled like an empty folder. Single failures are silent, so
     * callers check exists afterwards.
     */
    public void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFile.length; i++) {
                delete(childFile[i]);
            }
            file.delete();
        }
    }

    /**
     * Results from the delete thread: 1 success, 2 failure, 3 a success message only. Messages are
     * handled on the thread that created this listener, the one binding the rows, so toasts and
     * adapter refreshes run there.
     */
    private android.os.Handler handler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                    // 使用ProjectListManager保存列表
                    ProjectListManager projectManager = ProjectListManager.getInstance(activity);
                    // The list is saved only after the delete succeeds or the folder is already
                    // gone. On failure, the item goes back into the list, which stays as saved.
                    projectManager.saveProjectList(savedList(null));
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                    // The record goes back at the end of the adapter's list, not at its old row.
                    githubs.add(github);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Read fresh on each click, before either dialog uses them.
        setting = activity.getSharedPreferences("code", activity.MODE_PRIVATE);
        gson = new Gson();
        if (view.getId() == R.id.delete) {
            AlertDialogHelper.builder(activity)
                    .setTitle("🗑️ 删除项目")
                    .setMessage("确定要删除项目「" + github.getFullName() + "」吗？\n\n删除后将无法恢复，项目文件也会被清理。")
                    .setIcon(R.mipmap.coderead)
                    .setPositiveButton("删除", (dialog, which) -> {
                        // The break right after the removal ends the for-each before its iterator
                        // moves on over the changed list, so only the first matching record is
                        // handled.
                        for (Github project : githubs) {
                            if (project.equals(github)) {
                                githubs.remove(project);
                                // 清理项目相关的标签和树展开状态数据
                                cleanupProjectData(project);
                                // Records whose id is not the string id have their folder deleted
                                // off the UI thread; the rest are removed and saved at once.
                                if (!project.getId().equals("id")) {
                                    new Thread() {
                                        public void run() {
                                            try {
                                                // 检查项目路径是否为空
                                                String roadPath = project.getRoad();
                                                if (roadPath == null || roadPath.equals("")) {
                                                    // No folder to delete: only the record goes.
                                                    handler.sendEmptyMessage(1);
                                                    return;
                                                }
                                                // The road's parent is the project's own folder
                                                // (zip dir + owner/repo, local zip dir + name); two
                                                // levels up held other projects as well.
                                                roadPath = roadPath.substring(0, roadPath.lastIndexOf("/"));
                                                // For road /s/zips/owner/repo/main the folder is
                                                // /s/zips/owner/repo; a road with no slash throws
                                                // above and is reported as failure.
                                                folder = new File(roadPath);
                                                if (!folder.exists()) {
                                                    handler.sendEmptyMessage(1);
                                                } else {
                                                    delete(folder);
                                                    // delete ignores single failures, so whether the
                                                    // folder remains decides the result.
                                                    if (folder.exists()) {
                                                        handler.sendEmptyMessage(2);
                                                    } else {
                                                        handler.sendEmptyMessage(1);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                handler.sendEmptyMessage(2);
                                            }
                                        }
                                    }.start();
                                } else {
                                    if (project.getRoad().equals(github.getRoad())) {
                                        githubs.remove(project);
                                        // 清理项目相关的标签和树展开状态数据
                                        cleanupProjectData(project);
                                        Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                                        // The record is dropped from a fresh copy of the saved
                                        // list, which is written as JSON under listStr.
                                        String listStr = gson.toJson(savedList(null));
                                        SharedPreferences.Editor editor = setting.edit();
                                        editor.putString("listStr", listStr);
                                        editor.commit();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else if (view.getId() == R.id.modify) {
            final EditText inputServer = new EditText(activity);
            inputServer.setTextColor(Color.parseColor("#FFFFFFFF"));
            // Names are cut at 60 characters; empty input is accepted and saved as an empty name.
            InputFilter[] filters = {new InputFilter.LengthFilter(60)};
            inputServer.setFilters(filters);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
            builder.setTitle("请输入新标签").setIcon(R.mipmap.coderead).setView(inputServer).setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String data = inputServer.getText().toString();
                    // The entry of this project is renamed, and then the whole list is saved.
                    for (Github github : githubs) {
                        if (github.equals(CodeItemClickListener.this.github)) {
                            github.setFullName(data);
                        }
                    }

                    // The loop above renames the adapter's entries for display; savedList renames
                    // the same project in the full saved list, which is what gets stored.
                    String listStr = gson.toJson(savedList(data));
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("listStr", listStr);
                    editor.commit();

                    adapter.notifyDataSetChanged();
                }
            });
            builder.show();
        }
    }
}
