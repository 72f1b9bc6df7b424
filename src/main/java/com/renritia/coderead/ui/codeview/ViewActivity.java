/*
 * Shows one project. onCreate reads the folder into a flat list of tree Elements and restores the
 * saved tabs that still point inside it. It then wires the tree, the path bar, the theme picker,
 * and the edit and favourite buttons. The static fields hold the current file and views so the
 * tree's click listener and the theme list can reach them. addOrUpdateTab expects code to be set
 * first. Opening a file, from the tree or from a tab, ends in selectTab. selectTab marks the tab
 * and rebuilds the path bar from the file's path. Saved edits come back through onActivityResult.
 */
package com.renritia.coderead.ui.codeview;

import common.HorizontalItemClickListener;
import common.PathBarAdapter;
import common.VipDialogHelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renritia.coderead.NoOpImgChangedListener;
import com.renritia.coderead.R;
import com.renritia.coderead.model.Element;
import com.renritia.coderead.model.Label;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.StorageUtil;
import com.renritia.coderead.widget.MyHorizontalScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import thereisnospon.codeview.CodeView;
import theme.CodeTheme;

/**
 * Project viewer. The extras "road" (the project folder) and "fullname" (its name, "collection"
 * for the favourites folder) choose what it shows: the file tree, and for each opened file a tab
 * and its code. The statics are shared with the tree's click listener and the theme list.
 */
public class ViewActivity extends AppCompatActivity {
    /**
     * These statics are reassigned on each onCreate, so a newer viewer replaces an older one's
     * values.
     */
    public static SharedPreferences setting;//"code"：标签、主题
    public static TextView titleView;//标题
    public static CodeView codeView;//代码显示器
    public static String code;//当前代码
    public static File editfile;//当前文件
    public static String projectName;//项目名称
    /**
     * The most recently created viewer; addOrUpdateTab reaches its tabs and preferences through
     * it.
     */
    private static ViewActivity activity;

    String road;
    /**
     * For example, road "/sdcard/p/proj" gives "/sdcard/p/". Cutting that prefix from a file path
     * leaves "proj/src/A.java".
     */
    String projectParentDir;//项目所在目录，以"/"结尾
    ListView treeView;
    TreeViewAdapter treeViewAdapter;
    TreeViewItemClickListener treeViewItemClickListener;
    LinearLayout tabs;
    MyHorizontalScrollView pathBar;
    List<String> pathSegments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        activity = this;
        setting = getSharedPreferences("code", MODE_PRIVATE);
        projectName = getIntent().getStringExtra("fullname");
        // Cleared so that edit and collect see no file until one is opened in this viewer.
        code = null;
        editfile = null;
        // File drops a trailing "/", so the collection folder's road names the folder itself.
        File root = new File(getIntent().getStringExtra("road"));
        road = root.getPath();
        // lastIndexOf plus 1 keeps the slash in the prefix. A road with no "/" gives an empty
        // prefix, since -1 + 1 = 0.
        projectParentDir = road.substring(0, road.lastIndexOf("/") + 1);

        titleView = findViewById(R.id.view_title);
        titleView.setText(projectName);
        codeView = findViewById(R.id.view_code);
        //上次选的主题
        codeView.setTheme(CodeTheme.valueOf(setting.getString("title", "GITHUB"))).fillColor();
        tabs = findViewById(R.id.view_tabs);
        //上次打开的标签（本项目中仍存在的文件）
        List<Label> labels = new Gson().fromJson(setting.getString("label", "[]"), new TypeToken<List<Label>>() {}.getType());
        for (Label label : labels) {
            // The "/" suffix keeps road "/a/proj" from matching files under "/a/proj2". exists()
            // drops saved tabs whose file has been deleted. Tabs are added in the saved order.
            if (label.getRoad().startsWith(road + "/") && new File(label.getRoad()).exists()) {
                addTab(label.getName(), label.getRoad());
            }
        }

