/*
 * Feeds a ListView with rows for a flattened tree of Element nodes. elements is the visible
 * sequence read by position, while elementsData is the full set searched to find parents by id.
 * Each row is indented by level and shows a folder or file icon plus an expand marker. A row is
 * highlighted when it is a leaf whose rebuilt path is the tail of selectedFilePath. Folder
 * expansion is stored in a private SharedPreferences file, with keys scoped by projectPath;
 * saveExpandState writes it, and getElementsToExpand reads it back and reports the expanded
 * folders without changing them.
 */
package com.renritia.coderead.ui.file;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritia.coderead.R;
import com.renritia.coderead.model.Element;
import com.renritia.coderead.ui.codeview.ViewActivity;

import java.util.ArrayList;
import java.util.List;

public class FileTreeAdapter extends BaseAdapter {
    /**
     * Holds a row's two child views on the recycled view through setTag, so findViewById runs only
     * when a row is first inflated.
     */
    public static class ViewHolder {
        TextView contentText;
        ImageView disclosureImg;
    }

    private ArrayList<Element> elements; // 其实就是一个树
    private ArrayList<Element> elementsData;
    private LayoutInflater inflater;
    private Activity ac;
    /**
     * Pixels of left padding added per tree level.
     */
    private int indentionBase; // 每层缩进空间
    private Drawable folderDrawable;
    private Drawable fileDrawable;
    private String selectedFilePath = null; // 选中的文件路径
    private String selectedFileName = null; // 选中的文件名
    private static final String EXPAND_PREFS_NAME = "ftree_expand_state";
    private SharedPreferences expandPrefs;
    String projectPath;

    public FileTreeAdapter(ArrayList<Element> elements, ArrayList<Element> elementsData,
                           LayoutInflater inflater, Activity ac, String projectPath) {
        this.elements = elements;
        this.elementsData = elementsData;
        this.inflater = inflater;
        indentionBase = 21;
        this.ac = ac;
        // setCompoundDrawables draws nothing without bounds, so both icons get bounds at their
        // minimum size once here.
        folderDrawable = ac.getResources().getDrawable(R.mipmap.folder);
        folderDrawable.setBounds(0, 0, folderDrawable.getMinimumWidth(),
                folderDrawable.getMinimumHeight());

        fileDrawable = ac.getResources().getDrawable(R.mipmap.file);
        fileDrawable.setBounds(0, 0, fileDrawable.getMinimumWidth(),
                fileDrawable.getMinimumHeight());
        this.projectPath = projectPath;

        expandPrefs = ac.getSharedPreferences(EXPAND_PREFS_NAME, Context.MODE_PRIVATE);
        restoreExpandState();
    }

    public ArrayList<Element> getElements() {
        return elements;
    }

    public ArrayList<Element> getElementsData() {
        return elementsData;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when elements is reordered.
        return position;
    }

