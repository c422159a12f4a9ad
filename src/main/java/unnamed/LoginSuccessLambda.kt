/*
 * Completes a login on screen: hides the progress indicator, shows a toast that differs for an
 * offline save, then starts MainActivity carrying over any extras the login screen received, and
 * finishes the login screen.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.example.chitraiptv.LoginActivity
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class LoginSuccessLambda(
    private val activity: LoginActivity,
    private val offline: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>? = null
) : suspend (CoroutineScope) -> Unit {
    /** Run as the block of saveLoginState's withContext on the main dispatcher. */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        activity.progressBar.visibility = View.GONE
        if (offline) {
            Toast.makeText(activity, "Saved offline. Will auto-sync when online!", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(activity, "Login successful!", Toast.LENGTH_SHORT).show()
        }
        
        val intent = Intent(activity, MainActivity::class.java)
        activity.intent?.extras?.let { intent.putExtras(it) }
        activity.startActivity(intent)
        activity.finish()
    }
}
