/*
 * Waiting and logo helpers: createSignal makes the Boolean signal auto-tune waits on, applyLogo
 * puts the app logo into an ImageView, and charCodes holds the character codes of the renew page
 * path on the portal.
 */
package unnamed

import android.widget.ImageView
import com.example.chitraiptv.R
import kotlinx.coroutines.CompletableDeferred

object DelayHelper {
    @JvmField
    val charCodes: IntArray = intArrayOf(47, 114, 101, 110, 101, 119, 46, 112, 104, 112)

    @JvmStatic
    fun createSignal(): CompletableDeferred<Boolean> = CompletableDeferred()

    @JvmStatic
    fun applyLogo(view: ImageView) = view.setImageResource(R.drawable.app_logo)

    /**
     * What a context's thread-context elements need set up around a call, as kotlinx's
     * threadContextElements counts it: 0 for none, the element itself for one, else their number.
     */
    @JvmStatic
    fun threadContextElements(context: kotlin.coroutines.CoroutineContext): Any =
        context.fold<Any>(0) { countOrElement, element ->
            if (element is kotlinx.coroutines.ThreadContextElement<*>) {
                val count = countOrElement as? Int ?: 1
                if (count == 0) element else count + 1
            } else countOrElement
        }
}
