/*
 * Main-thread end of the update check (UpdateCheckTask kind 4). With a newer version it shows a
 * dialog naming that version with the release notes, whose Update button opens the download link;
 * a forced update cannot be dismissed or put off. Without one it tells the user the app is up to
 * date. Nothing is shown once the screen is gone.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.example.chitraiptv.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class ShowUpdateDialogLambda(
    private val hasUpdate: Boolean,
    private val downloadUrl: String,
    private val activity: MainActivity,
    private val notes: String,
    private val forced: Boolean,
    private val latestName: String,
    private val latestCode: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!MainScreenSetup.isAlive(activity)) return
        if (!hasUpdate) {
            Toast.makeText(activity, "You are using the latest version.", Toast.LENGTH_SHORT).show()
            return
        }
        val builder = AlertDialog.Builder(activity)
            .setTitle("Update Available: v$latestName ($latestCode)")
            .setMessage(notes)
            .setCancelable(!forced)
            .setPositiveButton("Update") { _, _ -> openDownload() }
        if (!forced) builder.setNegativeButton("Later", null)
        builder.show()
    }

    private fun openDownload() {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        } catch (e: Throwable) {
            Toast.makeText(activity, "Unable to open the download link.", Toast.LENGTH_SHORT).show()
        }
    }
}
