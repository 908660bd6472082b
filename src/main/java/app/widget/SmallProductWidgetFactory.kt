/*
 * Builds the small widget row for one expiring product. Beyond the name and category, it adds
 * rating and comment counts tinted pink, plus previous and next buttons that depend on the row's
 * place in the list.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.widget.expire.ProductDralaRioViews
import com.dranoto.app.R
import com.dranoto.fms.data.models.serializables.expiring_product.ExpiringProductModel

class SmallProductWidgetFactory(context: Context, intent: Intent) :
    ExpiringProductRemoteViewsFactory(context, intent) {
    override fun createItemView(
        context: Context,
        expireProduct: ExpiringProductModel,
        position: Int,
    ): RemoteViews {
        val layout = R.layout.product_expire_widget_small_layout
        val view = RemoteViews(context.packageName, layout)
        // The helpers are extension functions on RemoteViews, visible here through apply.
        ProductDralaRioViews.apply {
            view.setProductImage(
                context, widgetId, expireProduct, R.dimen.product_expire_small_widget_image_size
            )
            view.setProductRating(
                context,
                expireProduct.product.ratingScore,
                expireProduct.product.voteCount,
                R.color.fms_pink
            )
            view.setProductComments(context, expireProduct.product.commentCount, R.color.fms_pink)
            view.setProductName(expireProduct.product.name)
            view.setProductCategory(expireProduct.product.category?.name)
            view.setExpiresOn(context, expireProduct.expiryDate)
            view.setMightEndOn(context, expireProduct.expiryDate)
            // True only for the first row, position 0.
            view.setPreviousButton(context, position == 0)
            // True only for the last row; with three products, that is position 2, since count is
            // 3.
            view.setNextButton(context, position == count - 1)
        }
        return view
    }
}
