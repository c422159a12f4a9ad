/*
 * Activity lifecycle callback that passes each newly created activity to
 * ActivityHelper.initialize; the other callbacks keep the ActivityCallbacks behavior.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityCreatedCallback
        extends ActivityCallbacks
{
    @Override
    public void onActivityCreated(
            Activity activity,
            Bundle savedInstanceState
    ) {

        ActivityHelper.initialize(activity);
    }
}
