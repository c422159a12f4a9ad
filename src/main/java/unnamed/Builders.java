/*
 * The coroutine launch of CoroutineLauncher under the name PlayerScreenHelper calls it by.
 */
package unnamed;

public final class Builders extends CoroutineLauncher {
    private Builders() {
    }
}
