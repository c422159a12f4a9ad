/*
 * Asks the update server for its latest version record and decides, on the main thread, what the
 * user sees. UpdateCheckTask runs as a coroutine body: it calls checkForUpdate only for kind 4 and
 * returns Unit for every kind. checkForUpdate reads and parses the reply on the calling
 * dispatcher, then switches to Dispatchers.Main with one of three bodies: ShowUpdateDialogLambda
 * on success, MainActivityCoroutine kind 2 on a non-OK status, and MainActivityCoroutine kind 3 on
 * any thrown error. The connection is disconnected on every path.
 */
package unnamed

import android.os.Build
import com.example.chitraiptv.MainActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class UpdateCheckTask(private val kind: Int, private val input: Any?) : suspend (CoroutineScope) -> Any? {

    /** The form NavigationMenuHandler launches: the input, the unused continuation, then the kind. */
    constructor(input: Any?, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, kind: Int) : this(kind, input)

    override suspend fun invoke(scope: CoroutineScope): Any? = run(scope, null)

    @Suppress("UNCHECKED_CAST")
    suspend fun run(scope: Any?, block: Any?): Any? {
        // Other kinds do nothing; for kind 4 the input must be a MainActivity.
        when (kind) {
            4 -> checkForUpdate(input as MainActivity)
        }
        return Unit
    }

    private suspend fun checkForUpdate(activity: MainActivity) {
        // This is the fallback version name used when the reply or the package info gives none.
        val current = "1.0.0"
        var connection: HttpURLConnection? = null
        try {
            val url = URL("https://updates.example/api.php?action=check_update")
            connection = if (url.protocol.equals("https", ignoreCase = true)) {
                url.openConnection() as HttpsURLConnection
            } else {
                url.openConnection() as HttpURLConnection
            }
            connection.requestMethod = "GET"
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.setRequestProperty("X-App-Signature", RequestSigner.sign(activity))
            connection.setRequestProperty("User-Agent", "MediaApp/${activity.appVersion} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})")

            // A non-OK status returns before the body is read, and the finally block still
            // disconnects.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                withContext(Dispatchers.Main, MainActivityCoroutine(activity, null, 2))
                return
            }
            
            val reader = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192)
            val response = reader.use { it.readText() }
            
            val json = JSONObject(response)
            // Missing fields fall back as follows: the name to current, the code to 1, the notes
            // to a generic text and forced to false.
            val latest = json.optString("version_name", current).trim()
            val latestCode = json.optInt("version_code", 1)
            var apkUrl = json.optString("apk_url", "")
            // download_url is read only when apk_url is absent or blank.
            if (apkUrl.isBlank()) {
                apkUrl = json.optString("download_url", "")
            }
            val downloadUrl = AppUtils.resolveDownloadUrl(apkUrl)
            val notes = json.optString("release_notes", "Update available!")
            val forced = json.optBoolean("forced", false)
            
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            val currentName = packageInfo.versionName ?: current
            // longVersionCode exists from API 28, and toInt keeps its low 32 bits, which are the
            // versionCode part.
            val currentCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
            
            // Either a newer name or a higher code counts as an update. For example, name 1.0.0
            // against 1.0.0 with code 5 over 3 still shows the dialog.
            val hasUpdate = AppUtils.isNewerVersion(latest, currentName) || (latestCode > currentCode)
            
            withContext(Dispatchers.Main, ShowUpdateDialogLambda(hasUpdate, downloadUrl, activity, notes, forced, latest, latestCode, null))
        } catch (e: Throwable) {
            e.printStackTrace()
            withContext(Dispatchers.Main, MainActivityCoroutine(activity, null, 3))
        } finally {
            // Failures while disconnecting are ignored.
            try {
                connection?.disconnect()
            } catch (ignored: Throwable) {
            }
        }
    }

}
