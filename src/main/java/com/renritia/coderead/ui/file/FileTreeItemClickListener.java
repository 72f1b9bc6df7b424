/*
 * Handles taps on rows of a file tree shown through FileTreeAdapter. A tap on a leaf row builds a
 * path from the static root, then shows png or jpg files in a dialog, skips pdf and zip, and reads
 * other files as UTF-8 text into the code views, recording a label. The tap then toggles the row:
 * collapsing drops the deeper rows that follow it, and expanding reinserts children, restoring
 * saved expand flags from preferences.
 */
package com.renritia.coderead.ui.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renritia.coderead.model.Element;
import com.renritia.coderead.model.Label;
import com.renritia.coderead.ui.codeview.ViewActivity;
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

public class FileTreeItemClickListener implements AdapterView.OnItemClickListener{
    private    static String PACKAGE_NAME = "com.renritia.coderead";
    /**
     * Root prefix that onItemClick appends paths to. The constructor replaces this projects-dir
     * default with a value ending in "/", so the element's parent can follow it directly.
     */
    private  static String PARENT_DIR= StorageUtil.getProjectsDir();


    private CodeView codeView;
    private FileTreeAdapter treeViewAdapter;
    String road;
    String content;
    Activity activity;
    /**
     * When road contains no "/", lastIndexOf returns -1 and the root becomes the empty string.
     */
    public FileTreeItemClickListener(FileTreeAdapter treeViewAdapter, final CodeView codeView, final Activity activity,String road) {
        this.treeViewAdapter = treeViewAdapter;
        this.codeView = codeView;
        this.activity = activity;
        // Keeps everything up to and including the last "/", so the root becomes the parent
        // directory of the path passed in. For example "/a/b/proj" becomes "/a/b/". Because
        // PARENT_DIR is static, the last instance constructed sets it for every instance.
        this.PARENT_DIR=road.substring(0,road.lastIndexOf("/")+1);
    }

    /**
     * 计算子代节点数量
     */
    private int countDescendants(Element parent, ArrayList<Element> elements) {
        int count = 0;
        int parentPosition=findElementPosition(parent, elements);
        if (parentPosition < 0) return 0;

        // Counts the contiguous deeper rows after the parent. For example, a parent at index 2
        // with level 1, followed by levels 2, 3, 2, 1, gives 3.
        for (int i = parentPosition  + 1; i < elements.size(); i++) {
            Element element = elements.get(i);
            if (element.getLevel() <= parent.getLevel()) break;
            count++;
        }

        return count;
    }

    /**
     * 递归展开所有子元素
     */
    private void expandElementRecursive(Element parentElement, int parentPosition, ArrayList<Element> elements, ArrayList<Element> elementsData) {
        // In the second loop, currentPosition holds the visible index of the child being
        // processed, because each expanded sibling's subtree is skipped first.
        int currentPosition = parentPosition + 1;

        // 收集所有子元素
        ArrayList<Element> children = new ArrayList<>();
        for (Element element : elementsData) {
            if (element.getParentId() == parentElement.getId()) {
                children.add(element);
            }
        }

        // 先添加所有直接子元素，并恢复保存的展开状态
        int insertPosition = currentPosition;
        for (Element child : children) {
            if (child.isHasChildren()) {
                // 使用相同的方式计算expand key
                String expandKey = treeViewAdapter.getExpandKey(child);
                // A key missing from the ftree_expand_state preferences reads as false, so a
                // folder with no saved state is inserted collapsed.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("ftree_expand_state", Context.MODE_PRIVATE);
                boolean savedExpandState = sharedPreferences.getBoolean(expandKey, false);
                child.setExpanded(savedExpandState);
                child.getContentText();
            } else {
                child.setExpanded(false);
            }
            elements.add(insertPosition, child);
            insertPosition++;
        }

        // 再递归展开已展开的子元素
        for (Element child : children) {
            if (child.isHasChildren() && child.isExpanded()) {
                child.getContentText();
                expandElementRecursive(child, currentPosition, elements, elementsData);
                // 更新下一个位置：跳过该子元素及其全部子代
                currentPosition = findElementPosition(child, elements) + countDescendants(child, elements) + 1;
            } else {
                currentPosition++;
            }
        }
    }

