/*
 * The reply to an ApiClient call: the parsed body (null when the body was not JSON) and the raw
 * HTTP status, which is successful for 2xx codes.
 */
package unnamed

import com.example.chitraiptv.SimpleResponse

class ApiResult(code: Int, val body: SimpleResponse?) {
    val raw = Status(code)

    class Status(val code: Int) {
        fun isSuccessful(): Boolean = code in 200..299
    }
}
