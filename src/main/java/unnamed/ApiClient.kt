/*
 * The backend calls made through a shared client: register_user, a JSON POST to api.php whose
 * reply is read as a SimpleResponse (status, message). Network failures are thrown to the caller,
 * which falls back to an offline login. The companion also holds Gson's check that refuses to
 * allocate interfaces and abstract classes.
 */
package unnamed

import com.example.chitraiptv.SimpleResponse
import com.google.gson.Gson
import java.lang.reflect.Modifier
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApiClient private constructor() {
    private val gson = Gson()

    /** Registers (or logs in) a mobile number, with an optional promo code as token. */
    suspend fun register(params: Map<String, String>): ApiResult = withContext(Dispatchers.IO) {
        val connection = URL("https://backend.example/api.php").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            connection.doOutput = true
            connection.outputStream.use { it.write(gson.toJson(params).toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            val body = try {
                gson.fromJson(text, SimpleResponse::class.java)
            } catch (e: RuntimeException) {
                null
            }
            ApiResult(code, body)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        @JvmStatic
        val instance = ApiClient()

        /** Why Gson cannot create an instance of type (an interface or abstract class), else null. */
        @JvmStatic
        fun describeNonInstantiable(type: Class<*>): String? = when {
            Modifier.isInterface(type.modifiers) ->
                "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: ${type.name}"
            Modifier.isAbstract(type.modifiers) ->
                "Abstract classes can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Class name: ${type.name}"
            else -> null
        }
    }
}
