/*
 * The login form's restore after the backend refused the login.
 */
package unnamed

import com.example.chitraiptv.LoginActivity

/** Brings the form back with its button text and shows the server's message (SuspendTask 3). */
suspend fun LoginActivity.showRegisterError(response: ApiResult) {
    SuspendTask(3, this, response).invoke(null)
}
