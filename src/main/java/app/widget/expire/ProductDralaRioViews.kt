/*
 * Fills the views of a product-expiry home-screen widget through RemoteViews extension functions,
 * one per element: opened, expiry and might-end dates with countdowns, product name, category,
 * rating, comment count and image, plus the refresh, layout-toggle and previous/next buttons. Many
 * of the public setters pass their nullable input through the private applyVisibility helper,
 * which hides the target view on null or on a rejected value and otherwise fills it and usually
 * shows it. The date setters turn a Date into a zoned time, ask ExpiryCalculator for the days
 * left, and choose wording by the sign and size of that count. Clicks are wired either as pending
 * intents from DralaRioIntents or as fill-in intents marked by FlipIntents, and small private
 * wrappers set colors, backgrounds and click targets on several ids at once.
 */
package app.widget.expire

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import app.assets.BitmapLoader
import app.dralario.CategoryImages
import app.dralario.DralaRioIntents
import app.dralario.DralaRioManager
import app.dralario.ExpiryColors
import app.dralario.FlipIntents
import prefs.PrefsHelper
import expiry.ExpiryCalculator
import app.utils.ImageLoader
import app.utils.OnImageLoadListener
import logging.WidgetLogger
import widgetui.WidgetSize
import com.dranoto.app.R
import com.dranoto.fms.data.models.serializables.expiring_product.ExpiringProductModel
import java.util.Date

/**
 * Keeps no state of its own; each function only adds actions to the RemoteViews it extends, so the
 * calls take effect when the caller applies those views.
 */
object ProductDralaRioViews {

    /**
     * Uses the plain label form of setDateText with no expired wording and no hiding, so a past
     * opened date still shows its label and date but no countdown.
     */
    fun RemoteViews.setOpenedDate(context: Context, date: Date?) {
        setDateText(context, R.id.openedView, date, R.string.product_expire_widget_opened)
    }

    /**
     * The arrow is tinted pink when enabled and grey when disabled, and its bitmap is loaded again
     * on every call.
     */
    fun RemoteViews.setPreviousButton(context: Context, disabled: Boolean) {
        setColorFilter(
            R.id.previousView,
            context,
            if (disabled) R.color.grey_lighter_or_hint else R.color.fms_pink
        )
        // The backslash keeps $PASS_SCALE_HERE out of Kotlin string templating, so the text
        // reaches BitmapLoader exactly as written.
        setImageViewBitmap(
            R.id.previousView,
            BitmapLoader.loadBitmap(context, "common/gen/\$PASS_SCALE_HERE/ic_arrow_right")
        )
        // Enabled gives a ripple background and a flip fill-in intent on both the arrow and its
        // tap area; disabled clears the background to transparent and sets a null fill-in intent
        // on both, so no click from an earlier update stays attached.
        if (!disabled) {
            setBackgroundResource(R.id.previousView, R.drawable.background_ripple_radius_10)
            // An otherwise empty Intent serves as a fill-in: it carries only what setFlipPrevious
            // puts on it and is merged with the click template of the enclosing collection view.
            val intent = Intent()
            with(FlipIntents) { intent.setFlipPrevious() }
            setOnClickFillInIntent(intent, R.id.previousView, R.id.previousTapAreaView)
        } else {
            setBackgroundColor(R.id.previousView, context, null)
            setOnClickFillInIntent(null, R.id.previousView, R.id.previousTapAreaView)
        }
    }

    /**
     * Only null hides the category; any non-null text, even an empty one, is set and shown.
     */
    fun RemoteViews.setProductCategory(category: String?) {
        applyVisibility(R.id.productCategoryView, category) { viewId, text ->
            setTextViewText(viewId, text)
        }
    }

    fun RemoteViews.setProductName(name: String?) {
        applyVisibility(R.id.productNameView, name) { viewId, text ->
            setTextViewText(viewId, text)
        }
    }

