/*
 * Builds the RemoteViews that an expiring-products widget shows, from login and version-support
 * state read from prefs and from whether the product list is empty. createViews picks the layout:
 * an empty-state layout with a message and an action label, or the main layout. The main layout
 * always holds both a view flipper for the small size and a list for the normal size, and the
 * widget size only decides which of them is visible. Each of the two adapters is bound to its own
 * service class through createFlipperIntent. A click on a flipper item uses a template pending
 * intent with the action "update_view_flipper_position", and the redraw that follows passes
 * showPrevious or showNext back in.
 */
package dralario

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import app.dralario.DralaRioIntents
import app.dralario.DralaRioManager
import com.dranoto.app.R
import com.dranoto.fms.data.models.serializables.expiring_product.ExpiringProductModel
import com.dranoto.fms.ui.widgets.product_expire_widget.flipper_service.service.NormalProductExpireViewFlipperService
import com.dranoto.fms.ui.widgets.product_expire_widget.flipper_service.service.SmallProductExpireViewFlipperService
import prefs.PrefsHelper
import app.widget.expire.ProductDralaRioViews.setLayoutToggle
import app.widget.expire.ProductDralaRioViews.setLogo
import app.widget.expire.ProductDralaRioViews.setRefreshButton
import app.widget.expire.ProductDralaRioViews.setViewsVisibility
import app.widget.expire.ProductDralaRioViews.setBottlesIllustration
import app.widget.expire.ProductDralaRioViews.setTitleStyle
import widgetui.ClickIntents
import widgetui.WidgetSize
import widgetutil.IntentExtras
import widgetutil.LoginState
import widgetutil.ViewUtils
import widgetutil.ViewUtils.setTheme

