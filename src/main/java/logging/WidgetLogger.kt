package logging

import java.util.concurrent.ConcurrentHashMap

/**
 * Named jobs: a job runs from start until log or stop ends it.
 */
object WidgetLogger {
    private val jobs = ConcurrentHashMap<String, () -> Unit>()

    /** Registers the job; runImmediately runs its block at once. */
    fun start(name: String, runImmediately: Boolean, block: () -> Unit) {
        jobs[name] = block
        if (runImmediately) block()
    }

    fun isRunning(name: String): Boolean = jobs.containsKey(name)

    /** Ends the job; runImmediately runs its block once more. */
    fun log(name: String, runImmediately: Boolean) {
        val block = jobs.remove(name)
        if (runImmediately) block?.invoke()
    }

    fun stop(name: String) {
        jobs.remove(name)
    }
}
