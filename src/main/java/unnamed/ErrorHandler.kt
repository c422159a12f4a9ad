/*
 * Receives a throwable that a callback reference hands on.
 */
package unnamed

interface ErrorHandler {
    fun handle(error: Throwable)
}
