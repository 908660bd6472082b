/*
 * Builds the normal-size widget row for one expiring product by filling its layout through the
 * ProductDralaRioViews helpers, using the normal image size.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.widget.expire.ProductDralaRioViews
import com.dranoto.app.R
import com.dranoto.fms.data.models.serializables.expiring_product.ExpiringProductModel

class NormalProductWidgetFactory(context: Context, intent: Intent) :
    ExpiringProductRemoteViewsFactory(context, intent) {
    override fun createItemView(
        context: Context,
        expireProduct: ExpiringProductModel,
        position: Int
    ): RemoteViews {
        val layout = R.layout.product_expire_widget_normal_item_layout
        val view = RemoteViews(context.packageName, layout)
        // An empty fill-in intent makes the container clickable without adding extras to the
        // widget's pending intent template.
        view.setOnClickFillInIntent(R.id.container, Intent())
        // apply brings the helper's extension functions on RemoteViews into scope for the calls
        // below.
        ProductDralaRioViews.apply {
            view.setProductImage(
                context,
                widgetId,
                expireProduct,
                R.dimen.product_expire_normal_widget_image_size
            )
            view.setProductCategory(expireProduct.product.category?.name)
            view.setProductName(expireProduct.product.name)
            view.setExpires(context, expireProduct.expiryDate, false)
            view.setMightEnd(context, expireProduct.expiryDate, false)
            view.setOpenedDate(context, expireProduct.expiryDate)
        }
        return view
    }
}
