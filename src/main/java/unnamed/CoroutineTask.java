/*
 * A handle to a launched coroutine (kotlinx.coroutines Job): what CoroutineLauncher.launch and its
 * other names return. It is each of the job type names the app uses, so one handle can be kept in
 * a field of one name and read into a local of another.
 */
package unnamed;

public interface CoroutineTask extends CoroutineJob, CancellableJob, ChannelHistory, LaunchedJob {
}
