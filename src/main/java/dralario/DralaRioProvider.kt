package dralario

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.dralario.DralaRioManager
import app.dralario.FlipIntents
import com.dranoto.app.R
import com.dranoto.fms.data.models.serializables.expiring_product.ExpiringProductModel
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireSmallWidgetProvider
import expiry.ExpireStatus
import expiry.ExpireStatusMapper
import expiry.ExpiryCalculator
import io.flutter.plugin.common.MethodChannel
import locator.ServiceLocator
import logging.WidgetLogger
import prefs.PrefsHelper
import app.widget.expire.WidgetPrefs
import widgetui.ClickIntents
import widgetui.WidgetSize
import widgetutil.IntentExtras
import widgetutil.LoginState

abstract class DralaRioProvider : AppWidgetProvider() {
    companion object {
        /**
         * Lives in the companion, so every provider instance and subclass in the process shares
         * one flag. It decides whether a failed fetch shows a toast: background refreshes clear it
         * and the manual refresh sets it.
         */
        private var updatesEnabled = true
    }

    override fun onEnabled(context: Context) {
        PrefsHelper.onWidgetEnabled(context = context)
    }

    override fun onDisabled(context: Context) {
        // The small provider checks the NORMAL type and any other provider checks SMALL. The
        // logger is stopped and the prefs cleared only when no widget of the checked type remains.
        val widgetType =
            if (this is ProductExpireSmallWidgetProvider) {
                DralaRioManager.WidgetType.NORMAL_EXPIRE_PRODUCTS
            } else {
                DralaRioManager.WidgetType.SMALL_EXPIRE_PRODUCTS
            }

        if (DralaRioManager.getWidgetIds(context = context, widgetType).isEmpty()) {
            WidgetLogger.stop("ProductExpireBaseWidgetProvider")
            PrefsHelper.clearPrefs()
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) = Unit

    /**
     * This method will trigger a refresh of [appWidgetIds]
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The refresh check runs once per batch, before each id is redrawn.
        refreshIfNeeded(context = context)

        appWidgetIds.forEach {
            updateViewFlippersAndWidget(context = context, appWidgetManager = appWidgetManager, appWidgetId = it)
        }
    }

    /**
     * Called when the widget options change; fetches the products again if a refresh is due
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        refreshIfNeeded(context = context)
    }

    /** We will use this method to check whether an update is needed or not */
    private fun refreshIfNeeded(context: Context) {
        val localState = WidgetPrefs.getStoredValue(preferences = PrefsHelper.getPreferences(context = context))

        // Nothing is fetched until some state has been stored. Clearing the flag keeps errors from
        // this background fetch silent. The update time is stored as the fetch starts, so a failed
        // fetch, whose redraw runs this check again, is not started again within 10 minutes.
        if (localState != null && isRefreshDue(context = context)) {
            updatesEnabled = false
            scheduleNextRefresh(context = context)
            PrefsHelper.fetchProducts(context = context, result = createUpdateCallback(context = context))
        }
    }

    /**
     * Returns true when at least 10 minutes passed since the last update and the current time
     * differs from the refresh time saved on the prefs
     */
    private fun isRefreshDue(context: Context): Boolean {
        val preferences = PrefsHelper.getPreferences(context)
        val lastUpdateTime = WidgetPrefs.getLastUpdateTime(preferences)
        val dueOffsetMinutes = 10

        val now = ExpiryCalculator.getCalendar(context)

        // Integer division truncates. 900000 ms gives 900000 / 1000 / 60 = 15 minutes, while 9 min
        // 59 s gives 9 and blocks the refresh.
        val minutesSinceLastUpdate = (now.timeInMillis - lastUpdateTime) / 1000 / 60
        if (minutesSinceLastUpdate < dueOffsetMinutes) return false

        val nowTime = now.time
        val refreshTime = ExpiryCalculator
            .toCalendar(ExpiryCalculator.parseDate(WidgetPrefs.getRefreshTime(preferences)))
            .time

        // The result is true whenever the two times differ, so only an exact millisecond match
        // blocks the refresh.
        return nowTime.before(refreshTime) || nowTime.after(refreshTime)
    }

    /**
     * This method is responsible for handling the flipper position, products refresh and layout toggle actions
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        // When the intent has no widget id, the id falls back to 0, and id-scoped actions are then
        // matched for widget 0.
        val widgetId = IntentExtras.getWidgetId(intent) ?: 0
        val widgetManager = AppWidgetManager.getInstance(context)

        when (intent.action) {
            // Flipper and toggle actions carry the widget id, so each widget matches only its own
            // clicks. The refresh action is a plain string shared by all widgets.
            ClickIntents.buildAction(action = "update_view_flipper_position", widgetId = widgetId) -> {
                val flipNext = with(FlipIntents) { intent.isFlipNext() }
                val flipPrevious = with(FlipIntents) { intent.isFlipPrevious() }

                updateViewFlippersAndWidget(
                    context,
                    widgetManager,
                    appWidgetId = widgetId,
                    showPrevious = flipPrevious,
                    showNext = flipNext
                )
            }
            "expire_products_refresh" -> {
                val localState = WidgetPrefs.getStoredValue(preferences = PrefsHelper.getPreferences(context = context))

                // Without stored state the widgets are only redrawn and no fetch is started.
                if (localState == null) {
                    refreshExpireProducts(context)
                    return
                }

                // While the logger job is running, further refresh taps are ignored, so fetches
                // never overlap.
                if (!WidgetLogger.isRunning("ProductExpireBaseWidgetProvider")) {
                    WidgetLogger.start(
                        "ProductExpireBaseWidgetProvider",
                        runImmediately = true
                    ) {
                        refreshProducts(context)
                    }

                    // First we will update the ui
                    refreshExpireProducts(
                        context = context
                    )

                    // Then we will refresh the data
                    updatesEnabled = true
                    // Because the flag was set just above, failures of this user-triggered fetch
                    // show a toast. The update time is stored as the fetch starts, so neither the
                    // redraw sent above nor the one after a failure starts another fetch.
                    scheduleNextRefresh(context = context)
                    PrefsHelper.fetchProducts(
                        context = context,
                        result = createUpdateCallback(context = context)
                    )
                }
            }
            ClickIntents.buildAction(action = "toggle_layout", widgetId = widgetId) -> {
                val preferences = PrefsHelper.getPreferences(context)
                // The size is flipped between Small and Normal from the current one, then only
                // this widget is redrawn.
                val actualWidgetSize = getWidgetSize(context = context, appWidgetId = widgetId)

                WidgetPrefs.setWidgetSize(
                    preferences,
                    widgetId = widgetId,
                    widgetSize = if (actualWidgetSize == WidgetSize.Small) WidgetSize.Normal else WidgetSize.Small
                )

                // Force widget complete first update
                onUpdate(
                    context = context,
                    appWidgetManager = widgetManager,
                    appWidgetIds = intArrayOf(widgetId),
                )
            }
        }
    }

    /** Callback for the products fetch; when done it refreshes all expire product widgets */
    private fun createUpdateCallback(context: Context): MethodChannel.Result = object : MethodChannel.Result {
        // The update time is stored before the redraw, so the 10-minute gap counts from the last
        // success or from the start of the last fetch.
        override fun success(result: Any?) {
            scheduleNextRefresh(
                context = context
            )

            finish()
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            handleStatus(status = ExpireStatusMapper.fromMessage(rawMessage = errorMessage))
        }

        override fun notImplemented() = handleStatus(ExpireStatus.UNDEFINED)

        private fun handleStatus(status: ExpireStatus) {
            // Toasts appear only when the flag is set. A logged-out or unsupported-version state
            // finishes silently, because the views already show that message. A no-internet status
            // skips this check and always toasts.
            if (updatesEnabled) {
                if (status != ExpireStatus.NO_INTERNET_CONNECTION) {
                    val preferences = PrefsHelper.getPreferences(context = context)
                    val isLoggedIn = LoginState.isLoggedIn(preferences)
                    val isAllowed = LoginState.isVersionSupported(preferences)
                    // Kotlin's `or` on Booleans does not short-circuit, so both values are always
                    // read.
                    if (!isLoggedIn or !isAllowed) return finish()
                }

                // This generic message is used when the status has no message of its own.
                val messageRes = status.messageRes
                    ?: R.string.product_expire_widget_failed_to_refresh_products_message_v1

                Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
            }
            // Every path ends in finish, so the widgets are redrawn even after a failure.
            finish()
        }

        private fun finish() {
            WidgetLogger.log(
                "ProductExpireBaseWidgetProvider",
                runImmediately = false
            )

            // Both widget types are redrawn, not only this provider's.
            refreshExpireProducts(
                context = context
            )
        }
    }

    /**
     * Notifies the flipper and list adapters that their data changed.
     */
    private fun notifyListViewsChanged(appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Both adapters are notified whatever the size, since the main layout binds both.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.smallAdapterViewFlipperView)
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView)
    }

    private fun scheduleNextRefresh(context: Context) {
        val preferences = PrefsHelper.getPreferences(context)
        WidgetPrefs.setLastUpdateTime(
            preferences,
            ExpiryCalculator.getCalendarForUpdate(context).timeInMillis
        )
    }

    private fun refreshProducts(context: Context) {
        refreshExpireProducts(context = context)
    }

    /** This method is responsible for refreshing flipper and fixing the widget type ui */
    private fun updateViewFlippersAndWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        showPrevious: Boolean = false,
        showNext: Boolean = false
    ) {
        val repo = ServiceLocator.productRepo.provide(context = context)

        // Notify the adapters that their data changed
        notifyListViewsChanged(
            appWidgetManager,
            appWidgetId = appWidgetId
        )

        updateWidget(
            context,
            appWidgetManager,
            appWidgetId = appWidgetId,
            showPrevious = showPrevious,
            showNext = showNext,
            expireProducts = repo.products()
        )
    }

    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        showPrevious: Boolean,
        showNext: Boolean,
        expireProducts: List<ExpiringProductModel>?,
    ) {
        // When the list is null, the products are read again from the repository.
        val expireProducts =
            expireProducts ?: ServiceLocator.productRepo.provide(context = context).products()

        appWidgetManager.updateAppWidget(
            appWidgetId,
            WidgetViews.createViews(
                context,
                appWidgetId,
                widgetSize = getWidgetSize(context, appWidgetId = appWidgetId),
                expireProducts = expireProducts,
                appWidget = getAppWidgetType(),
                showPrevious,
                showNext,
            )
        )
    }

    abstract fun getAppWidgetType(): DralaRioManager.WidgetType

    /** Returns the layout size currently used by the given widget */
    abstract fun getWidgetSize(context: Context, appWidgetId: Int): WidgetSize

    private fun refreshExpireProducts(context: Context) {
        // Updates go to both types, whichever subclass runs this.
        DralaRioManager.sendUpdate(context = context, DralaRioManager.WidgetType.SMALL_EXPIRE_PRODUCTS)
        DralaRioManager.sendUpdate(context = context, DralaRioManager.WidgetType.NORMAL_EXPIRE_PRODUCTS)
    }
}
