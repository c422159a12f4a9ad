/*
 * Watches one RecyclerView item's translation animation. When it ends, the listener detaches
 * itself, reports the holder finished to RecyclerItemAnimator and removes the holder from
 * pendingAnimations, and dispatchIfIdle then runs.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ItemAnimatorListener extends AnimatorListenerAdapter {

    public final RecyclerItemAnimator itemAnimator;
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
    public final int deltaX;
    public final View view;
    public final int deltaY;
    public final ViewPropertyAnimator animator;

    public ItemAnimatorListener(RecyclerItemAnimator itemAnimator, androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int deltaX, View view, int deltaY, ViewPropertyAnimator animator) {
        this.itemAnimator = itemAnimator;
        this.holder = holder;
        this.deltaX = deltaX;
        this.view = view;
        this.deltaY = deltaY;
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        itemAnimator.getClass();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Clearing the listener first stops a reused ViewPropertyAnimator from calling this
        // listener for a later animation.
        this.animator.setListener(null);
        itemAnimator.dispatchAnimFinished(holder);
        itemAnimator.pendingAnimations.remove(holder);
        itemAnimator.dispatchIfIdle();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // On cancel, only the axes that were offset are reset to 0; onAnimationEnd still follows
        // and does the bookkeeping.
        if (deltaX != 0) view.setTranslationX(0);
        if (deltaY != 0) view.setTranslationY(0);
    }
}