    fun RemoteViews.setProductRating(
        context: Context,
        rating: Double?,
        ratingsCount: Int?,
        iconTintColor: Int
    ) {
        // Text exists only when both rating and count are non-null; the count picks the plural
        // form and is also a format argument after the rating's Double.toString, so 4.5 with 12
        // ratings passes "4.5" and 12.
        val ratingText = if (rating != null && ratingsCount != null) {
            context.resources.getQuantityString(
                R.plurals.product_expire_widget_product_rating_plural,
                ratingsCount,
                rating.toString(),
                ratingsCount
            )
        } else {
            null
        }

        // The star icon is driven by the same ratingText, so icon and text are hidden or shown
        // together.
        setRatingIcons(context, ratingText, iconTintColor)
        applyVisibility(R.id.productRatingView, ratingText) { viewId, text ->
            setTextViewText(viewId, text)
        }
    }

    fun RemoteViews.setRefreshButton(
        context: Context,
        widgetId: Int?,
        appWidget: DralaRioManager.WidgetType
    ) {
        // The widget id is only checked for null. A null id hides the button, and any other value
        // shows it and goes with the refresh tap.
        applyVisibility(R.id.refreshView, widgetId, showContainer = false) { viewId, appWidgetId ->
            setImageViewBitmap(
                viewId,
                BitmapLoader.loadBitmap(context, "expire_products_widget/gen/\$PASS_SCALE_HERE/refresh")
            )

            // Being logged in is taken to mean that WidgetPrefs.getLang returns a non-null value
            // for the app preferences.
            val loggedIn = WidgetPrefs.getLang(PrefsHelper.getPreferences(context)) != null
            // The running check looks up the provider's name string in WidgetLogger, so a refresh
            // still in progress greys the button out.
            val refreshRunning =
                WidgetLogger.isRunning("ProductExpireBaseWidgetProvider")
            // There are three states. Logged in with no refresh running gives a pink, clickable
            // button. Logged in while a refresh runs gives a grey icon with no click, and visibility
            // is left as it was. Logged out hides the button.
            if (loggedIn && !refreshRunning) {
                setColorFilter(viewId, context, R.color.fms_pink)
                setClickPendingIntent(
                    DralaRioIntents.buildPendingIntent(
                        context = context,
                        action = "expire_products_refresh",
                        widgetId = appWidgetId,
                        isUniqueToWidgetId = false,
                        appWidget = appWidget
                    ),
                    viewId,
                    R.id.refreshTapAreaView
                )
                setBackgroundResource(viewId, R.drawable.background_ripple_radius_10)
                setViewsVisibility(View.VISIBLE, viewId, R.id.refreshTapAreaView)
            } else {
                setBackgroundColor(viewId, context, null)
                setClickPendingIntent(null, viewId, R.id.refreshTapAreaView)
                if (!loggedIn) {
                    setViewsVisibility(View.GONE, viewId, R.id.refreshTapAreaView)
                } else {
                    setColorFilter(viewId, context, R.color.grey_lighter_or_hint)
                }
            }
        }
    }

    /**
     * Sets one visibility on every id given, so an icon and its tap area change together.
     */
    fun RemoteViews.setViewsVisibility(visibility: Int, vararg viewIds: Int) {
        viewIds.forEach {
            setViewVisibility(it, visibility)
        }
    }

    fun RemoteViews.setTitleStyle(context: Context) {
        setTextColor(R.id.titleView, ContextCompat.getColor(context, R.color.text_primary))
    }

    fun RemoteViews.setBottlesIllustration(context: Context) {
        setImageViewBitmap(
            R.id.bottlesIllustrationView,
            BitmapLoader.loadBitmap(context, "products/categories/products_combo05")
        )
    }

    fun RemoteViews.setProductComments(
        context: Context,
        comments: Int?,
        iconTintColor: Int
    ) {
        // Icon and count use the same rule, so null or zero comments hide both views, and 3 sets
        // the count text to "3".
        setCommentIcon(context, comments, iconTintColor)
        // The verification runs with the count as its receiver, so this == 0 rejects exactly zero.
        applyVisibility(
            R.id.productCommentsCountView,
            comments,
            verification = { this == 0 }
        ) { viewId, count ->
            setTextViewText(viewId, count.toString())
        }
    }

