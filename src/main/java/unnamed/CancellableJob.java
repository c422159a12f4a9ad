/*
 * A handle to a launched coroutine (kotlinx.coroutines Job), under the type name the app declares
 * its job fields and locals with. Every handle the launch holders return is a CoroutineTask, which
 * is all of these (see LaunchedTask).
 */
package unnamed;

import kotlinx.coroutines.Job;

public interface CancellableJob extends Job {
}
