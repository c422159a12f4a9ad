/*
 * Hash entry that is also a tree node. It keeps its hash and a next link for chaining, plus parent
 * and prev links and left and right children reached through TreeNodeLink.
 */
package unnamed;

import java.util.Objects;

public final class TreeNode extends HashEntry implements TreeNodeLink {
    public final int hash;
    public TreeNode next;
    public TreeNode parent;
    public TreeNode prev;

    public TreeNodeLink left;

    public TreeNodeLink right;

    public TreeNode(Object key, Object value, int hash, TreeNode next) {
        super(key, value);
        this.hash = hash;
        this.next = next;
    }

    @Override
    public final void setLeft(TreeNodeLink left) {
        this.left = left;
    }

    @Override
    public final TreeNodeLink getLeft() {
        // Both getters require the child to be set: a missing child throws NullPointerException
        // rather than returning null. Code that may meet an absent child must read the field
        // directly.
        return (TreeNodeLink) Objects.requireNonNull(this.left);
    }

    @Override
    public final TreeNodeLink getRight() {
        return (TreeNodeLink) Objects.requireNonNull(this.right);
    }

    @Override
    public final void setRight(TreeNodeLink right) {
        this.right = right;
    }
}
