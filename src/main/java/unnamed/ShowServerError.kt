/*
 * Shows the message of a sync or heartbeat reply whose status was not "success". A blocked device
 * or a reached user limit ends the sync for good (no retry follows), so that message stays in a
 * dialog until dismissed; any other error is a long toast, since a retry follows on its own.
 * Nothing is shown once the screen is gone.
 */
package unnamed

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.example.chitraiptv.MainActivity

internal fun showServerError(isBlockedError: Boolean, activity: MainActivity, message: String) {
    if (!MainScreenSetup.isAlive(activity)) return
    if (isBlockedError) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", null)
            .show()
    } else {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
