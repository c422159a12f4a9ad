package unnamed

import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

// Runs the transform and marks the snapshot it returns as frozen.
fun freezeAfter(
    transform: suspend (CategorySnapshot) -> CategorySnapshot
): suspend (CategorySnapshot) -> CategorySnapshot = { snapshot ->
    val result = transform(snapshot)
    (result.frozen.value as AtomicBoolean).set(true)
    result
}

// Hands the transform a mutable copy of the snapshot and returns that copy.
fun editCopy(
    transform: suspend (CategorySnapshot) -> Any?
): suspend (CategorySnapshot) -> CategorySnapshot = { snapshot ->
    val copy = CategorySnapshot(LinkedHashMap(snapshot.asMap()), false)
    transform(copy)
    copy
}
