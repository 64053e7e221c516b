/* Stand-in for the host platform: a node of a UI tree. */
package kd.bos.entity.tree;

import java.util.List;

public class TreeNode {
    private final String parentId;
    private final String id;
    private final String text;
    private boolean opened;
    private List<TreeNode> children;

    public TreeNode(String parentId, String id, String text) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
    }

    public String getParentId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setIsOpened(boolean opened) {
        this.opened = opened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }
}
