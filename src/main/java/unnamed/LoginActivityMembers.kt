/*
 * LoginActivity members under the names the Kotlin files use them by: the login button and the
 * progress spinner, and the form's restore after the backend refused the login.
 */
package unnamed

import android.widget.Button
import android.widget.ProgressBar
import com.example.chitraiptv.LoginActivity

val LoginActivity.loginBtn: Button
    get() = loginButton

val LoginActivity.loginProgress: ProgressBar
    get() = progressBar

/** Brings the form back with its button text and shows the server's message (SuspendTask 3). */
suspend fun LoginActivity.showRegisterError(response: ApiResult) {
    SuspendTask(3, this, response).invoke(null)
}
