/*
 * Finds the placed instances of a product-expire widget and asks its provider to refresh them.
 * WidgetType ties each type to its AppWidgetProvider class. getWidgetIds asks AppWidgetManager for
 * the ids bound to that class, and sendUpdate broadcasts ACTION_APPWIDGET_UPDATE with those ids to
 * the same class.
 */
package app.dralario

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireNormalWidgetProvider
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireSmallWidgetProvider

class DralaRioManager {

    companion object {

        fun getWidgetIds(context: Context, appWidget: WidgetType): IntArray {
            val appWidgetManager = AppWidgetManager.getInstance(context.applicationContext)
            return appWidgetManager.getAppWidgetIds(ComponentName(context, appWidget.providerClass))
        }

        fun sendUpdate(context: Context, appWidget: WidgetType) {
            val intent = Intent(context, appWidget.providerClass)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE

            val appWidgetIds = getWidgetIds(context, appWidget)
            // When no widget of this type is placed, no broadcast is sent.
            if (appWidgetIds.isEmpty()) return
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            context.sendBroadcast(intent)
        }
    }

    enum class WidgetType(val providerClass: Class<out AppWidgetProvider>) {
        SMALL_EXPIRE_PRODUCTS(ProductExpireSmallWidgetProvider::class.java),
        NORMAL_EXPIRE_PRODUCTS(ProductExpireNormalWidgetProvider::class.java);

        companion object {
            fun fromOrdinal(ordinal: Int): WidgetType {
                // Any ordinal outside 0..1 falls back to SMALL_EXPIRE_PRODUCTS; for example, 5 or
                // -1 gives SMALL.
                return values().firstOrNull { it.ordinal == ordinal } ?: SMALL_EXPIRE_PRODUCTS
            }
        }
    }
}