    /**
     * A past date either vanishes when hideIfExpired is set or switches to the expired-on label,
     * in the same line format as setMightEnd.
     */
    fun RemoteViews.setExpires(
        context: Context,
        expires: Date?,
        hideIfExpired: Boolean
    ) {
        setDateText(
            context = context,
            viewId = R.id.expiresView,
            date = expires,
            expiresStrResId = R.string.product_expire_widget_expires,
            hideIfExpired = hideIfExpired,
            expiredStrResId = R.string.product_expire_widget_expired_on
        )
    }

    fun RemoteViews.setExpiresOn(context: Context, expiresOn: Date?) {
        applyVisibility(R.id.expiresOnView, expiresOn) { viewId, expires ->
            val zonedExpires = ExpiryCalculator.getZonedTimeOf(expires)
            val daysLeft = ExpiryCalculator.getDaysLeft(zonedExpires, context)
            // The cases do not overlap: daysLeft 40 gives the expires-on text with the formatted
            // date, 0 the today text, -3 the expired-on text plus a space and the date, and any
            // value from 1 to 28 the days plural, e.g. 5 formats the plural with 5.
            val expiresText = when {
                daysLeft > 28 -> context.getString(
                    R.string.product_expire_widget_expires_on,
                    ExpiryCalculator.getDateFormat(expires, context)
                )
                daysLeft == 0 -> context.getString(R.string.product_expire_widget_expires_today)
                daysLeft < 0 -> context.getString(
                    R.string.product_expire_widget_expired_on
                ) + " " + ExpiryCalculator.getDateFormat(expires, context)
                else -> context.resources.getQuantityString(
                    R.plurals.product_expire_widget_expires_in_days_plural,
                    daysLeft,
                    daysLeft
                )
            }

            setTextViewText(viewId, expiresText)

            // The background comes from ExpiryColors for the same date and days-left value, so the
            // shading follows the text's case.
            setBackgroundResource(
                viewId,
                ExpiryColors.backgroundFor(context, expires, daysLeft)
            )
        }
    }

    fun RemoteViews.setProductImage(
        context: Context,
        productId: Int?,
        productModel: ExpiringProductModel,
        imageSizeDimen: Int
    ) {
        // The category bitmap is set first so the view has an image at once and keeps it when
        // there is no image URL, no productId, or the download fails.
        setImageViewBitmap(
            R.id.imageView,
            CategoryImages.loadCategoryBitmap(
                context,
                productModel.product.category?.id,
                productModel.product.placeholderIndex
            )
        )

        val url = productModel.product.imageUrl ?: return
        // productId is only checked for null and is not passed on; either missing value stops
        // before any load starts.
        productId ?: return

        // Size and corner radius are read with getDimension, which returns pixels for the given
        // dimension resources.
        ImageLoader.load(
            context = context,
            url = url,
            size = context.resources.getDimension(imageSizeDimen),
            radius = context.resources.getDimension(R.dimen.padding_16),
            onImageLoadListener = object : OnImageLoadListener {
                override fun onSuccess(bitmap: Bitmap) {
                    setImageViewBitmap(R.id.imageView, bitmap)
                }

                // A failed load is ignored and leaves the category bitmap in place.
                override fun onFailure(e: Exception) = Unit
            }
        )
    }

