/*
 * A node linked to a left and a right neighbour (Guava's LinkedHashMultimap.ValueSetLink,
 * package-private there).
 */
package unnamed;

public interface TreeNodeLink {
    TreeNodeLink getLeft();

    void setLeft(TreeNodeLink left);

    TreeNodeLink getRight();

    void setRight(TreeNodeLink right);
}
