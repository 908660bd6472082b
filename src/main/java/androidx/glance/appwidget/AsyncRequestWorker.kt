/*
 * Runs a queued widget request as a WorkManager coroutine job. The request bytes are read from the
 * input data and dispatched on whichever case the request holds. Most cases create a callback
 * class by name through reflection and call one of its methods with the job's coroutine scope and
 * the application context. One case runs an action with parameters decoded from a Bundle, and one
 * calls f() on l0_2. The companion enqueues requests together with a unique long-period keep-alive
 * job, and converts Bundles to and from byte arrays through Parcel.
 */
package androidx.glance.appwidget

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import androidx.core.os.bundleOf
import androidx.glance.appwidget.action.ActionCallbackBroadcastReceiver
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.coroutineScope
import pc.i_2
import pc.m0_2
import pc.x
import r7.d_2
import s7.f_2
import s7.l0_2
import uo.e1_2
import uo.k0_2
import java.util.concurrent.TimeUnit

class AsyncRequestWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    private val scope: k0_2 = e1_2.c()
    /**
     * Parsed from the bytes that enqueueRequest stored under the same "request" key, so the two
     * key strings must stay equal.
     */
    private val request = v7.b_2.o0(params.d().c("request"))

    /**
     * The work runs in the context of scope instead of the CoroutineWorker default.
     */
    override val coroutineContext: k0_2
        get() = scope

    /**
     * The cases are tested in order and only the first true one runs; if none matches, nothing
     * happens. The method still returns c() in that case and after any branch. Reflection errors
     * from instantiateCallback propagate out of doWork.
     */
    override suspend fun doWork(): androidx.work.c_2.a_2 {
        // coroutineScope suspends until every child launched on this@coroutineScope by a callback
        // completes, so the work does not finish early.
        coroutineScope {
            with(request) {
                when {
                    // A callback whose class is not an a_2 yields null, and the safe call then
                    // skips it.
                    m0() ->
                        instantiateCallback(g0().c0())?.h(
                            this@coroutineScope,
                            applicationContext,
                            g0().a0().toIntArray(),
                        )
                    h0() ->
                        instantiateCallback(c0().c0())?.e(
                            this@coroutineScope,
                            applicationContext,
                            c0().a0().toIntArray(),
                        )
                    // Unlike the two branches above, this one passes a0() as it is, plus Z(), with
                    // no IntArray conversion.
                    i0() ->
                        instantiateCallback(d0().c0())
                            ?.f(
                                this@coroutineScope,
                                applicationContext,
                                d0().a0(),
                                d0().Z(),
                            )
                    // The parameter bytes are decoded by toActionParameters, which reverses
                    // serializeParameters.
                    l0() ->
                        androidx.glance.appwidget.action.b_2.c.a(
                            applicationContext,
                            f0().b0(),
                            f_2(f0().a0()),
                            toActionParameters(f0().Z().x()),
                        )
                    j0() ->
                        l0_2(applicationContext).f()
                    // Here the bytes in a0() are turned back into a Bundle by unmarshallBundle
                    // before they reach g.
                    k0() ->
                        instantiateCallback(e0().c0())
                            ?.g(
                                this@coroutineScope,
                                applicationContext,
                                e0().Z(),
                                unmarshallBundle(e0().a0().x()),
                            )
                }
            }
        }
        return androidx.work.c_2.a_2.c()
    }

    companion object {
        /**
         * Wrap the given [request] in a WorkRequest and enqueue it, then make sure the
         * long-delayed keep-alive work is enqueued as well.
         */
        fun enqueueRequest(
            context: Context,
            request: v7.b_2,
        ) {
            // The instance from m0_2.e(context) is used both for b() and for the keep-alive call.
            with(m0_2.e(context)) {
                b(
                    x.a_2(AsyncRequestWorker::class.java)
                        .k(
                            androidx.work.b_2.a_2()
                                .f("request", request.j())
                                .a(),
                        )
                        .a(),
                )
                // This runs after every enqueue; with KEEP, later calls leave the existing
                // keep-alive work in place.
                enqueueUniquePeriodicWork(this)
            }
        }

        /**
         * Enqueues the keep-alive work with KEEP so that existing work is not replaced.
         */
        fun enqueueUniquePeriodicWork(workManager: m0_2) {
            // The fixed unique name, together with KEEP, keeps at most one such entry. Its period
            // is 3650 days, with a constraint built with b(true).
            workManager.d(
                "updateRequestWorkerKeepEnabled",
                i_2.KEEP,
                x.a_2(AsyncRequestWorker::class.java)
                    .j(3650, TimeUnit.DAYS)
                    .h(pc.d_2.a_2().b(true).a())
                    .a(),
            )
        }

        /** Creates the callback named by [type] by reflection; null if it is not an [a_2]. */
        private fun instantiateCallback(type: String): a_2? =
            Class.forName(type).getDeclaredConstructor().newInstance()
                .takeIf { it is a_2 } as? a_2

        /**
         * Marshalls [parameters] into a bundle nested under the action callback parameters key.
         */
        fun serializeParameters(parameters: d_2): ByteArray {
            // Each key is replaced by its a() value so that bundleOf receives String keys.
            val pairs = parameters
                .a()
                .map { (key, value) -> key.a() to value }
                .toTypedArray()
            return marshallBundle(
                bundleOf(
                    "ActionCallbackBroadcastReceiver:parameters" to bundleOf(*pairs),
                ),
            )
        }

        /**
         * toActionParameters expects the nested layout that serializeParameters writes.
         */
        fun toActionParameters(byteArray: ByteArray) =
            ActionCallbackBroadcastReceiver.a.b(unmarshallBundle(byteArray))

        fun marshallBundle(bundle: Bundle): ByteArray {
            val parcel = Parcel.obtain()
            // Flag 0 writes the Bundle with no special parcelable flags.
            bundle.writeToParcel(parcel, 0)
            val bytes: ByteArray = parcel.marshall()
            // The bytes are already extracted, so the Parcel can go back to the pool.
            parcel.recycle()
            return bytes
        }

        fun unmarshallBundle(bytes: ByteArray): Bundle {
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            // Required: unmarshall leaves the read position at the end, and createFromParcel reads
            // from the current position.
            parcel.setDataPosition(0)
            val bundle =
                Bundle.CREATOR.createFromParcel(parcel)
            parcel.recycle()
            return bundle
        }
    }
}
