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
        // The small layout shows one product per page, with previous and next buttons.
        val layout = R.layout.product_expire_widget_small_layout
        val view = RemoteViews(context.packageName, layout)
        ProductDralaRioViews.apply {
            setProductImage(
                view, context, widgetId, expireProduct, R.dimen.product_expire_small_widget_image_size
            )
            // Rating and comment icons use the fms_pink tint.
            setProductRating(
                view,
                context,
                expireProduct.product.ratingScore,
                expireProduct.product.voteCount,
                R.color.fms_pink
            )
            setProductComments(view, context, expireProduct.product.commentCount, R.color.fms_pink)
            setProductName(view, expireProduct.product.name)
            setProductCategory(view, expireProduct.product.category?.name)
            setExpiresOn(view, context, expireProduct.expiryDate)
            setMightEndOn(view, context, expireProduct.expiryDate)
            // With 3 products, position 0 flags the previous button and position 2 (count - 1)
            // flags the next button.
            setPreviousButton(view, context, position == 0)
            setNextButton(view, context, position == count - 1)
        }
        return view
    }
}