    /**
     * 根据元素构建完整的文件路径
     */
    private String buildElementPath(Element element) {
        // Walks up through parent ids in elementsData until it reaches -1 or an id that is not
        // found, putting each name in front. Example: "A.java" under id 3 "src", which is under id
        // 1 "app" with parent -1, gives "app/src/A.java". Each level searches the list linearly.
        ArrayList<String> pathParts = new ArrayList<>();
        pathParts.add(element.getContentText());

        int currentParentId = element.getParentId();
        while (currentParentId != -1) {
            Element parent = null;
            for (Element e : elementsData) {
                if (e.getId() == currentParentId) {
                    parent = e;
                    break;
                }
            }
            if (parent != null) {
                pathParts.add(0, parent.getContentText());
                currentParentId = parent.getParentId();
            } else {
                break;
            }
        }

        StringBuilder path = new StringBuilder();
        for (int i = 0; i < pathParts.size(); i++) {
            if (i > 0) {
                path.append("/");
            }
            path.append(pathParts.get(i));
        }
        return path.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.treeview_item, null);
            holder.disclosureImg = convertView.findViewById(R.id.disclosureImg);
            holder.contentText = convertView.findViewById(R.id.contentText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Element element = elements.get(position);
        int level = element.getLevel();
        // 根据层级关系设置元素内容单元格的显示空间
        int padding = (level + 1) * indentionBase;
        // 第一行不缩进
        if (position == 0) {
            padding = 0;
        }
        if (element.isHasChildren()) {
            String contentText = element.getContentText();
            boolean hasChildren = element.isHasChildren();
            boolean isExpanded = element.isExpanded();

        }
        holder.disclosureImg.setPadding(padding,
                holder.disclosureImg.getPaddingTop(),
                holder.disclosureImg.getPaddingRight(),
                holder.disclosureImg.getPaddingBottom());
        // In the "collection" project the first row is labelled "个人收藏" instead of its own text.
        if (ViewActivity.projectName.equals("collection") && position == 0) {
            holder.contentText.setText("个人收藏");
        } else {
            holder.contentText.setText(element.getContentText());
        }
        // 设置元素文件夹图标
        holder.contentText.setCompoundDrawables(folderDrawable, null, null, null);
        holder.contentText.setCompoundDrawablePadding(6);
        // A collapsed folder shows the open image and an expanded one the close image. For a leaf
        // the marker is INVISIBLE rather than GONE, so it keeps its space and the text stays
        // aligned.
        if (element.isHasChildren() && !element.isExpanded()) {
            holder.disclosureImg.setImageResource(R.mipmap.open);
            holder.disclosureImg.setVisibility(View.VISIBLE);
        } else if (element.isHasChildren() && element.isExpanded()) {
            holder.disclosureImg.setImageResource(R.mipmap.close);
            holder.disclosureImg.setVisibility(View.VISIBLE);
        } else if (!element.isHasChildren()) {
            holder.disclosureImg.setImageResource(R.mipmap.close);
            holder.disclosureImg.setVisibility(View.INVISIBLE);
            // 如果没有子节点，则是文件类型节点，设置为文件图标
            holder.contentText.setCompoundDrawables(fileDrawable, null, null, null);
            holder.contentText.setCompoundDrawablePadding(6);
        }

        // 高亮显示当前选中的文件（只对文件节点处理）
        boolean isSelected = false;
        // Only leaves are checked. The "/" prefix stops partial-name matches: "/x/app/src/A.java"
        // matches "app/src/A.java", but a leaf path "BA.java" is not matched by a selected path
        // ending in "A.java".
        if (selectedFilePath != null && !element.isHasChildren()) {
            String elementPath = buildElementPath(element);
            // selectedFilePath is the full storage path, which ends with the tree path.
            isSelected = selectedFilePath.endsWith("/" + elementPath);

            String elementName = element.getContentText();
        }

        if (isSelected) {
            convertView.setBackgroundResource(R.drawable.treeview_item_selected);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * 设置选中的文件路径
     */
    public void setSelectedFilePath(String filePath) {
        this.selectedFilePath = filePath;
        // The stored name is the last path segment; a value without "/" or null is kept as it is.
        // notifyDataSetChanged redraws the rows so the highlight moves.
        if (filePath != null && filePath.contains("/")) {
            this.selectedFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        } else {
            this.selectedFileName = filePath;
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中的文件路径
     */
    public String getSelectedFilePath() {
        return selectedFilePath;
    }

    /**
     * 返回已展开状态的元素列表（按当前elements顺序）
     */
    public List<Element> getElementsToExpand() {
        // Folders never saved read as false. The result follows the order of the visible elements,
        // so only folders currently in elements can be returned.
        List<Element> expanded = new ArrayList<>();
        for (Element element : elements) {
            if (element.isHasChildren()) {
                String key = getExpandKey(element);
                boolean isExpanded = expandPrefs.getBoolean(key, false);
                if (isExpanded) {
                    expanded.add(element);
                    element.getContentText();
                }
            }
        }
        return expanded;
    }

    /**
     * Leaves are skipped. apply writes asynchronously, and a later call for the same element
     * overwrites the key.
     */
    public void saveExpandState(Element element) {
        if (element.isHasChildren()) {
            String key = getExpandKey(element);
            expandPrefs.edit().putBoolean(key, element.isExpanded()).apply();
        }
    }

    public String getExpandKey(Element element) {
        // The key is scoped by projectPath plus the parent and the node text. Two siblings with
        // the same text share one key.
        return projectPath + "_" + element.getParent() + "/" + element.getContentText();
    }

    private void restoreExpandState() {
        // 不做任何操作
    }
}
