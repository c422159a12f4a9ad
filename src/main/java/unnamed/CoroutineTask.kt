package unnamed

import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.example.chitraiptv.LoginActivity
import com.example.chitraiptv.MainActivity
import com.example.chitraiptv.SimpleResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadChannel(
    source: ChannelSource,
    params: SyncParams
) {
    // An optional channel (-3) is produced as a buffered one (-2)
    val capacity = if (params.capacity == -3) {
        -2
    } else {
        params.capacity
    }
    val onBufferOverflow = params.overflow
    val block = CollectToBlock(params, null, 0)
    val connection = createChannel(
        capacity,
        onBufferOverflow,
        4
    )
    val syncContext = PlaylistUtils.newCoroutineContext(this, params.context)
    val syncCoroutine = ChannelProducer(syncContext, connection)
    CoroutineStart.ATOMIC.invoke(block, syncCoroutine, syncCoroutine)
    source.collectTo(syncCoroutine, true)
}
internal suspend fun ChannelSource.collectStateChannel(holder: ChannelController) {
    val initial = withContext(
        holder.scope.coroutineContext,
        ControllerTask(holder, null, 2)
    ) as DataState
    when (initial) {
        is PlaybackEvent -> emit(initial.value)
        is UninitializedState ->
            error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")

        is ReadFailedState -> throw initial.cause
        is FinalState -> return
    }
    // Follow the state updates after the value already emitted above
    val states = holder.stateHolder.states as StateStream
    val started = kotlinx.coroutines.flow.b(ControllerTask(holder, null, 0), states)
    val limited = kotlinx.coroutines.flow.d(started, PredicateTask(2, null))
    val skipped = SkippingFlow(limited, SuspendTask(initial, null, 0))
    val mapped = MappedFlow(0, skipped)
    val completed = kotlinx.coroutines.flow.a(mapped, CompletionTask(holder, null))
    emitAllOf(completed)
}
internal suspend fun CoroutineScope.sendWithRetry(
    holder: ChannelController,
    command: SuspendBlock
): Any? {
    val result = Deferred2.create()
    val src = holder.stateHolder.snapshot()
    val event = ChannelEvent(command, result, src, this.coroutineContext)
    val owner = holder.sender
    return when (val send = owner.channel.trySend(event)) {
        is ChannelClosed ->
            throw send.cause ?: ClosedSendChannelException("Channel was closed normally")

        is ChannelEmpty -> error("Check failed.")
        else -> {
            val remaining = owner.counter.count.getAndIncrement()
            if (remaining == 0) {
                owner.scope.launch(block = SenderTask(owner, null, 5))
            }
            result.await()
        }
    }
}
internal suspend fun PrefsStore.readPendingData(key: PreferenceKey<Any>, defaultValue: Any?): Any? {
    val data = (store.delegate as StoreDelegate).data()
    val prefs = data.firstValue() as PreferenceMap?
    if (prefs != null) {
        val value = prefs.values[key]?.let { value ->
            if (value is ByteArray) value.copyOf() else value
        }
        if (value != null) {
            return value
        }
    }
    return defaultValue
}
internal suspend fun PrefsStore.writeLong(key: PreferenceKey<Any>, value: Long?): Any? {
    val edit = EditTask(key, value, null)
    return store.update(UpdateTask(edit, null, 1))
}
internal suspend fun LoginActivity.registerMobile(
    mobile: String,
    promoCode: String
) {
    try {
        val params = mutableMapOf<String, String>(
            "action" to "register_user",
            "mobile" to mobile
        )
        if (promoCode.isNotEmpty()) {
            params["token"] = promoCode
        }
        val response = ApiClient.instance.register(params)
        val body = response.body as SimpleResponse?
        if (response.raw.isSuccessful() && body?.status == "success") {
            saveLoginState(
                mobile,
                promoCode,
                false
            )
        } else if (response.raw.isSuccessful() && body?.status == "error") {
            withContext(Dispatchers.Main) {
                showRegisterError(response)
            }
        } else {
            saveLoginState(
                mobile,
                promoCode,
                true
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        saveLoginState(
            mobile,
            promoCode,
            true
        )
    }
}
internal suspend fun MainActivity.flushOfflineLogin(prefs: SharedPreferences, mobile: String) {
    try {
        val promo = prefs.getString(
            "PENDING_PROMO_CODE",
            ""
        ).orEmpty()
        val params = mutableMapOf<String, String>(
            "action" to "register_user",
            "mobile" to mobile
        )
        if (promo.isNotEmpty()) {
            params["token"] = promo
        }
        val registerResponse = ApiClient.instance.register(params)
        val body = registerResponse.body as SimpleResponse?
        if (registerResponse.raw.isSuccessful() && body?.status == "success") {
            prefs.edit {
                remove("OFFLINE_LOGIN_PENDING")
                remove("PENDING_PROMO_CODE")
            }
            withContext(Dispatchers.Main) {
                showRegisterSuccess()
            }
        }
    } catch (e: Exception) {
        Log.e(
            "MainActivity",
            "Offline sync failed: " + e.message
        )
    } finally {
        isOfflineLoginInProgress = false
    }
    syncPlaylist()
}
internal suspend fun MainActivity.refreshChannels() {
    try {
        val source = playlistUrl
        val list = mutableListOf<Channel>()
        val files = mutableMapOf<String, List<Channel>>()
        val extras = mutableMapOf<String, List<Channel>>()
        PlaylistUtils.parseM3uPlaylist(
            this@refreshChannels,
            source,
            list,
            files,
            extras
        )
        PlaylistUtils.applyHealedUrls(
            this@refreshChannels,
            list
        )
        if (list.isEmpty() || noticeHideJob?.isActive == true) {
            return
        }
        val persisted = withContext(Dispatchers.Main) {
            PlaylistPersist(
                list,
                this@refreshChannels
            )
        } as Boolean
        if (!persisted) {
            return
        }
        withContext(Dispatchers.Main) {
            applyChannels(
                list,
                files
            )
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
