/*
 * A DefaultItemAnimator that keeps its own list of running animations (the library keeps
 * mMoveAnimations and dispatchFinishedWhenDone package-private): it counts as running while the
 * list is not empty, and dispatchIfIdle reports all animations finished once nothing runs.
 */
package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerItemAnimator extends DefaultItemAnimator {
    public final ArrayList<RecyclerView.ViewHolder> pendingAnimations = new ArrayList<>();

    public void dispatchAnimFinished(RecyclerView.ViewHolder holder) {
        dispatchAnimationFinished(holder);
    }

    public void dispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public boolean isRunning() {
        return !pendingAnimations.isEmpty() || super.isRunning();
    }
}
