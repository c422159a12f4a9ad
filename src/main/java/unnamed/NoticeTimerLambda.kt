/*
 * Repeating timer of the scrolling notice, started by MainActivity.scheduleNoticeTimer: every
 * intervalMinutes it shows the notice bar again for showSeconds, while the activity lives and
 * NOTICE_STATUS stays on. The first showing is done when the screen is set up.
 */
package unnamed

import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.Continuation

class NoticeTimerLambda(
    private val activity: MainActivity,
    private val showSeconds: Int,
    private val intervalMinutes: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(intervalMinutes * 60_000L)
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
            if (!activity.getSharedPreferences("AppPrefs", 0).getBoolean("NOTICE_STATUS", false)) {
                return
            }
            activity.showScrollingNotice(showSeconds)
        }
    }
}
