/*
 * Dispatches an event's data to every handler registered under its definition. All handlers run
 * even when some of them fail, and the failure is rethrown afterwards.
 */
package app.events

import app.collections.LookupMap
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.internal.LockFreeLinkedListHead
import kotlinx.coroutines.internal.LockFreeLinkedListNode

class EventBus {
    private val listeners = LookupMap<EventDefinition<*>, LockFreeLinkedListHead>()

    fun <T> raise(definition: EventDefinition<T>, data: T) {
        var cause: Throwable? = null
        listeners.get(definition)?.forEach<EventHandlerNode> {
            try {
                (it.handler as (T) -> Unit).invoke(data)
            } catch (e: Throwable) {
                // The first failure becomes the cause and each later one is attached to it as
                // suppressed; because addSuppressed returns Unit, the run block is skipped once a
                // cause exists.
                cause?.addSuppressed(e) ?: run { cause = e }
            }
        }
        cause?.run { throw this }
    }

    private class EventHandlerNode(val handler: Function1<*, Unit>) : LockFreeLinkedListNode(),
        DisposableHandle {
        override fun dispose() {
            remove()
        }
    }
}
