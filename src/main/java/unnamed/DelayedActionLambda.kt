/*
 * Runs one of five suspend jobs picked by caseIndex, each casting the untyped receiver to what it
 * needs. The jobs read a preferences store, change a view's visibility after 1.5 seconds, await a
 * Deferred, finish a RenewWebActivity after 1.2 seconds, or route from SplashActivity to the main
 * or login screen after 2 seconds. A receiver of the wrong type fails at the cast.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.chitraiptv.LoginActivity
import com.example.chitraiptv.MainActivity
import com.example.chitraiptv.RenewWebActivity
import com.example.chitraiptv.SplashActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class DelayedActionLambda(private val receiver: Any?, private val caseIndex: Int) : suspend (CoroutineScope) -> Any? {

    /** The form the Java callers launch: receiver, the unused continuation, then the case. */
    constructor(receiver: Any?, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, caseIndex: Int) : this(receiver, caseIndex)

    override suspend fun invoke(scope: CoroutineScope): Any? = invokeSuspend()

    suspend fun invokeSuspend(): Any? {
        when (this.caseIndex) {
            1 -> {
                val view = receiver as View?
                val hideDelay = 1.5.toDuration(DurationUnit.SECONDS)
                delay(hideDelay)
                // A null receiver is allowed here: the delay still runs and nothing else happens.
                if (view != null) {
                    view.setVisibility(8)
                }
                return Unit
            }

            2 -> {
                // Suspends until the Deferred completes and returns its value; if it failed, its
                // exception is rethrown here.
                return (receiver as Deferred<*>).await()
            }

            3 -> {
                val webActivity: Activity = receiver as RenewWebActivity
                delay(1200L)
                // The delay may outlive the activity, so finish is called only when it is neither
                // finishing nor destroyed.
                if (!webActivity.isFinishing() && !webActivity.isDestroyed()) {
                    webActivity.finish()
                }
                return Unit
            }

            else -> {
                val splashActivity = receiver as SplashActivity
                val splashDelay = 2.toDuration(DurationUnit.SECONDS)
                delay(splashDelay)
                // The lookup runs on the IO dispatcher, and its result is cast to a nullable
                // String.
                val savedMobile = withContext(
                    Dispatchers.IO,
                    ChannelLookupLambda(splashActivity, 2)
                ) as String?
                // A non-empty lookup result opens the main screen, anything else the login screen
                if (savedMobile != null) {
                    val isEmpty = savedMobile.isEmpty()
                    val cls = if (isEmpty) LoginActivity::class.java else MainActivity::class.java
                    if (!splashActivity.isFinishing() && !splashActivity.isDestroyed()) {
                        val intent = Intent(splashActivity, cls)
                        // Clearing the task leaves the new screen as the only one, so back
                        // navigation cannot return to the splash screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        val incomingIntent = splashActivity.getIntent()
                        if (incomingIntent != null) {
                            val extras: Bundle? = incomingIntent.getExtras()
                            if (extras != null) {
                                // The splash screen's incoming extras are copied so the next
                                // screen receives them.
                                intent.putExtras(extras)
                            }
                        }
                        splashActivity.startActivity(intent)
                        splashActivity.finish()
                    }
                    return Unit
                }
                // Only a null lookup result reaches here, and it opens the login screen with the
                // same flags and extras as above.
                val cls = LoginActivity::class.java
                if (!splashActivity.isFinishing() && !splashActivity.isDestroyed()) {
                    val intent = Intent(splashActivity, cls)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    val incomingIntent = splashActivity.getIntent()
                    if (incomingIntent != null) {
                        val extras: Bundle? = incomingIntent.getExtras()
                        if (extras != null) {
                            intent.putExtras(extras)
                        }
                    }
                    splashActivity.startActivity(intent)
                    splashActivity.finish()
                }
                return Unit
            }
        }
    }
}