class WidgetViews {
    /**
     * The companion holds no state, so its builders can be called straight on WidgetViews from any
     * provider.
     */
    companion object Builder {
        private fun createEmptyViews(
            context: Context,
            appWidgetId: Int,
            widgetSize: WidgetSize,
            widgetType: DralaRioManager.WidgetType,
            widgetMessage: WidgetMessage,
        ): RemoteViews {
            return buildEmptyViews(
                context,
                appWidgetId,
                widgetSize,
                widgetMessage,
                widgetType
            )
        }

        /**
         * The checks run in a fixed order: login, then version support, then an empty product
         * list. A logged-out user who has products therefore sees LOG_IN, and an unsupported
         * version hides the products too. The list is only tested for emptiness and is not passed
         * on, because the flipper and list adapters get their rows from their own services.
         */
        fun createViews(
            context: Context,
            appWidgetId: Int,
            widgetSize: WidgetSize,
            expireProducts: List<ExpiringProductModel>,
            appWidget: DralaRioManager.WidgetType,
            showPrevious: Boolean,
            showNext: Boolean,
        ): RemoteViews {
            val preferences = PrefsHelper.getPreferences(context)
            val isLoggedIn = LoginState.isLoggedIn(preferences)
            val isAllowed = LoginState.isVersionSupported(preferences)

            return if (!isLoggedIn) {
                createEmptyViews(
                    context,
                    appWidgetId = appWidgetId,
                    widgetSize,
                    appWidget,
                    widgetMessage = WidgetMessage.LOG_IN
                )
            } else if (!isAllowed) {
                createEmptyViews(
                    context,
                    appWidgetId = appWidgetId,
                    widgetSize,
                    appWidget,
                    widgetMessage = WidgetMessage.APP_VERSION
                )
            } else if (expireProducts.isEmpty()) {
                createEmptyViews(
                    context,
                    appWidgetId = appWidgetId,
                    widgetSize,
                    appWidget,
                    widgetMessage = WidgetMessage.NO_PRODUCTS
                )
            } else {
                buildMainViews(
                    context,
                    appWidgetId,
                    widgetSize,
                    showPrevious,
                    showNext,
                    appWidget
                )
            }
        }

        /**
         * The refresh button is set on every empty state, so the user can always ask for a new
         * fetch from this layout.
         */
        private fun buildEmptyViews(
            context: Context,
            appWidgetId: Int,
            widgetSize: WidgetSize,
            widgetMessage: WidgetMessage,
            widgetType: DralaRioManager.WidgetType
        ): RemoteViews {
            return RemoteViews(context.packageName, R.layout.widget_empty_layout).apply {
                setTheme(context)

                // Set Refresh Button
                setRefreshButton(
                    context,
                    appWidgetId,
                    widgetType
                )

                // Set Title
                setTextViewText(R.id.titleView, context.getString(widgetMessage.messageRes))
                setTitleStyle(context)

                // Set action label
                setTextViewText(R.id.actionView, context.getString(widgetMessage.actionRes))

                // Set Bottles illustration
                if (widgetSize == WidgetSize.Normal) setBottlesIllustration(context)

                // Only APP_VERSION is marked dismissable, so only that message makes the action
                // label open the store link. LOG_IN and NO_PRODUCTS open the app instead.
                if (widgetMessage.dismissable) {
                    ViewUtils.setLinkClick(
                        this,
                        context,
                        appLinkViewRes = R.id.actionView,
                        link = "https://play.google.com/store/apps/details?id=com.example.app",
                    )
                } else {
                    ViewUtils.setAppClick(
                        this,
                        context,
                        appLinkViewRes = R.id.actionView
                    )
                }
            }
        }

        /**
         * Both adapters are bound on every build, whatever the size. Switching between Small and
         * Normal therefore only needs a redraw with the other size and no new binding.
         */
        private fun buildMainViews(
            context: Context,
            appWidgetId: Int,
            widgetSize: WidgetSize,
            showPrevious: Boolean,
            showNext: Boolean,
            widgetType: DralaRioManager.WidgetType
        ): RemoteViews {
            return RemoteViews(context.packageName, R.layout.product_expire_widget_main_layout).apply {
                setTheme(context)

                // Set Refresh Button
                setRefreshButton(
                    context,
                    appWidgetId,
                    widgetType
                )

                // Set Layout Toggler
                setLayoutToggle(
                    context,
                    appWidgetId,
                    widgetType,
                    currentWidgetSize = widgetSize
                )

                // Logo set
                setLogo(
                    context,
                    logoFlutterImage = "common/fms_logo_colored_alternative"
                )

                setRemoteAdapter(
                    R.id.smallAdapterViewFlipperView,
                    createFlipperIntent(context, appWidgetId, widgetSize = WidgetSize.Small)
                )
                // The flipper's items fill in this template, so a tap reaches the provider with
                // the flipper action for this widget id.
                setClickTemplate(
                    this,
                    context,
                    appWidgetId,
                    widgetType,
                    viewId = R.id.smallAdapterViewFlipperView
                )

                setRemoteAdapter(
                    R.id.listView,
                    createFlipperIntent(context, appWidgetId, widgetSize = WidgetSize.Normal)
                )
                // List items use the shared template from ClickIntents instead of the flipper
                // action, so tapping a list row does not move the flipper.
                setPendingIntentTemplate(
                    R.id.listView,
                    ClickIntents.templateIntent(context = context)
                )

                // These calls only step the flipper within this single update. If both flags are
                // true, previous is applied first and next second, so the position ends where it
                // began.
                if (showPrevious) showPrevious(
                    R.id.smallAdapterViewFlipperView
                )
                if (showNext) showNext(
                    R.id.smallAdapterViewFlipperView
                )
                // INVISIBLE keeps the flipper's layout space while the Normal views are shown.
                setViewVisibility(
                    R.id.smallAdapterViewFlipperView,
                    if (widgetSize == WidgetSize.Small) View.VISIBLE else View.INVISIBLE,
                )
                // The list, its title, the fade gradient and the logo are shown only when the size
                // is Normal; any other size hides them.
                setViewsVisibility(
                    if (widgetSize != WidgetSize.Normal) View.INVISIBLE else View.VISIBLE,
                    R.id.listView,
                    R.id.listTitleView,
                    R.id.scrollFadeGradientView,
                    R.id.logoView,
                )
            }
        }

        /**
         * This when is an expression with no else branch, so adding a WidgetSize value stops
         * compiling until it gets a service class here.
         */
        private fun createFlipperIntent(context: Context, appWidgetId: Int, widgetSize: WidgetSize): Intent {
            val targetClass = when (widgetSize) {
                WidgetSize.Normal -> NormalProductExpireViewFlipperService::class.java
                WidgetSize.Small -> SmallProductExpireViewFlipperService::class.java
            }

            // The extras written through IntentExtras carry the widget id and a from-widget marker
            // to the adapter service.
            return Intent(context, targetClass).apply {
                IntentExtras.setWidgetId(this, appWidgetId)
                IntentExtras.setFromWidget(this)
            }
        }

        private fun setClickTemplate(
            views: RemoteViews,
            context: Context,
            appWidgetId: Int,
            widgetType: DralaRioManager.WidgetType,
            viewId: Int
        ) {
            // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
            // with the ones built here.
            val pendingIntent = DralaRioIntents.buildPendingIntent(
                context,
                action = "update_view_flipper_position",
                widgetId = appWidgetId,
                flags = PendingIntent.FLAG_UPDATE_CURRENT,
                appWidget = widgetType,
            )

            views.setPendingIntentTemplate(
                viewId,
                pendingIntent
            )
        }
    }

    /**
     * messageRes is the title text, actionRes is the action label, and dismissable decides whether
     * the action opens the store link or the app.
     */
    enum class WidgetMessage(val messageRes: Int, val dismissable: Boolean, val actionRes: Int) {
        LOG_IN(
            R.string.common_not_logged_in_message_v1,
            dismissable = false,
            actionRes = R.string.common_log_in,
        ),
        NO_PRODUCTS(
            R.string.product_expire_widget_no_products_to_show_message_v1,
            dismissable = false,
            actionRes = R.string.common_open,
        ),
        APP_VERSION(
            R.string.common_app_version_not_supported_message_v1,
            dismissable = true,
            actionRes = R.string.common_update,
        )
    }
}
