/*
 * A handle to a launched coroutine (kotlinx.coroutines Job): what CoroutineLauncher.launch
 * returns.
 */
package unnamed;

import kotlinx.coroutines.Job;

public interface CoroutineTask extends Job {
}
