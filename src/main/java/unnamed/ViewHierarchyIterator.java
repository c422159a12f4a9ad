/*
 * Walks every view beneath a starting iterator in depth-first pre-order. When next returns a
 * ViewGroup whose ChildViewIterator has elements, the current iterator is pushed onto parents and
 * the child iterator becomes current. When a level runs dry, next climbs the stack to the nearest
 * ancestor iterator with views left, so hasNext only has to ask current. Removal is rejected.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ViewHierarchyIterator implements Iterator, KMappedMarker {
    /**
     * Stack of suspended ancestor iterators; the last element belongs to the nearest enclosing
     * level.
     */
    public final ArrayList parents = new ArrayList();
    public Iterator current;

    public ViewHierarchyIterator(Iterator root) {
        this.current = root;
    }

    @Override
    public final boolean hasNext() {
        return this.current.hasNext();
    }

    @Override
    public final Object next() {
        View next = (View)this.current.next();
        Iterator nextChildIterator;
        if (next instanceof ViewGroup) {
            nextChildIterator = ViewGroupKt.iterator((ViewGroup)next);
        } else {
            nextChildIterator = null;
        }

        ArrayList parentsList = this.parents;
        // Descend only when the group yields at least one element; an empty group is handled like
        // a leaf, so the climb below still runs.
        if (nextChildIterator != null) {
            if (nextChildIterator.hasNext()) {
                parentsList.add(this.current);
                this.current = nextChildIterator;
                return next;
            }
        }

        // Climb back up to the nearest parent iterator that still has views left
        while(!this.current.hasNext() && !parentsList.isEmpty()) {
            if (parentsList.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }

            this.current = (Iterator)parentsList.get(parentsList.size() - 1);
            if (parentsList.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }

            parentsList.remove(parentsList.size() - 1);
        }

        // The view is returned before any of its children; once the stack is empty and current is
        // exhausted, hasNext reports false.
        return next;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
