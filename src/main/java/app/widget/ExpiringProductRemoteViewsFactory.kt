/*
 * Supplies rows for a collection widget from expiring products held by a shared subscription, and
 * leaves each row's layout to subclasses. The list is filled by a callback subscribed in onCreate
 * and released in onDestroy under the same key, so both must build that key identically.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.callbacks.DataCallback
import widgetutil.IntentExtras
import locator.ServiceLocator
import com.dranoto.app.R
import com.dranoto.fms.data.models.serializables.expiring_product.ExpiringProductModel

abstract class ExpiringProductRemoteViewsFactory(
    private val context: Context,
    intent: Intent,
) : RemoteViewsService.RemoteViewsFactory {
    private val widgetName = this.javaClass.simpleName
    private var products: List<ExpiringProductModel> = listOf()

    /**
     * Null when the intent carries no id; the key then ends in the text null.
     */
    protected val widgetId: Int? = IntentExtras.getWidgetId(intent)

    private fun loadProducts() {
        ServiceLocator.expiringProducts.subscribe(
            cacheKey(), object : DataCallback<List<ExpiringProductModel>> {
                override fun onData(data: List<ExpiringProductModel>) {
                    products = data
                }
            })
    }

    // Subscription key: factory class name followed by the widget id
    private fun cacheKey(): String = "$widgetName${widgetId}"

    override fun onCreate() {
        loadProducts()
    }

    override fun onDataSetChanged() {

    }

    override fun onDestroy() {
        ServiceLocator.expiringProducts.unsubscribe(cacheKey())
    }

    override fun getCount(): Int = products.size

    abstract fun createItemView(
        context: Context,
        expireProduct: ExpiringProductModel,
        position: Int
    ): RemoteViews

    override fun getItemId(i: Int): Long {
        // Out-of-range positions and products without an id both map to -1.
        return if (i >= count) -1 else products[i].product.id?.toLong() ?: -1
    }

    override fun getViewAt(i: Int): RemoteViews {
        // Positions past the end of the current list get the loading layout instead of throwing.
        if (i >= count) {
            return createLoadingView()
        }
        val expireProduct = products[i]
        return createItemView(context, expireProduct, i)
    }

    override fun getViewTypeCount(): Int {
        // The two view types are the subclass item layout and the loading layout.
        return 2
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun hasStableIds(): Boolean {
        return false
    }

    private fun createLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.loading_layout)
    }
}
