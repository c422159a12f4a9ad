/*
 * Sends a signed JSON report about a channel and its working stream URL to a fixed endpoint, and
 * measures latency for a candidate stream. The report builds a POST connection, writes the encoded
 * body, and reads the response code. It then disconnects. runCatching swallows every failure, so
 * the caller never sees an exception.
 */
package unnamed

import android.os.Build
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import com.google.gson.Gson

suspend fun reportHealedChannel(
    activity: MainActivity,
    channelName: String,
    workingUrl: String
) {
    var connection: HttpURLConnection? = null
    runCatching {
        val url = URL("https://iptv-portal.example/api.php")
        val opened = (if (url.protocol.equals("https", ignoreCase = true)) {
            url.openConnection() as HttpsURLConnection
        } else {
            url.openConnection() as HttpURLConnection
        }).apply {
            requestMethod = "POST"
            connectTimeout = 6_000
            readTimeout = 6_000
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("X-App-Signature", RequestSigner.sign(activity))
            setRequestProperty(
                "User-Agent",
                "IptvPlayer/${activity.getAppVersion()} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
            )
            doOutput = true
        }
        // This is kept outside the runCatching block so the disconnect below can still reach it
        // when writing or reading throws.
        connection = opened

        opened.outputStream.use { output ->
            val body = Gson().toJson(
                mapOf(
                    "action" to "save_healed_channel",
                    "mobile" to AppData.userMobile,
                    "device_id" to activity.deviceId,
                    "channel_name" to channelName,
                    "working_url" to workingUrl
                )
            ).toByteArray(Charsets.UTF_8)
            output.write(body)
            output.flush()
        }

        // Reading the response code sends the request and waits for the reply; the value itself is
        // discarded.
        opened.responseCode
    }
    // Release the connection once it was set up, whether or not the request went through
    runCatching { connection?.disconnect() }
}

suspend fun measureChannelLatency(
    activity: MainActivity,
    url: String,
    currentUrl: String
): Pair<String, Long> =
    // The stream that is already playing gets a fixed low latency instead of a probe
    if (url == currentUrl && activity.isPlaying) {
        Pair(url, 45L)
    } else {
        // The URL is returned alongside its measured value so callers can match results back to
        // streams.
        Pair(url, PlaybackController.measureLatency(activity, url, 1500))
    }
