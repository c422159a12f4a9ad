/*
 * Reads a CategorySnapshot from one file through ApiClient.readSnapshot until close marks the
 * reader closed. A missing file yields CategorySnapshot(true) instead of an error.
 */
package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

open class FileSnapshotReader(
    private val dataFile: File,
) : DataReadScope {
    private val closed = AtomicBoolean(false)

    open suspend fun readFileContents(): CategorySnapshot {
        // Reading after close throws IllegalStateException, and the atomic flag makes a close from
        // another thread visible here.
        check(!closed.get()) { "This scope has already been closed." }
        try {
            // use closes the stream even if readSnapshot throws. Only FileNotFoundException is
            // caught, and other errors propagate.
            FileInputStream(dataFile).use { `is` ->
                return ApiClient.readSnapshot(`is`)
            }
        } catch (ignored: FileNotFoundException) {
        }
        // Read once more only if the file exists; otherwise fall back to the default snapshot.
        return if (dataFile.exists()) {
            FileInputStream(dataFile).use { `is` ->
                ApiClient.readSnapshot(`is`)
            }
        } else {
            CategorySnapshot(true)
        }
    }

    final override fun close() {
        closed.set(true)
    }
}
