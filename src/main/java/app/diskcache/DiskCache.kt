/*
 * Adapts a DiskLruCache to the Cache interface. Each caller key is rewritten by generateKey before
 * lookup, and each snapshot or iterator the LRU cache returns is wrapped so that its source at
 * index 0 reads as metadata and index 1 as data. A null from the LRU cache passes straight through
 * as null. The wrappers hold no state of their own, and closing one closes the LRU snapshot or
 * iterator it wraps.
 */
package app.diskcache

import gh.k0_2
import ri.b0_2
import ri.h_2
import ri.l_2

class DiskCache(
    val maxSize: Long,
    val directory: b0_2,
    override val fileSystem: l_2,
    dispatcher: k0_2
) : Cache {

    /**
     * Built once per DiskCache from the constructor's fileSystem, directory, dispatcher and
     * maxSize, and shared by get and iterator.
     */
    private val lruCache =
        DiskLruCache(
            fileSystem,
            directory,
            dispatcher,
            maxSize,
            1,
            2
        )

    override operator fun get(key: String): Cache.CacheSnapshot? {
        // The same caller key always maps to the same on-disk name, so repeated gets reach the
        // same entry.
        val cacheSnapshot = lruCache[key.generateKey()]
        return if (cacheSnapshot != null) {
            DiskSnapshot(cacheSnapshot)
        } else null
    }

    override fun iterator(key: String): Cache.CacheSnapshotIterator? {
        val iterator = lruCache.iterator(key.generateKey())
        return if (iterator != null) {
            DiskSnapshotIterator(iterator)
        } else null
    }

    private fun String.generateKey(): String {
        // Turns the key into the entry name used on disk.
        return h_2.d.d(this).T().B()
    }

    /**
     * Each metadata or data read asks the wrapped snapshot for its source again rather than
     * caching one.
     */
    private class DiskSnapshot(private val snapshot: DiskLruCache.LruSnapshot) : Cache.CacheSnapshot {
        override val metadata: b0_2
            get() = snapshot.getSource(0)

        override val data: b0_2
            get() = snapshot.getSource(1)

        override fun iterator(): DiskSnapshotIterator? {
            val iterator = snapshot.iterator()
            return if (iterator != null) {
                DiskSnapshotIterator(iterator)
            } else null
        }

        override fun close() = snapshot.close()
    }

    private class DiskSnapshotIterator(private val iterator: DiskLruCache.LruSnapshotIterator) : Cache.CacheSnapshotIterator {

        override val metadata: b0_2
            get() = iterator.getSource(0)

        override val data: b0_2
            get() = iterator.getSource(1)

        /**
         * Each further LRU snapshot is wrapped in turn; a null from the LRU iterator ends the
         * walk.
         */
        override fun next(): DiskSnapshot? {
            val snapshot = iterator.next()
            return if (snapshot != null) {
                DiskSnapshot(snapshot)
            } else null
        }

        override fun close() = iterator.close()
    }

    companion object
}