    /**
     * 查找元素在列表中的位置
     */
    private int findElementPosition(Element element, ArrayList<Element> elements) {
        // Linear scan comparing ids. It returns the first matching index, or -1 when the element
        // is not in the list.
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).getId() == element.getId()) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Returns null when the file can't be opened or BitmapFactory can't decode it. The caller
     * shows the dialog with that result anyway.
     */
    public static Bitmap openImage(String filePath) {

        //字节流
        BufferedInputStream bis = null;

        Bitmap image = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(filePath));
            image = BitmapFactory.decodeStream(bis);
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }
    /**
     * Stores the opened file as a label in ViewActivity.setting, then points the title, tab list,
     * adapter selection and ViewActivity.codeView at it.
     */
    public void label(Element element, String content, String road) {
        String labels = ViewActivity.setting.getString("label", "");
        Label label=new Label(element.getContentText(),road);
        Type listType = new TypeToken<List<Label>>() {
        }.getType();
        Gson gson = new Gson();
        SharedPreferences.Editor editor=ViewActivity.setting.edit();
        // An empty stored value means there are no labels yet, so a one-element list is written
        // without parsing.
        if(labels.length()>0){

            List<com.renritia.coderead.model.Label> labelList = gson.fromJson(labels, listType);
            // Only the first entry with the same road is removed, and the new label goes to the
            // front. So a stored [a, b] becomes [b, a] when b is opened again, with the most
            // recent first.
            for (int i = 0; i <labelList.size() ; i++) {
                if (labelList.get(i).getRoad().equals(road)){
                    labelList.remove(i);
                    break;
                }
            }
            labelList.add(0,label);
            editor.putString("label",gson.toJson(labelList));
            editor.commit();
            ViewActivity.titleView.setText(element.getContentText());
        }else{
            ArrayList<Label> labelList=new ArrayList<>();
            labelList.add(label);
            editor.putString("label",gson.toJson(labelList));
            editor.commit();
            ViewActivity.titleView.setText(element.getContentText());
        }
        ViewActivity.addOrUpdateTab(element.getContentText(),road);

        treeViewAdapter.setSelectedFilePath(road);
        ViewActivity.codeView.showCode(content);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // elements is the list the adapter shows, and this method edits it in place. elementsData
        // is the list that expansion draws children from.
        Element element = (Element) treeViewAdapter.getItem(position);
        ArrayList<Element> elements = treeViewAdapter.getElements();
        ArrayList<Element> elementsData = treeViewAdapter.getElementsData();
        if (!element.isHasChildren()) {
            System.out.println(PARENT_DIR);
            // For example, root "/a/b/", parent "proj/src" and name "Main.java" give
            // "/a/b/proj/src/Main.java".
            String road = PARENT_DIR + element.getParent() + "/" + element.getContentText();
            StringBuffer content = new StringBuffer();
            File file = new File(road);
            // A missing file returns before the expand toggle below, so the row stays as it was.
            if(!file.exists()){
                Toast.makeText(activity, "该文件已删除", Toast.LENGTH_SHORT).show();
                return;
            }
            String fileName=element.getContentText();
            // The type is decided by the last three characters, so "a.jpeg" is not treated as an
            // image. Math.max keeps names shorter than three characters from throwing.
            String suffix=fileName.substring(Math.max(0,fileName.length()-3),fileName.length());
            // pdf and zip files also return here, with no view and no toggle.
            if(suffix.equals("pdf") || suffix.equals("zip"))
                return;
            else if(suffix.equals("png") || suffix.equals("jpg")){
                // Images are only shown in a dialog and get no label, tab or editfile entry.
                ImageView imageView = new ImageView(activity);
                imageView.setImageBitmap(openImage(road));
                AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                builder.setView(imageView);
                builder.show();
            } else {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "该文件已删除", Toast.LENGTH_SHORT).show();
                    return;
                }

                InputStreamReader isr = new InputStreamReader(fileInputStream, Charset.forName("UTF-8"));//解析UTF-8格式的文件
                BufferedReader br = new BufferedReader(isr);

                String text = "";
                // readLine strips line terminators and each line is re-joined with "\n", so
                // "a\r\nb" is shown as "a\nb\n". An I/O error ends the loop and keeps the lines
                // read so far.
                while (true) {
                    try {
                        text = br.readLine();
                        if (text == null) {
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    content.append(text);
                    content.append("\n");
                }


                try {
                    br.close();
                    isr.close();
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String code=this.content=content.toString();
                codeView.showCode(code);
                // The same text goes to this listener's code view, to ViewActivity.code and,
                // through label, to ViewActivity.codeView.
                label(element,ViewActivity.code=code,road);
                ViewActivity.editfile=new File(road);
            }
        }
        // This toggle runs for every tapped row that reaches it, leaf rows included, after any
        // file handling above.
        if (element.isExpanded()) {
            // 折叠
            element.setExpanded(false);
            ArrayList<Element> toRemove=new ArrayList<>();
            // Collects the contiguous rows after the tapped one that have a greater level, which
            // is its whole visible subtree. The first row at the same or a shallower level stops
            // the scan.
            for (int i = position + 1; i < elements.size(); i++) {
                if (element.getLevel() < elements.get(i).getLevel()) {
                    toRemove.add(elements.get(i));
                } else {
                    break;
                }
            }
            elements.removeAll(toRemove);

            // The state is saved after the flag changes, so the stored value matches the new
            // state. expandElementRecursive reads it back for nested folders.
            treeViewAdapter.saveExpandState(element);
            treeViewAdapter.notifyDataSetChanged();
        } else {
            // 展开 - 使用递归方式展开整个树结构
            element.setExpanded(true);
            expandElementRecursive(element, position, elements, elementsData);
            treeViewAdapter.saveExpandState(element);
            treeViewAdapter.notifyDataSetChanged();

        }


    }
    /**
     * Returns null when the file does not exist or cannot be opened. Otherwise returns the file as
     * UTF-8 text, with "\n" after each line.
     */
    public String  readfile(String road){
        StringBuffer content = new StringBuffer();
        File file = new File(road);
        if(!file.exists()){
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        InputStreamReader isr = new InputStreamReader(fileInputStream, Charset.forName("UTF-8"));//解析UTF-8格式的文件
        BufferedReader br = new BufferedReader(isr);

        String text = "";
        // An I/O error mid-read stops the loop and returns the text read so far, not null.
        while (true) {
            try {
                text = br.readLine();
                if (text == null) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            content.append(text);
            content.append("\n");
        }


        try {
            br.close();
            isr.close();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }
}