    fun RemoteViews.setLayoutToggle(
        context: Context,
        widgetId: Int,
        appWidget: DralaRioManager.WidgetType,
        currentWidgetSize: WidgetSize
    ) {
        // The pending intent is built with isUniqueToWidgetId true, unlike the refresh button,
        // which passes false, and is set on both the icon and its tap area.
        setClickPendingIntent(
            DralaRioIntents.buildPendingIntent(
                context = context,
                action = "toggle_layout",
                widgetId = widgetId,
                isUniqueToWidgetId = true,
                appWidget = appWidget
            ),
            R.id.layoutToggleView,
            R.id.layoutToggleTapAreaView
        )

        // The icon shows the size to switch to: a Small widget gets toggle_normal and every other
        // size gets toggle_small.
        setImageViewBitmap(
            R.id.layoutToggleView,
            if (currentWidgetSize == WidgetSize.Small) {
                BitmapLoader.loadBitmap(
                    context,
                    "expire_products_widget/gen/\$PASS_SCALE_HERE/toggle_normal"
                )
            } else {
                BitmapLoader.loadBitmap(
                    context,
                    "expire_products_widget/gen/\$PASS_SCALE_HERE/toggle_small"
                )
            }
        )
    }

    /**
     * The default asset path is used unless a caller passes another one.
     */
    fun RemoteViews.setLogo(
        context: Context,
        logoFlutterImage: String = "common/gen/\$PASS_SCALE_HERE/two_lined_logo_colored_grey"
    ) {
        setImageViewBitmap(
            R.id.logoView,
            BitmapLoader.loadBitmap(context, logoFlutterImage)
        )
    }

    fun RemoteViews.setMightEnd(
        context: Context,
        mightEnd: Date?,
        hideIfExpired: Boolean
    ) {
        // Same line format as setExpires, with the might-end label and the ended-on label for past
        // dates.
        setDateText(
            context = context,
            viewId = R.id.mightEndView,
            date = mightEnd,
            expiresStrResId = R.string.product_expire_widget_might_end,
            hideIfExpired = hideIfExpired,
            expiredStrResId = R.string.product_expire_widget_ended_on
        )
    }

    fun RemoteViews.setMightEndOn(context: Context, mightEndOn: Date?) {
        applyVisibility(R.id.mightEndOnView, mightEndOn) { viewId, mightEnd ->
            val zonedDate = ExpiryCalculator.getZonedTimeOf(mightEnd)
            val daysLeft = ExpiryCalculator.getDaysLeft(zonedDate, context)
            // Uses the same thresholds as setExpiresOn: above 28 the formatted date, 0 the today
            // text, below 0 the ended-on label plus a space and the date, otherwise the days
            // plural.
            val endsText = when {
                daysLeft > 28 -> context.getString(
                    R.string.product_expire_widget_might_end_on,
                    ExpiryCalculator.getDateFormat(mightEnd, context)
                )
                daysLeft == 0 -> context.getString(R.string.product_expire_widget_might_end_today)
                daysLeft < 0 -> context.getString(
                    R.string.product_expire_widget_ended_on
                ) + " " + ExpiryCalculator.getDateFormat(mightEnd, context)
                else -> context.resources.getQuantityString(
                    R.plurals.product_expire_widget_might_end_in_days_plural,
                    daysLeft,
                    daysLeft
                )
            }

            setTextViewText(viewId, endsText)

            // Unlike setExpiresOn, the shade here is the color resource from
            // ExpiryColors.textColorFor, resolved to a color by the private setBackgroundColor.
            setBackgroundColor(
                viewId,
                context,
                ExpiryColors.textColorFor(
                    context,
                    mightEnd,
                    daysLeft
                )
            )
        }
    }

    /**
     * Mirror of setPreviousButton for the next arrow, marking the fill-in intent with setFlipNext
     * instead.
     */
    fun RemoteViews.setNextButton(context: Context, disabled: Boolean) {
        setColorFilter(
            R.id.nextView,
            context,
            if (disabled) R.color.grey_lighter_or_hint else R.color.fms_pink
        )
        setImageViewBitmap(
            R.id.nextView,
            BitmapLoader.loadBitmap(context, "common/gen/\$PASS_SCALE_HERE/ic_arrow_right")
        )
        if (!disabled) {
            setBackgroundResource(R.id.nextView, R.drawable.background_ripple_radius_10)
            val intent = Intent()
            with(FlipIntents) { intent.setFlipNext() }
            setOnClickFillInIntent(intent, R.id.nextView, R.id.nextTapAreaView)
        } else {
            setBackgroundColor(R.id.nextView, context, null)
            setOnClickFillInIntent(null, R.id.nextView, R.id.nextTapAreaView)
        }
    }

