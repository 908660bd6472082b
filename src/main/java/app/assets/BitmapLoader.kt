package app.assets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.roundToInt

object BitmapLoader {
    /**
     * Reads one of the Flutter app's asset images from the APK; "$PASS_SCALE_HERE" becomes the
     * scale folder of the screen's density (1.0x, 2.0x or 3.0x).
     */
    fun loadBitmap(context: Context, path: String): Bitmap? {
        val scale = "${context.resources.displayMetrics.density.roundToInt().coerceIn(1, 3)}.0x"
        val assetPath = "flutter_assets/assets/${path.replace("\$PASS_SCALE_HERE", scale)}.png"
        return context.assets.open(assetPath).use { BitmapFactory.decodeStream(it) }
    }
}
