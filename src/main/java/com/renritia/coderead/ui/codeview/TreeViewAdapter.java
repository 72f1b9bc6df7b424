/*
 * Presents a tree as a flat list. elements holds only the visible rows in display order, and
 * elementsData holds every node, linked to its parent through parentId. An expanded node's
 * children sit in the rows directly after it, one level deeper. Expanded state is saved per
 * project as a string set in the "tree_state" preferences. After a reload, restoreExpandStates
 * rebuilds the open branches starting from the root. getView indents each row by its level, picks
 * a folder or file icon and highlights the leaf whose built path ends the selected file path.
 */
package com.renritia.coderead.ui.codeview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritia.coderead.R;
import com.renritia.coderead.model.Element;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TreeViewAdapter extends BaseAdapter {
    private static final String PREFS_NAME = "tree_state";
    private static final String KEY_EXPANDED = "expanded_paths";
    private LayoutInflater inflater;
    private ArrayList<Element> elements;
    private ArrayList<Element> elementsData;
    private int indentionBase;
    private Drawable fileDrawable;
    private Drawable folderDrawable;
    private Activity activity;
    private SharedPreferences prefs;
    private Set<String> expandedPaths;
    private String selectedFilePath = null;
    private String selectedFileName = null;
    private String projectPath; // 项目路径，用于持久化存储

    // 计算元素在当前可见列表中的路径（用于持久化）
    private String buildElementPath(Element element) {
        ArrayList<String> pathParts = new ArrayList<>();
        pathParts.add(element.getContentText());
        
        int parentId = element.getParentId();
        while (parentId != -1) {
            Element parent = null;
            
            // 在全部元素数据中查找父元素
            for (Element e : elementsData) {
                if (e.getId() == parentId) {
                    parent = e;
                    break;
                }
            }
            
            if (parent != null) {
                pathParts.add(0, parent.getContentText());
                parentId = parent.getParentId();
            } else {
                break; // 找不到父元素，停止构建路径
            }
        }
        
        // 拼接成路径字符串
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < pathParts.size(); i++) {
            if (i > 0) path.append("/");
            path.append(pathParts.get(i));
        }
        return path.toString();
    }
    
    // 计算某个元素下可见后代的数量
    private int countVisibleDescendants(Element element) {
        int count = 0;
        int startIndex = findElementIndex(element);
        if (startIndex < 0) return 0;
        
        // 从该元素开始向后查找所有后代
        for (int i = startIndex + 1; i < elements.size(); i++) {
            Element e = elements.get(i);
            
            // 如果到了同级或更高层级的元素，说明后代结束
            if (e.getLevel() <= element.getLevel()) {
                break;
            }
            
            // 这是一个后代
            count++;
        }
        
        return count;
    }
    
    // 递归展开子元素（用于状态恢复）
    private void expandChildrenRecursive(Element parent, int parentIndex) {
        ArrayList<Element> children = new ArrayList<>();
        
        // 从elementsData中收集所有子项
        for (Element item : elementsData) {
            if (item.getParentId() == parent.getId()) {
                children.add(item);
            }
        }
        
        // 将子项添加到可见列表中，并递归展开已展开的子项
        int indexToInsert = parentIndex + 1;
        for (Element child : children) {
            elements.add(indexToInsert++, child);
            
            // 如果子元素也应该被展开，递归展开
            if (child.isHasChildren() && isExpanded(child)) {
                child.setExpanded(true);
                
                // 子元素刚插入的位置
                int childIndex = indexToInsert - 1;
                expandChildrenRecursive(child, childIndex);
                
                // 重新计算indexToInsert，考虑子元素的展开状态改变
                indexToInsert = findElementIndex(child) + countVisibleDescendants(child) + 1;
            } else {
                child.setExpanded(false);
            }
        }
    }
    
    // 查找元素在elements列表中的索引
    private int findElementIndex(Element element) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).getId() == element.getId()) {
                return i;
            }
        }
        return -1;
    }

    public static class ViewHolder {
        TextView contentText;
        ImageView disclosureImg;
    }

    public TreeViewAdapter(ArrayList<Element> elements, ArrayList<Element> elementsData, LayoutInflater inflater, Activity activity, String projectPath) {
        this.inflater = inflater;
        this.elements = elements;
        this.elementsData = elementsData;
        // Used as the left margin per level, so a level-2 row gets a margin of 36.
        this.indentionBase = 18; // 每一层级的缩进基数
        this.activity = activity;
        this.projectPath = projectPath;
        // Bounds are set to the minimum size because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws nothing without bounds.
        this.folderDrawable = activity.getResources().getDrawable(R.mipmap.folder);
        folderDrawable.setBounds(0, 0, folderDrawable.getMinimumWidth(), folderDrawable.getMinimumHeight());
        this.fileDrawable = activity.getResources().getDrawable(R.mipmap.file);
        fileDrawable.setBounds(0, 0, fileDrawable.getMinimumWidth(), fileDrawable.getMinimumHeight());
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Needs both prefs and projectPath to be assigned first, since the key is derived from
        // projectPath.
        loadExpandedPaths();
    }

    private String getProjectKey() {
        // projectPath must be non-null. Each project's state is told apart only by the hash of its
        // path.
        return "project_" + projectPath.hashCode();
    }

    private void loadExpandedPaths() {
        String key = getProjectKey();
        expandedPaths = prefs.getStringSet(key, new HashSet<>());
        // The set returned by getStringSet must not be modified, so a copy is kept and changed
        // instead.
        expandedPaths = new HashSet<>(expandedPaths);
    }

    private void saveExpandedPaths() {
        String key = getProjectKey();
        // The whole set is written again on every change. apply saves it asynchronously.
        prefs.edit().putStringSet(key, expandedPaths).apply();
    }

    public boolean isExpanded(Element element) {
        String path = getElementPath(element);
        return expandedPaths.contains(path);
    }

    /**
     * Only updates the saved key and the element's flag; the caller must add or remove the child
     * rows in elements itself.
     */
    public void setExpanded(Element element, boolean expanded) {
        String path = getElementPath(element);
        if (expanded) {
            expandedPaths.add(path);
        } else {
            expandedPaths.remove(path);
        }
        element.setExpanded(expanded);
        saveExpandedPaths();
    }

    public String getElementPath(Element element) {
        // The key is getParent()'s string value plus "/" plus the name, and it is the form stored
        // in expandedPaths.
        return element.getParent() + "/" + element.getContentText();
    }

    // Restore expanded states after data refresh
    public void restoreExpandStates() {
        // 找到根节点并从根节点开始递归展开
        if (!elements.isEmpty()) {
            Element rootElement = elements.get(0);
            if (isExpanded(rootElement)) {
                rootElement.setExpanded(true);
                expandChildrenRecursive(rootElement, 0);
            }
        }
        
        notifyDataSetChanged();
    }

    public ArrayList<Element> getElements() {
        return elements;
    }

    public ArrayList<Element> getElementsData() {
        return elementsData;
    }

    public void setSelectedFilePath(String selectedPath) {
        this.selectedFilePath = selectedPath;
        // 提取文件名部分用于比较
        if (selectedPath != null && selectedPath.contains("/")) {
            this.selectedFileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
        } else {
            this.selectedFileName = selectedPath;
        }
        notifyDataSetChanged();
    }

    public String getSelectedFilePath() {
        return selectedFilePath;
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
        // The id is the row position, so it changes whenever rows are inserted above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.treeview_item, null);
            viewHolder.disclosureImg = view.findViewById(R.id.disclosureImg);
            viewHolder.contentText = view.findViewById(R.id.contentText);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Element element = elements.get(position);
        int level = element.getLevel();
        int padding = indentionBase * level;
        
        // 设置展开/折叠图标的左边距，而不是整个item的padding
        if (viewHolder.disclosureImg.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
            android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) viewHolder.disclosureImg.getLayoutParams();
            params.leftMargin = padding;
            viewHolder.disclosureImg.setLayoutParams(params);
        }
        
        // In the "collection" project, the first row shows a fixed label instead of the element's
        // own text.
        if (ViewActivity.projectName.equals("collection") && position == 0) {
            viewHolder.contentText.setText("个人收藏");
        } else {
            viewHolder.contentText.setText(element.getContentText());
        }
        
        if (element.isHasChildren()) {
            viewHolder.contentText.setCompoundDrawables(folderDrawable, null, null, null);
            viewHolder.contentText.setCompoundDrawablePadding(6);
            if (element.isExpanded()) {
                viewHolder.disclosureImg.setImageResource(R.mipmap.close);
            } else {
                viewHolder.disclosureImg.setImageResource(R.mipmap.open);
            }
            viewHolder.disclosureImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentText.setCompoundDrawables(fileDrawable, null, null, null);
            viewHolder.contentText.setCompoundDrawablePadding(6);
            // INVISIBLE keeps the icon's space, so a file's name lines up with folder names at the
            // same level.
            viewHolder.disclosureImg.setVisibility(View.INVISIBLE);
        }
        
        // 检查当前文件是否应该被高亮
        boolean isCurrentFile = false;
        // Only leaf rows can be highlighted. For example, a selected path of
        // "/sd/proj/src/Main.java" matches a row whose built path is "src/Main.java".
        if (selectedFilePath != null && !element.isHasChildren()) {
            String elementPath = buildElementPath(element);
            isCurrentFile = selectedFilePath.endsWith("/" + elementPath);
        }
        
        if (isCurrentFile) {
            view.setBackgroundResource(R.drawable.treeview_item_selected);
        } else {
            // The background is reset explicitly because a recycled row may still carry the
            // highlight from its earlier position.
            view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        return view;
    }
}
