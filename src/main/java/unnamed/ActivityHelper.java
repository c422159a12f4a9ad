/*
 * Lifecycle set-up for an activity, as ActivityCreatedCallback runs it: initialize
 * attaches lifecycle-runtime's ReportFragment, which reports the activity's lifecycle events
 * (androidx.lifecycle ReportFragment.injectIfNeededIn).
 */
package unnamed;

import android.app.Activity;

import androidx.lifecycle.ReportFragment;

public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void initialize(Activity activity) {
        ReportFragment.injectIfNeededIn(activity);
    }
}
