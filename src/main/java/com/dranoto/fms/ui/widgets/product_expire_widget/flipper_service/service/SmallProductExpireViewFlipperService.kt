/*
 * Gives the small expiry widget's collection views a SmallProductWidgetFactory, built from the
 * application context and the binding intent.
 */
package com.dranoto.fms.ui.widgets.product_expire_widget.flipper_service.service

import android.content.Intent
import android.widget.RemoteViewsService
import app.widget.SmallProductWidgetFactory

class SmallProductExpireViewFlipperService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = SmallProductWidgetFactory(applicationContext, intent)
}
