/*
 * The coroutine launch of CoroutineLauncher under the name PlayerEventListener and ChannelOptionsListener call it by.
 */
package unnamed;

public final class Job2 extends CoroutineLauncher {
    private Job2() {
    }
}
