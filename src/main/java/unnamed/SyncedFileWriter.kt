/*
 * Adds writing to FileSnapshotReader by serialising a value into dataFile through writeValue and a
 * WrappedOutputStream.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream

/**
 * A [FileSnapshotReader] that can also write a value to its backing file.
 */
class SyncedFileWriter(file: File) : FileSnapshotReader(file) {

    /**
     * Writes [value] to the backing file and syncs the file descriptor to disk
     * before the stream is closed. Fails if this scope has already been closed.
     */
    suspend fun writeAndSync(value: Any?) {
        check(!closed.get()) { "This scope has already been closed." }
        FileOutputStream(dataFile).use { fos ->
            writeValue(value, WrappedOutputStream(fos))
            // Syncing inside use, before close, means the written bytes are flushed to storage
            // before writeAndSync returns.
            fos.fd.sync()
        }
    }
}
