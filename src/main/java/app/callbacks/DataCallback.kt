/*
 * Receives each value a data source hands on, such as DataStream.
 */
package app.callbacks

interface DataCallback<T> {
    fun onData(data: T)
}
