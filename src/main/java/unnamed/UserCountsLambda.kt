/*
 * Copies the given total and live user counts into the shared AppData fields, replacing earlier
 * values.
 */
package unnamed

import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.MainActivity

class UserCountsLambda(private val activity: MainActivity, private val totalUsers: Int, private val liveUsers: Int) {
    suspend fun run() {
        AppData.totalUsersCount = totalUsers
        AppData.liveUsersCount = liveUsers
    }
}
