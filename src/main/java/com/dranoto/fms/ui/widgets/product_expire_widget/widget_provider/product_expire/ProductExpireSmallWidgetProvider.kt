/*
 * Marks this receiver as the small expiry widget type. It takes each widget's size from the size
 * stored for its id, falling back to Small when none was stored.
 */
package com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire

import android.content.Context
import app.dralario.DralaRioManager
import app.widget.expire.WidgetPrefs
import dralario.DralaRioProvider
import prefs.PrefsHelper
import widgetui.WidgetSize

class ProductExpireSmallWidgetProvider : DralaRioProvider() {
    override fun getAppWidgetType() = DralaRioManager.WidgetType.SMALL_EXPIRE_PRODUCTS

    override fun getWidgetSize(context: Context, appWidgetId: Int): WidgetSize =
        WidgetPrefs.getWidgetSize(PrefsHelper.getPreferences(context), appWidgetId) ?: WidgetSize.Small
}