    /**
     * A null resource id falls back to the platform's transparent color, which is how the button
     * setters clear a ripple background.
     */
    private fun RemoteViews.setBackgroundColor(
        viewId: Int,
        context: Context,
        backgroundColorResId: Int?
    ) {
        setInt(
            viewId,
            "setBackgroundColor",
            ContextCompat.getColor(context, backgroundColorResId ?: android.R.color.transparent)
        )
    }

    private fun RemoteViews.setBackgroundResource(
        viewId: Int,
        backgroundResId: Int
    ) {
        // setInt with a method name has the host call View.setBackgroundResource on the target
        // view.
        setInt(viewId, "setBackgroundResource", backgroundResId)
    }

    private fun RemoteViews.setColorFilter(viewId: Int, context: Context, colorResId: Int) {
        // The color resource is resolved to a color int here, so callers always pass resource ids,
        // including iconTintColor.
        setInt(viewId, "setColorFilter", ContextCompat.getColor(context, colorResId))
    }

    /**
     * Applies one fill-in intent, or null to clear it, to every id given.
     */
    private fun RemoteViews.setOnClickFillInIntent(intent: Intent?, vararg viewIds: Int) {
        viewIds.forEach {
            setOnClickFillInIntent(it, intent)
        }
    }

    /**
     * Applies one pending intent, or null to clear it, to every id given.
     */
    private fun RemoteViews.setClickPendingIntent(pendingIntent: PendingIntent?, vararg viewIds: Int) {
        viewIds.forEach {
            setOnClickPendingIntent(it, pendingIntent)
        }
    }

    // Hides the view when the source is null or rejected by the verification,
    // otherwise applies the result and optionally makes the view visible.
    private fun <T> RemoteViews.applyVisibility(
        viewId: Int,
        source: T?,
        showContainer: Boolean = true,
        verification: (T.() -> Boolean)? = null,
        result: ((viewId: Int, input: T) -> Unit)? = null
    ) {
        // A null source hides the view and returns before the verification or result runs.
        source ?: run {
            setViewVisibility(viewId, View.GONE)
            return
        }

        // The verification is called with source as its receiver, and true means reject, so { this
        // == 0 } hides the view for 0.
        verification?.let {
            if (it(source)) {
                setViewVisibility(viewId, View.GONE)
                return
            }
        }

        // The result runs before the view is made visible; with showContainer false, visibility is
        // left to the result, as setRefreshButton does.
        result?.invoke(viewId, source)

        if (showContainer) setViewVisibility(viewId, View.VISIBLE)
    }

