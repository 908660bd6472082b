/*
 * Downloads an image from a URL on the calling thread, scales it to a square, and clips it to
 * rounded corners. The result or any exception goes to an OnImageLoadListener.
 */
package app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import java.io.IOException
import java.net.URL

object ImageLoader {
    /** Loads [url] on the calling thread, scaled to [size] with rounded corners of [radius]. */
    fun load(context: Context, url: String, size: Float, radius: Float, onImageLoadListener: OnImageLoadListener) {
        try {
            // decodeStream gives null when the bytes are not an image, and the throw sends that
            // case to onFailure just like a network error.
            val source = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Not an image: $url")
            // The size is truncated by toInt, so 48.9f gives a 48-pixel square, and the source's
            // aspect ratio is not kept.
            val scaled = Bitmap.createScaledBitmap(source, size.toInt(), size.toInt(), true)
            val rounded = Bitmap.createBitmap(size.toInt(), size.toInt(), Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }
            Canvas(rounded).drawRoundRect(RectF(0f, 0f, size, size), radius, radius, paint)
            onImageLoadListener.onSuccess(rounded)
        } catch (e: Exception) {
            // This catch also takes an exception thrown by onSuccess itself, so a listener can
            // receive onFailure after onSuccess.
            onImageLoadListener.onFailure(e)
        }
    }
}
