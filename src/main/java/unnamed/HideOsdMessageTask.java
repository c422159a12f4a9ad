/*
 * The coroutine body PlayerScreenHelper.hideOsdMessage launches on the main dispatcher: it hides
 * the OSD (seek) message that a showOsdMessage(…, true) left up, such as "Connecting…" or
 * "Auto-Tuning n/N", and brings the progress bar back (SeekMessageHider).
 */
package unnamed;

import com.example.chitraiptv.MainActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class HideOsdMessageTask implements Function2<Object, Continuation<? super Unit>, Object> {
    public final MainActivity activity;

    public HideOsdMessageTask(MainActivity activity, Continuation<? super Unit> continuation) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Continuation<? super Unit> continuation) {
        new SeekMessageHider(activity).run();
        return Unit.INSTANCE;
    }
}