    /**
     * Builds one line shaped as label, date and an optional parenthesised countdown, each part in
     * its own color.
     */
    private fun RemoteViews.setDateText(
        context: Context,
        viewId: Int,
        date: Date?,
        expiresStrResId: Int,
        hideIfExpired: Boolean = false,
        expiredStrResId: Int? = null
    ) {
        applyVisibility(viewId, date) { _, mDate ->
            val zonedDate = ExpiryCalculator.getZonedTimeOf(mDate)
            val daysLeft = ExpiryCalculator.getDaysLeft(zonedDate, context)

            // return@applyVisibility only leaves the lambda, so the view stays hidden and no text
            // is set.
            if (daysLeft < 0 && hideIfExpired) {
                setViewVisibility(viewId, View.GONE)
                return@applyVisibility
            }

            // The expired label is used only when one was given and the date is past; otherwise
            // the normal label stays, even for past dates, as in setOpenedDate.
            val expiresOnStrResId = if (expiredStrResId != null && daysLeft < 0) {
                expiredStrResId
            } else {
                expiresStrResId
            }

            // The countdown color comes from ExpiryColors with disabled_or_hint as an extra
            // argument, and it is used only for the parenthesised part.
            val textColor = ContextCompat.getColor(
                context,
                ExpiryColors.textColorFor(
                    context,
                    mDate,
                    daysLeft,
                    R.color.disabled_or_hint
                )
            )

            val descriptorsSpannableBuilder = SpannableStringBuilder()

            // The label always takes the hint color and the date always takes text_secondary,
            // whatever the days left.
            val descriptorSpannable = SpannableString(context.getString(expiresOnStrResId))
            descriptorSpannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.disabled_or_hint)
                ),
                0,
                descriptorSpannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            descriptorsSpannableBuilder.append(descriptorSpannable)
            val expiresSpannable = SpannableString(ExpiryCalculator.getDateFormat(mDate, context))
            expiresSpannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_secondary)),
                0,
                expiresSpannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            descriptorsSpannableBuilder.append(" ")
            descriptorsSpannableBuilder.append(expiresSpannable)

            // Past dates get no countdown, only label and date.
            if (daysLeft >= 0) {
                val daysLeftStr = when {
                    daysLeft == 0 -> context.getString(R.string.common_today)
                    // Above 28 days the count is split into 30-day months: 45 gives 1 month and 15
                    // days joined by a comma, 60 gives only the months string, and 29 gives months
                    // 0, so only the days string.
                    daysLeft > 28 -> {
                        val months = daysLeft / 30
                        val days = daysLeft - months * 30

                        // Both plural strings are built before the choice below, and a zero count
                        // still formats a plural form.
                        val monthsStr = context.resources.getQuantityString(
                            R.plurals.common_month_plural,
                            months,
                            months
                        )

                        val daysStr = context.resources.getQuantityString(
                            R.plurals.common_day_plural,
                            days,
                            days
                        )

                        when {
                            months == 0 -> daysStr
                            days == 0 -> monthsStr
                            else -> "$monthsStr, $daysStr"
                        }
                    }
                    else -> context.resources.getQuantityString(
                        R.plurals.common_day_plural,
                        daysLeft,
                        daysLeft
                    )
                }

                // The countdown is wrapped in parentheses, and the whole part, parentheses
                // included, takes textColor.
                val daysLeftSpannable = SpannableString("($daysLeftStr)")
                daysLeftSpannable.setSpan(
                    ForegroundColorSpan(textColor),
                    0,
                    daysLeftSpannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                descriptorsSpannableBuilder.append(" ")
                descriptorsSpannableBuilder.append(daysLeftSpannable)
            }

            // Passing the builder itself keeps the spans, since setTextViewText takes a
            // CharSequence.
            setTextViewText(viewId, descriptorsSpannableBuilder)
        }
    }

    private fun RemoteViews.setCommentIcon(
        context: Context,
        comments: Int?,
        iconTintColor: Int
    ) {
        // The icon is hidden for null or zero comments, matching the count view, and is otherwise
        // tinted with the caller's color resource.
        applyVisibility(
            R.id.productCommentsIconView,
            comments,
            verification = { this == 0 }
        ) { viewId, _ ->
            setImageViewBitmap(
                viewId,
                BitmapLoader.loadBitmap(context, "common/gen/\$PASS_SCALE_HERE/ic_comment")
            )
            setColorFilter(viewId, context, iconTintColor)
        }
    }

    private fun RemoteViews.setRatingIcons(
        context: Context,
        ratingText: String?,
        iconTintColor: Int
    ) {
        // Only whether ratingText is null matters here; its content is not used.
        applyVisibility(R.id.ratingIconView, ratingText) { viewId, _ ->
            setImageViewBitmap(
                viewId,
                BitmapLoader.loadBitmap(
                    context,
                    "common/gen/\$PASS_SCALE_HERE/ic_star_empty"
                )
            )
            setColorFilter(viewId, context, iconTintColor)
        }
    }
}
