/*
 * Receives ImageLoader's rounded bitmap, or the exception that stopped loading.
 */
package app.utils

import android.graphics.Bitmap

interface OnImageLoadListener {
    fun onSuccess(bitmap: Bitmap)

    fun onFailure(e: Exception)
}
