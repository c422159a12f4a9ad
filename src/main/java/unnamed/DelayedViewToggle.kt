/*
 * Waits 30 seconds, then switches the notice off through MainScreenSetup and refreshes the
 * watermark, but only if the activity is still ready.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

suspend fun refreshNoticeAfterDelay(activity: MainActivity, noticeCenter: View?, noticeText: TextView?) {
    delay(30000.toDuration(DurationUnit.MILLISECONDS))
    // Readiness is checked only after the full wait, and cancelling the coroutine during the delay
    // skips both updates.
    if (MainScreenSetup.isAlive(activity)) {
        MainScreenSetup.setNoticeState(noticeCenter, noticeText, false)
        activity.updateWatermark()
    }
}
