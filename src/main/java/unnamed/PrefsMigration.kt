package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.util.LinkedHashSet

class PrefsMigration(
    val context: Context,
    val prefsName: String,
    keysToMigrate: Set<String>,
    val shouldMigrate: SuspendTask,
    val storage: MigrationStorage
) {
    val sharedPrefs = DataStoreWrapper(
        StoreFileSupplier(
            context,
            prefsName,
            1
        )
    )
    val keysToMigrate: LinkedHashSet<String>? =
        if (keysToMigrate === EmptySet2) null else LinkedHashSet(keysToMigrate)
    suspend fun hasMigratableData(initialState: Any?): Boolean {
        if (!(shouldMigrate.invoke(initialState) as Boolean)) {
            return false
        }
        val keysToMigrate = keysToMigrate
        val store = sharedPrefs.get() as SharedPreferences
        return if (keysToMigrate == null) {
            store.getAll().isNotEmpty()
        } else {
            if (keysToMigrate.isEmpty()) {
                false
            } else {
                var contains = false
                val iterator = keysToMigrate.iterator()
                while (iterator.hasNext()) {
                    if (store.contains(iterator.next())) {
                        contains = true
                        break
                    }
                }
                contains
            }
        }
    }
}
