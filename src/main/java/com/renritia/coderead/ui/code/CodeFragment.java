/*
 * Shows the saved projects in a ListView, opens a tapped project in ViewActivity once its road is
 * found on disk, and filters rows through a SearchView. Two lists are kept: list holds all loaded
 * projects and slist holds the rows the adapter shows, which taps look up. Projects come from
 * ProjectListManager in onCreateView and refreshProjectList, and from the JSON in the code
 * preferences in onResume. A project whose road is missing is reported in a dialog that drops its
 * record, saves the rest and clears its labels and tree expansion states.
 */
package com.renritia.coderead.ui.code;

import dialog.AlertDialogHelper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.renritia.coderead.R;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.model.Label;
import com.renritia.coderead.ui.codeview.ViewActivity;
import com.renritia.coderead.utils.HistoryManager;
import com.renritia.coderead.utils.ProjectListManager;
import com.renritia.coderead.utils.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CodeFragment extends Fragment {
    private static String PACKAGE_NAME = "com.renritia.coderead";

    String data;
    ListView listView;
    private static String PROJECTS_DIR = StorageUtil.getProjectsDir();
    private static String FL_PATH = StorageUtil.getFilesDir();

    CodeAdapter adapter;
    Activity activity;
    SearchView mSearchView = null;

    String[] projectNames;

    FragmentManager fragmentManager;

    View view;

    /**
     * list holds every loaded project; slist is what the adapter shows, either a separate list of
     * the same records, a search result, or list itself after the search text is cleared.
     */
    List<Github> list = new ArrayList<>();
    List<Github> slist = new ArrayList<>();

    /**
     * Message 1 reruns loading, rebinding the adapter and listeners on the thread that created the
     * fragment.
     */
    private android.os.Handler handler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loading();
                    break;
            }
        }
    };

    /**
     * 清理项目相关的标签和树展开状态数据
     */
    private void cleanupProjectData(Github github) {
        // A record with no road has nothing to match labels or tree keys against, so nothing is
        // cleaned.
        if (github.getRoad() == null || github.getRoad().equals("")) {
            return;
        }

        try {
            // 清理标签数据
            SharedPreferences setting = activity.getSharedPreferences("code", Context.MODE_PRIVATE);
            Gson gson = new Gson();

            String labelData = setting.getString("label", "");
            if (labelData.length() > 0) {
                List<Label> labels = gson.fromJson(labelData, new TypeToken<List<Label>>() {
                }.getType());

                // 获取项目路径前缀
                String projectPath = github.getRoad();
                // Dropping the last path segment gives the prefix labels are matched on: road
                // /s/zips/owner/repo/main gives /s/zips/owner/repo. A road with no slash makes
                // substring throw, and the catch at the end skips the rest of the cleanup.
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
                // Keys are matched on the road plus an underscore, so road /p/x removes /p/x_src
                // but not /p/xy_src.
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
     * 从列表中移除无效的项目记录并清理相关数据
     */
    private void removeProjectFromList(Github github) {
        try {
            // 从列表中移除
            list.remove(github);
            slist.remove(github);

            // 清理项目相关的标签和树展开状态数据
            cleanupProjectData(github);

            // 保存更新后的列表
            SharedPreferences setting = activity.getSharedPreferences("code", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // The full list, not the filtered slist, is written back under listStr, so projects
            // hidden by a search stay saved.
            String listStr = gson.toJson(list);
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("listStr", listStr);
            editor.commit();

            // 刷新列表
            adapter.notifyDataSetChanged();

            Toast.makeText(activity, "已自动删除无效项目记录", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, "删除记录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示项目不存在的提示对话框
     */
    private void showProjectNotFoundDialog(Github github, int position) {
        // Not cancelable, so the dialog ends only through the button that removes the record.
        AlertDialogHelper.builder(activity)
                .setTitle("⚠️ 项目不存在")
                .setMessage("项目「" + github.getFullName() + "」的文件不存在。\n\n可能是下载失败或解压失败导致的。\n\n系统将自动删除此记录。")
                .setIcon(R.mipmap.coderead)
                .setPositiveButton("确定", (dialog, which) -> {
                    removeProjectFromList(github);
                })
                .setCancelable(false)  // 不允许取消，必须点击确定
                .show();
    }

    /**
     * Called from onCreateView and from the handler; if no adapter was built because the list was
     * empty, the list view gets null and shows no rows.
     */
    public void loading() {
        listView.setAdapter(adapter);
        // 设置监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The tapped row is looked up in slist, the list shown after a search, not in the
                // full list.
                Github github = slist.get(position);
                String road = github.getRoad();
                
                // 验证项目是否存在
                if (road == null || road.isEmpty()) {
                    showProjectNotFoundDialog(github, position);
                    return;
                }
                
                // A record whose road no longer exists on disk is not opened; the dialog removes
                // it instead.
                File projectFile = new File(road);
                if (!projectFile.exists()) {
                    // 文件不存在，显示提示并删除记录
                    showProjectNotFoundDialog(github, position);
                    return;
                }
                
                // 添加到历史记录
                HistoryManager.getInstance(activity).addProjectHistory(
                    github.getFullName(), road);
                
                // 跳转到项目查看页面
                Intent intent = new Intent(activity, ViewActivity.class);
                // ViewActivity receives the project's road and full name as extras.
                intent.putExtra("road", road);
                intent.putExtra("fullname", github.getFullName());
                activity.startActivity(intent);
            }

        });

        fragmentManager = getFragmentManager();

        //搜索项目
        mSearchView = view.findViewById(R.id.searchView);
        // The plate view is looked up by the platform's resource name at runtime; findViewById
        // gives null when no such view exists, hence the check below.
        int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        //取到搜索框背景控件
        View searchplateView = mSearchView.findViewById(id);
        if (searchplateView != null) {
            //修改搜索框控件的背景
            searchplateView.setBackgroundColor(Color.TRANSPARENT);
            //取到输入框(输入和提示)
            int id1 = searchplateView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

        }
        // Typing non-empty text filters through setFilterText; clearing it points slist back at
        // list itself and rebuilds the adapter on the full list. Submitting keeps the projects
        // whose full name contains the query, case-sensitive: Read matches owner/CodeReader but
        // not owner/coderead.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // 刷新
                if (!TextUtils.isEmpty(newText)) {
                    // 根据搜索内容来过滤
                    listView.setFilterText(newText);
                } else {
                    // 清除ListView的过滤
                    slist = list;
                    adapter = new CodeAdapter(activity, list);
                    listView.setAdapter(adapter);
                }
                // false leaves further handling of the change to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new list each time, so filtering never changes list.
                slist = new ArrayList<>();
                System.out.println(query);
                for (Github p : list) {
                    if (p.getFullName().contains(query)) {
                        slist.add(p);
                    }
                }
                System.out.println(slist.size());
                for (Github p : slist) {

                }
                adapter = new CodeAdapter(activity, slist);
                listView.setAdapter(adapter);
                // true marks the submit as handled.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 变量初始化
        activity = getActivity();


        // Inflated with no parent, so the layout is not attached to the container here.
        view = inflater.inflate(R.layout.codefragment, null);
        listView = view.findViewById(R.id.fl);

        // 始终从ProjectListManager读取最新的項目列表
        ProjectListManager projectManager = ProjectListManager.getInstance(activity);
        list = projectManager.getProjectList();
        // A separate list of the same records, so removing a row through the adapter leaves list
        // as loaded.
        slist = new ArrayList<>(list);
        
        if (list != null && !list.isEmpty()) {
            projectNames = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                projectNames[i] = list.get(i).getName();
            }
            // The adapter exists only when there are projects; otherwise loading binds none.
            adapter = new CodeAdapter(getActivity(), slist);
        }

        loading();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Projects saved as JSON under listStr in the code preferences replace the loaded list
        // when present. list and slist are parsed separately, so they are distinct lists with
        // distinct records; with no saved string the earlier adapter is kept.
        SharedPreferences setting = activity.getSharedPreferences("code", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        data = setting.getString("listStr", "");
        if (data.length() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Github>>() {
            }.getType();
            list = gson.fromJson(data, type);
            slist = gson.fromJson(data, type);
            projectNames = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                projectNames[i] = list.get(i).getName();
            }
            adapter = new CodeAdapter(getActivity(), slist);
        }
        // Reattaches the current adapter, which may be the one just built above.
        listView.setAdapter(adapter);
    }
    
    /**
     * 刷新项目列表
     */
    public void refreshProjectList() {
        // 确保activity已初始化
        if (activity == null) {
            // activity is set in onCreateView, so a call before the view exists does nothing.
            return;
        }
        
        // Rebuilds both lists as onCreateView does, but also attaches the adapter, and an empty
        // list gets an empty adapter so old rows are cleared.
        ProjectListManager projectManager = ProjectListManager.getInstance(activity);
        list = projectManager.getProjectList();
        slist = new ArrayList<>(list);
        
        if (list != null && !list.isEmpty()) {
            projectNames = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                projectNames[i] = list.get(i).getName();
            }
            adapter = new CodeAdapter(activity, slist);
            listView.setAdapter(adapter);
        } else {
            // 如果列表为空，也要更新adapter
            adapter = new CodeAdapter(activity, new ArrayList<Github>());
            listView.setAdapter(adapter);
        }
    }
}
