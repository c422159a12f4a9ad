/*
 * Runs a SharedPreferences migration step. Mode 0 removes the migrated keys, and other modes
 * delegate to DataStoreAccess.
 */
package unnamed

import android.content.SharedPreferences

internal class MigrationCleanup(
    private val source: Any,
    private val mode: Int
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = when (mode) {
        0 -> clearMigratedKeys()
        else -> (source as DataStoreAccess).invoke()
    }

    private fun clearMigratedKeys(): Any? {
        val migration = source as PrefsMigration
        val edit = (migration.storage.invoke() as SharedPreferences).edit()
        val tracks = migration.keysToMigrate
        // A null key list clears the whole file. Otherwise only the listed keys are removed.
        if (tracks == null) edit.clear() else {
            tracks.forEach { key -> edit.remove(key) }
        }
        // commit writes synchronously. On failure, the tracked keys are kept and null is returned
        // instead of Unit.
        if (!edit.commit()) {
            Logger.warn("Unable to delete migrated keys from SharedPreferences.")
            return null
        }
        // The preferences file is deleted once no keys remain in it.
        if ((migration.storage.invoke() as SharedPreferences).all.isEmpty()) {
            PrefsFiles.delete(migration.context, migration.prefsName)
        }
        tracks?.clear()
        return Unit
    }
}
