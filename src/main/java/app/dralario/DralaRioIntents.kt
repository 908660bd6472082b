/*
 * Builds broadcast PendingIntents aimed at one of the two product-expire widget providers.
 * buildIntent picks the provider class from the widget type and attaches the widget id and the
 * update flag through IntentExtras. When isUniqueToWidgetId is true, it also makes the action
 * specific to that id. buildPendingIntent then wraps the intent with PendingIntent.getBroadcast.
 */
package app.dralario

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import widgetui.ClickIntents
import widgetutil.IntentExtras
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireNormalWidgetProvider
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireSmallWidgetProvider

class DralaRioIntents {
    companion object {

        private fun buildIntent(context: Context, action: String, widgetId: Int?, isUniqueToWidgetId: Boolean, appWidget: DralaRioManager.WidgetType): Intent {

            // A per-widget action needs an id, so this combination throws.
            if (isUniqueToWidgetId && widgetId == null) {
                throw Exception("Assert isUniqueToWidgetId && widgetId == null failed")
            }

            // Every type other than SMALL_EXPIRE_PRODUCTS goes to the normal provider.
            val providerClass = if (appWidget == DralaRioManager.WidgetType.SMALL_EXPIRE_PRODUCTS)
                ProductExpireSmallWidgetProvider::class.java
            else
                ProductExpireNormalWidgetProvider::class.java

            val intent = Intent(context, providerClass)

            if (widgetId != null) {
                IntentExtras.setWidgetId(intent, widgetId)
            }

            IntentExtras.putUpdateFlag(intent)

            // PendingIntent matching ignores extras and the request code here is always 0. A
            // per-widget action therefore keeps intents for different widgets apart; with a shared
            // action, they would resolve to one PendingIntent.
            intent.action = if (isUniqueToWidgetId && widgetId != null) {
                ClickIntents.buildAction(action, widgetId)
            } else {
                action
            }

            return intent
        }

        @SuppressLint("UnspecifiedImmutableFlag")
        fun buildPendingIntent(context: Context, action: String, widgetId: Int? = null, isUniqueToWidgetId: Boolean = true, flags: Int = 0, appWidget: DralaRioManager.WidgetType): PendingIntent {
            val intent = buildIntent(context, action, widgetId, isUniqueToWidgetId, appWidget)
            // The flags are passed straight through. With 0, an existing matching
            // PendingIntent is returned with its old extras.
            return PendingIntent.getBroadcast(context, 0, intent, flags)
        }
    }
}
