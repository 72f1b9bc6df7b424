/*
 * Turns taps on a file-tree list into folder expand or collapse and file display. A folder row is
 * collapsed by deleting the deeper rows that follow it in the adapter's visible list. It is
 * expanded by inserting its direct children from the adapter's full list, reopening each child
 * folder the adapter marks as expanded. A file row becomes a path under PARENT_DIR. Png and jpg
 * files open in a dialog, pdf and zip do nothing, and any other file is read as UTF-8 text after a
 * daily view check. That text is shown, recorded as a label and stored in ViewActivity's static
 * fields.
 */
package com.renritia.coderead.ui.codeview;

import dialog.AlertDialogHelper;
import common.VipDialogHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renritia.coderead.model.Element;
import com.renritia.coderead.model.Label;
import com.renritia.coderead.utils.CodeViewLimitManager;
import com.renritia.coderead.utils.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import thereisnospon.codeview.CodeView;

public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {
    private TreeViewAdapter treeViewAdapter;
    private static String PACKAGE_NAME = "com.renritia.coderead";
    /**
     * Starts as the projects directory from StorageUtil until a listener is constructed.
     * onItemClick puts it in front of every file path it builds.
     */
    private static String PARENT_DIR =StorageUtil.getProjectsDir();
    private CodeView codeView;
    Activity context;
    /**
     * The text most recently read and shown by onItemClick; it stays unchanged when a file is
     * denied or fails to load.
     */
    String content;
    String road;

    public TreeViewItemClickListener(TreeViewAdapter adapter,CodeView codeView,Activity context,String road) {
        this.treeViewAdapter = adapter;
        this.codeView = codeView;
        this.context = context;
        // PARENT_DIR is static, so every new listener overwrites it for all instances. It keeps
        // road up to and including the last "/", e.g. "a/b/c.txt" becomes "a/b/". If road has no
        // "/", lastIndexOf gives -1 and the result is "".
        PARENT_DIR = road.substring(0,road.lastIndexOf("/")+1);
    }

    /**
     * Expects position to be the row of element in elements. It collects every following row with
     * a deeper level and stops at the first row of equal or shallower level. With levels [0, 1, 2,
     * 1, 0] and position 0, it removes the three rows at indexes 1 to 3.
     */
    private void collapseElement(Element element, int position, ArrayList<Element> elements) {
        ArrayList<Element> toRemove = new ArrayList<>();
        for (int i = position + 1; i < elements.size(); i++) {
            Element child = elements.get(i);
            if (child.getLevel() > element.getLevel()) {
                toRemove.add(child);
            } else {
                break; // 遇到同级或更高层级的节点时停止
            }
        }
        // Rows are removed only after the scan so that indexes do not shift while the loop is
        // still walking the list.
        elements.removeAll(toRemove);
        element.getContentText();
        toRemove.size();
    }

    /**
     * Finds the element's row by id and counts the deeper rows directly after it. For levels [1,
     * 2, 3, 1], the row of level 1 at index 0 has 2 descendants. It returns 0 when the element is
     * not in the list.
     */
    private int countDescendants(Element element, ArrayList<Element> elements) {
        int position = findElementPosition(element, elements);
        if (position < 0) return 0;
        int count = 0;
        for (int i = position + 1; i < elements.size(); i++) {
            if (elements.get(i).getLevel() > element.getLevel()) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Direct children are those in allElements whose parent id equals element's id, kept in
     * allElements order. They are inserted right after position, and then each open child folder
     * is expanded recursively in place.
     */
    private void expandElement(Element element, int position, ArrayList<Element> elements, ArrayList<Element> allElements) {
        ArrayList<Element> children = new ArrayList<>();
        for (Element e : allElements) {
            if (e.getParentId() == element.getId()) {
                children.add(e);
            }
        }

        String debugParentPath = element.getContentText();
        int debugChildCount = children.size();

        int insertPosition = position + 1;
        for (Element child : children) {
            // A child folder takes its remembered expanded state from the adapter, and a leaf is
            // always marked collapsed. This is what makes the recursive pass below reopen
            // previously open subfolders.
            if (child.isHasChildren()) {
                child.setExpanded(treeViewAdapter.isExpanded(child));
                String childPath = child.getContentText();
            } else {
                child.setExpanded(false);
            }
            elements.add(insertPosition, child);
            insertPosition++;
        }

        // 递归展开子节点
        int parentPosition = position+1;
        for (Element child : children) {
            if (child.isHasChildren() && child.isExpanded()) {
                child.getContentText();
                // parentPosition tracks the row of the current child, starting at position + 1.
                // Example: a folder at row 4 has an open child A and a child B. A is at 5, and
                // expanding it adds two rows at 6 and 7. endPosition is then 5 + 2 = 7, and the
                // increment moves to 8, which is B's row.
                int childPosition = parentPosition ;
                expandElement(child, childPosition, elements, allElements);
                int endPosition = findElementPosition(child, elements) + countDescendants(child, elements);
                parentPosition  = endPosition;
            }
            parentPosition ++;
        }
    }

    /**
     * Matches by id, not by reference, and scans from the top. It returns -1 when no row has that
     * id.
     */
    private int findElementPosition(Element element, ArrayList<Element> elements) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).getId() == element.getId()) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Returns null if the file cannot be opened. BitmapFactory.decodeStream also returns null for
     * data it cannot decode.
     */
    public static Bitmap openImage(String fileName){
        Bitmap image = null;
        BufferedInputStream in;
        try {
            in = new BufferedInputStream(new FileInputStream(fileName));
            image = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
    // 更新标签的方法
    public void label(Element element, String content, String path) {
        // 获取当前存储的标签数据
        String str = ViewActivity.setting.getString("label", "");

        // 创建新的标签对象
        Label label = new Label(element.getContentText(), path);

        // Labels are stored as one JSON list under "label" in ViewActivity.setting. Either branch
        // leaves the new label at index 0, so the list runs from the most recent entry.
        Type type = new TypeToken<List<Label>>() {}.getType();
        Gson gson = new Gson();
        SharedPreferences.Editor edit = ViewActivity.setting.edit();

        if (str.length() > 0) {
            // 如果已有标签数据，先移除相同路径的标签
            List<Label> labels = gson.fromJson(str, type);
            // Only the first label with the same road is dropped before the new one is added at
            // the front. Reopening a file therefore moves it to the top instead of adding a second
            // entry.
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).getRoad().equals(path)) {
                    labels.remove(i);
                    break;
                }
            }
            // 将新标签添加到最前面
            labels.add(0, label);
            edit.putString("label", gson.toJson(labels));
            // commit writes synchronously, so the stored list is updated before the tab and
            // adapter changes below.
            edit.commit();
            ViewActivity.titleView.setText(element.getContentText());
        }else{
            // 如果当前没有标签，直接创建新的标签列表
            ArrayList<Label> labels = new ArrayList<Label>();
            labels.add(label);
            edit.putString("label", gson.toJson(labels));
            edit.commit();
            ViewActivity.titleView.setText(element.getContentText());
        }
        // 更新Tab
        ViewActivity.addOrUpdateTab(element.getContentText(), path);
        // 更新适配器的选中项
        treeViewAdapter.setSelectedFilePath(path);
        // Shows the content through ViewActivity's static code view, which need not be the
        // codeView held by this listener.
        ViewActivity.codeView.showCode(content);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's visible list, which the folder branch below changes in
        // place.
        Element element = (Element) treeViewAdapter.getItem(position);
        ArrayList<Element> elements = treeViewAdapter.getElements();
        ArrayList<Element> elementsData = treeViewAdapter.getElementsData();

        if (!element.isHasChildren()) {
            element.getContentText();
            // The file path is built as PARENT_DIR + parent + "/" + name, so it depends on the
            // PARENT_DIR taken from the last constructed listener.
            String filePath = PARENT_DIR + element.getParent() +
                    "/" + element.getContentText();
            File file = new File(filePath);
            if (!file.exists()){
                Toast.makeText(context,"该文件已删除",Toast.LENGTH_SHORT).show();
                return;
            }
            String contentText = element.getContentText();
            // The suffix is the last three characters and is matched case-sensitively. For "a.png"
            // it is "png". For "ab", subLen is -1 and Math.max makes the suffix the whole name.
            // "A.PNG" and "x.jpeg" (suffix "peg") both fall through to text display.
            int subLen = contentText.length() - 3;
            String suffix = contentText.substring(Math.max(0, subLen), contentText.length());
            switch (suffix) {
                case "pdf":
                case "zip":
                    break;
                case "png":
                case "jpg":
                    ImageView imageView = new ImageView(context);
                    // If openImage returns null, the dialog opens with an empty ImageView.
                    imageView.setImageBitmap(openImage(filePath));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(imageView);
                    builder.show();
                    break;
                default:
                    CodeViewLimitManager limitManager = CodeViewLimitManager.getInstance(context);
                    // The limit is checked before the file is read. A denied view shows the dialog
                    // and leaves the code view, label and editfile untouched.
                    if (!limitManager.canViewCode(context)) {
                        int maxCount = limitManager.getMaxViewCount();
                        AlertDialogHelper.builder(context)
                                .setTitle("查看次数已达上限")
                                .setMessage("非VIP用户每天最多查看" + maxCount + "个代码文件\n\n开通VIP享受无限次查看")
                                .setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VipDialogHelper.show(context);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .build()
                                .show();
                        break;
                    }
                    // 记录查看
                    limitManager.recordView();
                    String content;
                    BufferedReader reader = null;
                    StringBuffer stringBuffer = new StringBuffer();
                    try {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        InputStreamReader inputStreamReader =
                                new InputStreamReader(fileInputStream, Charset.forName("UTF-8"));
                        reader = new BufferedReader(inputStreamReader);
                        String tempString = "";
                        // readLine strips line terminators, and each line gets a "\n" after it.
                        // Windows line endings come out as "\n", a non-empty file always ends with
                        // "\n", and an empty file yields "".
                        while ((tempString = reader.readLine()) != null) {
                            stringBuffer.append(tempString);
                            stringBuffer.append("\n");
                        }
                        reader.close();
                        inputStreamReader.close();
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Nothing is shown, saved or labelled for a file that could not be read.
                        Toast.makeText(context, "文件读取失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    content = stringBuffer.toString();
                    this.content = content;
                    this.codeView.showCode(content);
                    // The content is also assigned to ViewActivity.code as an argument side
                    // effect. label then stores the label, updates the title and tab, and shows
                    // the text a second time.
                    label(element, ViewActivity.code =content, filePath);

                    // editfile is set only after a file has been read and shown successfully.
                    ViewActivity.editfile = new File(filePath);
                    break;
            }
        } else {
            String contentText = element.getContentText();
            boolean expanded = element.isExpanded();
            // The element's own flag decides the action, and the adapter's remembered state is
            // then updated to match. expandElement uses that remembered state for subfolders when
            // a parent folder is reopened.
            if (element.isExpanded()) {
                collapseElement(element, position, elements);
                treeViewAdapter.setExpanded(element, false);
            } else {
                expandElement(element, position, elements, elementsData);
                treeViewAdapter.setExpanded(element, true);
            }
            // Both branches change the adapter's visible list in place, so the view refreshes only
            // through this call.
            treeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the file does not exist or cannot be opened. A read error stops the loop
     * and returns the lines read so far, each followed by "\n".
     */
    public String readfile(String path) {
        StringBuffer stringBuffer = new StringBuffer();
        File file = new File(path);
        FileInputStream fileInputStream = null;
        if (!file.exists()) {
            return null;
        }
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        InputStreamReader inputStreamReader =
                new InputStreamReader(fileInputStream, Charset.forName("UTF-8"));
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String tempString = "";
        while (true) {
            try {
                tempString = reader.readLine();
                if (tempString == null) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            stringBuffer.append(tempString);
            stringBuffer.append("\n");
        }
        try {
            reader.close();
            inputStreamReader.close();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }
}
