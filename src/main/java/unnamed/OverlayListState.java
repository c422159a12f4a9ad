/*
 * Holds an overlay list's adapter and four int positions, with no behaviour of its own.
 */
package unnamed;

public final class OverlayListState {
    public androidx.recyclerview.widget.RecyclerView.ViewHolder adapter;
    public int itemCount;
    public int firstVisible;
    public int lastVisible;
    public int offset;

}
