/*
 * Runs one of two account actions on a coroutine, chosen by variant. Variant 0 deletes the primary
 * activity's cache directory and shows a toast. Any other variant runs checkRegistration on the IO
 * dispatcher. On success it unlocks the drawer outside TV mode and restores screen state. On
 * failure it clears saved preferences and the stored user mobile.
 */
package unnamed

import android.widget.Toast
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoginResultHandler(
    private val variant: Int,
    private val primaryActivity: MainActivity,
    private val secondaryActivity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    /** The form NavigationMenuHandler launches: both activities, the unused continuation, then the variant. */
    constructor(primary: MainActivity, secondary: MainActivity, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, variant: Int) :
        this(variant, primary, secondary)

    override suspend fun invoke(scope: CoroutineScope) = scope.run()

    suspend fun CoroutineScope.run() {
        if (variant == 0) {
            try {
                primaryActivity.cacheDir.deleteRecursively()
                // Deletion runs on the caller's dispatcher, and only the toast is moved to the
                // main thread.
                withContext(Dispatchers.Main) {
                    Toast.makeText(primaryActivity, "Image Cache Cleared Successfully!", Toast.LENGTH_SHORT).show()
                }
            } catch (ignored: Throwable) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(primaryActivity, "Cleared Local Storage!", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            val success = withContext(Dispatchers.IO) {
                primaryActivity.checkRegistration()
            }
            // The registration call can outlast the activity, so all UI work stops once isAlive
            // reports false.
            if (!MainScreenSetup.isAlive(primaryActivity)) return
            // These branches touch views and show toasts without switching to Main, so they rely
            // on the calling scope already running there.
            if (success) {
                if (!primaryActivity.isTvMode && primaryActivity.hasDrawerLayout()) {
                    primaryActivity.drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED)
                }
                MainScreenSetup.restoreState(primaryActivity)
                Toast.makeText(secondaryActivity, "Login Successful!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(secondaryActivity, "Login Failed. Check connection or token.", Toast.LENGTH_LONG).show()
                primaryActivity.getSharedPreferences("AppPrefs", 0).edit().clear().apply()
                AppData.setUserMobile("")
            }
        }
    }
}
