/*
 * Builds a cached, file-backed preferences store for one file name and exposes read and observe
 * calls that run through PlaylistUtils.runBlockingCoroutine. A LazyValueHolder carries the name,
 * the cached keys, the ZkProducer migration factory and a coroutine scope. On first access the
 * StoreEngine is assembled from the migration list, a FileBackedStorage over the file from
 * StoreFileSupplier, and that scope. The result is wrapped twice in CachedValue.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.PropertyReference2Impl

class DataStoreWrapper(context: Context, val fileName: String) {
    val threadLocalRef: ThreadLocal<Any?> = ThreadLocal()
    val store: CachedValue<Any?> = let {
        val keyFactory = ZkProducer(this, 0)
        val cachedKeys = CachedValue(12, keyFactory)
        val storeFactory = ZkProducer(this, 1)
        let {
            val holder = LazyValueHolder(
                key = fileName,
                corruptionHandler = cachedKeys,
                migrations = storeFactory,
                scope = CoroutineScope(
                    RequestSigner.createContext(EmptyStore(), DispatcherHolder.io).let { baseContext ->
                        if (baseContext[Job] == null) {
                            baseContext + Job()
                        } else baseContext
                    }
                )
            )
            // Build the store only once per holder
            holder.cachedValue ?: synchronized(holder.lock) {
                // This is checked again under the lock so that two threads which both saw null
                // build the engine only once. The later thread returns the value the first one
                // stored.
                if (holder.cachedValue == null) {
                    val applicationContext = context.applicationContext
                    val list = storeFactory(applicationContext) as List<*>
                    val fileProducer = StoreFileSupplier(applicationContext, holder, 0)
                    val storage = FileBackedStorage(FileProducerWrapper(1, fileProducer))
                    val initTasks = listOf(SyncLauncher(list, null, 0))
                    val storeEngine = StoreEngine(storage, initTasks, cachedKeys, holder.scope)
                    val innerValue = CachedValue(8, storeEngine)
                    holder.cachedValue = CachedValue(8, innerValue)
                }
                holder.cachedValue
            }
        }
    } ?: throw IllegalStateException("Required value was null.")

    fun observe(block: (Any?) -> Any?) {
        // The cast makes any result other than a PrefsSnapshot throw ClassCastException, and the
        // value itself is discarded.
        PlaylistUtils.runBlockingCoroutine(SyncLauncher(this, block, null, 3)) as PrefsSnapshot
    }

    fun readValue(key: ChannelEntry, timeout: Long?): Any? {
        // The timeout is forwarded unchanged and may be null.
        return PlaylistUtils.runBlockingCoroutine(CoroutineTask(this, key, timeout, null))
    }

    companion object {
        @JvmField
        val propertyDelegates = arrayOf(PropertyReference2Impl(DataStoreWrapper::class.java, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0))
    }
}
