/*
 * Flattens a view tree into a lazy sequence, so callers can search or filter views without
 * building a list.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

// Yields the view itself followed by all of its descendants, depth first.
internal fun viewHierarchy(root: View): Sequence<View> = sequence {
    yield(root)
    if (root is ViewGroup) {
        for (i in 0 until root.childCount) {
            // Recursion goes one nested sequence deeper per tree level; children are visited in
            // index order.
            yieldAll(viewHierarchy(root.getChildAt(i)))
        }
    }
}
