/*
 * The CoroutineTask handed out for a launched coroutine: every Job call (cancel, join, isActive,
 * completion handlers …) goes to the coroutine's own Job.
 */
package unnamed

import kotlinx.coroutines.Job

class LaunchedTask(private val job: Job) : CoroutineTask, Job by job
