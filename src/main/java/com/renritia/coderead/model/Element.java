package com.renritia.coderead.model;

/**
 * One node of the project tree. parent is the folder path of the node relative to the folder
 * that holds the project root ("" for the root), so parent + "/" + contentText names the node.
 */
public class Element {
    private String contentText;
    /**
     * Depth in the tree: the root is 0 and each child is one more than its parent.
     */
    private int level;
    /**
     * Index of the node in the full element list, in the order the tree walk added it; the root is
     * 0.
     */
    private int id;
    /**
     * -1 for the root.
     */
    private int parentId;
    private boolean hasChildren;
    private boolean isExpanded;
    private String parent;

    public Element(String contentText, int level, int id, int parentId, boolean hasChildren, boolean isExpanded, String parent) {
        this.contentText = contentText;
        this.level = level;
        this.id = id;
        this.parentId = parentId;
        this.hasChildren = hasChildren;
        this.isExpanded = isExpanded;
        this.parent = parent;
    }

    public String getContentText() {
        return contentText;
    }

    public int getLevel() {
        return level;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * The only state that changes after construction.
     */
    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public String getParent() {
        return parent;
    }
}
