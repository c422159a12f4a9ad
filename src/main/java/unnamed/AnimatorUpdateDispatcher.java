/*
 * One animator listener class shared by two kinds of view. Type 0 forwards each frame to
 * DefaultTimeBar's static a. Any other type treats the view as a DrawerLayout and recomputes its
 * scrim colour from the animated fraction on every frame.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.ui.DefaultTimeBar;

public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
	public final int type;
	public final View view;

	public AnimatorUpdateDispatcher(View view, int type) {
		this.type = type;
		this.view = view;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		int type = this.type;
		View animationTarget = this.view;
		switch (type) {
			case 0:
				DefaultTimeBar.a((DefaultTimeBar) animationTarget, animation);
				break;

			default:
				// Fades the drawer scrim out as the animation progresses
				DrawerLayout drawerLayout = (DrawerLayout) animationTarget;
				int startAlpha = ColorConstants.SCRIM_ALPHA;
				// lerp gets the fraction with SCRIM_ALPHA as the start and 0 as the end. Its
				// result and a fixed base value go to nk.d, and the return value becomes the scrim
				// colour.
				int animatedValue = ColorInterpolator.lerp(animation.getAnimatedFraction(), startAlpha, 0);
				int scrimColor = nk.d(-1728053248, animatedValue);
				drawerLayout.setScrimColor(scrimColor);
				break;
		}
	}
}
