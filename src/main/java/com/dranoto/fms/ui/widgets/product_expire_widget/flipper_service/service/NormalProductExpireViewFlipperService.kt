/*
 * Gives the normal expiry widget's collection views a NormalProductWidgetFactory, built from the
 * application context and the binding intent.
 */
package com.dranoto.fms.ui.widgets.product_expire_widget.flipper_service.service

import android.content.Intent
import android.widget.RemoteViewsService
import app.widget.NormalProductWidgetFactory

class NormalProductExpireViewFlipperService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = NormalProductWidgetFactory(applicationContext, intent)
}