        //目录树
        ArrayList<Element> elementsData = new ArrayList<>();
        // The root has level 0, id 0, parentId -1 and an empty parent. addChildren therefore gives
        // its children a parent path equal to the root's name alone.
        Element rootElement = new Element(root.getName(), 0, 0, -1, true, false, "");
        elementsData.add(rootElement);
        addChildren(root, rootElement, elementsData);
        // elements is the visible list and starts with only the root. elementsData holds every
        // node of the tree.
        ArrayList<Element> elements = new ArrayList<>();
        elements.add(rootElement);
        treeView = findViewById(R.id.view_tree);
        treeViewAdapter = new TreeViewAdapter(elements, elementsData, getLayoutInflater(), this, road);
        // The root opens with the viewer; its folders open as they were left.
        if (!treeViewAdapter.isExpanded(rootElement)) {
            treeViewAdapter.setExpanded(rootElement, true);
        }
        treeViewAdapter.restoreExpandStates();
        treeView.setAdapter(treeViewAdapter);
        // The click listener shares the adapter and codeView with this screen, so files it opens
        // appear in the same views.
        treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter, codeView, this, road);
        treeView.setOnItemClickListener(treeViewItemClickListener);

        //路径栏：当前文件所在目录，点击跳到该目录
        pathBar = findViewById(R.id.view_path);
        pathBar.setCurrentImageChangeListener(new NoOpImgChangedListener());
        pathBar.setOnItemClickListener(new HorizontalItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The bar is trimmed to the clicked segment and the ones before it. For example,
                // ["proj","src","ui"] clicked at 1 becomes ["proj","src"].
                showPath(new ArrayList<>(pathSegments.subList(0, position + 1)));
                // This rebuilds the folder's parent in Element form, the same rule addChildren
                // uses. Position 0 gives "", and position 2 gives "proj/src".
                String parent = position == 0 ? "" : TextUtils.join("/", pathSegments.subList(0, position));
                ArrayList<Element> shown = treeViewAdapter.getElements();
                // Only rows currently shown are searched, so a folder inside a collapsed parent is
                // not found and the list does not scroll.
                for (int i = 0; i < shown.size(); i++) {
                    if (shown.get(i).isHasChildren() && shown.get(i).getParent().equals(parent)
                            && shown.get(i).getContentText().equals(pathSegments.get(position))) {
                        treeView.setSelection(i);
                        break;
                    }
                }
            }
        });
        // Until a file is opened, the bar shows only the root folder's name.
        showPath(new ArrayList<>(Arrays.asList(root.getName())));

        //阅读统计：首次使用时间
        SharedPreferences statistics = getSharedPreferences("code_statistics", MODE_PRIVATE);
        // 0 means no time has been stored yet. The first-use time is written once and never
        // overwritten.
        if (statistics.getLong("first_use_time", 0) == 0) {
            statistics.edit().putLong("first_use_time", System.currentTimeMillis()).apply();
        }

        //主题
        findViewById(R.id.view_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] titles = getResources().getStringArray(R.array.view_themes);
                List<Integer> icons = new ArrayList<>();
                for (int i = 0; i < titles.length; i++) {
                    // Every theme title gets the same icon drawable.
                    icons.add(R.drawable.view_theme_icon);
                }
                GridView grid = new GridView(ViewActivity.this);
                grid.setNumColumns(3);
                grid.setAdapter(new TitleAdapter(ViewActivity.this, titles, icons, codeView));
                new AlertDialog.Builder(ViewActivity.this).setView(grid).show();
            }
        });

        //编辑
        findViewById(R.id.view_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewActivity.this, EditActivity.class);
                // code and editfile are both null when no file has been opened yet, and the extras
                // are then null.
                intent.putExtra("code", code);
                intent.putExtra("title", titleView.getText().toString());
                intent.putExtra("editfile", editfile == null ? null : editfile.getPath());
                // Request code 1. onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
            }
        });

        //收藏（VIP）
        findViewById(R.id.view_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing "vip" value reads as "00", which shows the VIP dialog instead of
                // collecting.
                if (SpUtils.getInstance(ViewActivity.this).getString("vip", "00").equals("00")) {
                    VipDialogHelper.show(ViewActivity.this);
                    return;
                }
                if (editfile == null) {
                    Toast.makeText(ViewActivity.this, "请先打开文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The copy is named after the opened file, so collecting a second file of the
                    // same name overwrites the first. FileWriter writes in the platform's default
                    // charset.
                    Writer fw = new FileWriter(new File(StorageUtil.getCollectionDir(), editfile.getName()));
                    fw.write(code);
                    fw.close();
                    Toast.makeText(ViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(ViewActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds every file and folder under dir to elementsData, folders first, each in name order.
     */
    private void addChildren(File dir, Element parent, ArrayList<Element> elementsData) {
        // listFiles returns null when the folder cannot be read. Such a folder keeps hasChildren
        // true but gets no children.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Folders sort before files, then names compare case-insensitively. For example,
        // "Util.java", "src" and "app.java" become src, app.java, Util.java.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // The parent's own path: the root "proj" gives "proj", and its folder "src" gives
        // "proj/src".
        String path = parent.getParent().isEmpty() ? parent.getContentText() : parent.getParent() + "/" + parent.getContentText();
        for (File file : files) {
            // The id is the size of elementsData before the add, which is the element's index.
            // Parents get smaller ids than their children, in depth-first order.
            Element element = new Element(file.getName(), parent.getLevel() + 1, elementsData.size(), parent.getId(), file.isDirectory(), false, path);
            elementsData.add(element);
            if (file.isDirectory()) {
                addChildren(file, element, elementsData);
            }
        }
    }

    /**
     * The bar keeps the given list itself. The click handler copies its subList first because that
     * view is tied to the list being replaced.
     */
    private void showPath(List<String> segments) {
        pathSegments = segments;
        pathBar.initDatas(new PathBarAdapter(this, pathSegments));
        pathBar.notifyCurrentImgChanged();
    }

    /**
     * Called when the tree opened a file (code holds its text): counts its lines for the reading
     * statistics and shows its tab.
     */
    public static void addOrUpdateTab(String name, String path) {
        SharedPreferences statistics = activity.getSharedPreferences("code_statistics", MODE_PRIVATE);
        // This counts "\n" characters. For example, "a\nb\n" gives 4 - 2 = 2, and a last line
        // without a newline is not counted. Reopening a file adds its lines again.
        long lines = code.length() - code.replace("\n", "").length();
        statistics.edit().putLong("total_code_lines", statistics.getLong("total_code_lines", 0) + lines).apply();
        activity.selectTab(name, path);
    }

    private void addTab(String name, final String path) {
        // The tag is the full path, so each path gets only one tab. Calling this again for an open
        // path adds nothing.
        if (tabs.findViewWithTag(path) == null) {
            final TextView tab = new TextView(this);
            tab.setText(name);
            tab.setTag(path);
            tab.setTextColor(getResources().getColor(R.color.fontcolor));
            tab.setPadding(24, 16, 24, 16);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换到该标签的文件
                    String content = treeViewItemClickListener.readfile(path);
                    if (content == null) {
                        Toast.makeText(ViewActivity.this, "该文件已删除", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    code = content;
                    editfile = new File(path);
                    titleView.setText(tab.getText());
                    codeView.showCode(code);
                    treeViewAdapter.setSelectedFilePath(path);
                    // selectTab's own addTab call finds the existing tag, so only the highlight
                    // and the path bar change.
                    selectTab(tab.getText().toString(), path);
                }
            });
            tabs.addView(tab);
        }
    }

    private void selectTab(String name, String path) {
        addTab(name, path);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (path.equals(tab.getTag())) {
                tab.setBackgroundResource(R.drawable.treeview_item_selected);
            } else {
                tab.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        }
        // The path must start with projectParentDir. For example, "/sdcard/p/proj/src/A.java"
        // becomes "proj/src/A.java", which splits into ["proj","src","A.java"].
        String relative = path.substring(projectParentDir.length());
        List<String> segments = new ArrayList<>(Arrays.asList(relative.split("/")));
        // The file name is dropped so the bar shows only folders, here ["proj","src"].
        segments.remove(segments.size() - 1);
        showPath(segments);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //编辑保存后返回1000，带回新代码
        if (resultCode == 1000) {
            code = data.getStringExtra("editcode");
            codeView.showCode(code);
        }
    }
}
