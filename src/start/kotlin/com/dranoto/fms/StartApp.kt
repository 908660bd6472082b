/*
 * Drives a full start under Robolectric. The app is launched through WidgetHost, and the
 * preferences are seeded with three expiring products and two routine days, as the Dart side
 * stores them. The Dart side then calls updateWidgets. After that, one widget per provider is
 * placed with ids 1 to 4, and the run waits until both routine widgets show the routine. Finally,
 * each widget's texts are printed, including the rows of any ListView.
 */
package com.dranoto.fms

import android.os.Handler
import android.os.Looper
import android.widget.ListView
import com.dranoto.app.R
import com.dranoto.fms.WidgetHost.context
import com.dranoto.fms.WidgetHost.place
import com.dranoto.fms.WidgetHost.texts
import com.dranoto.fms.WidgetHost.views
import com.dranoto.fms.WidgetHost.waitFor
import com.dranoto.fms.WidgetHost.widgets
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireNormalWidgetProvider
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireSmallWidgetProvider
import com.dranoto.fms.ui.widgets.skincare_routine_widget.SkincareRoutineLarge4x2WidgetProvider
import com.dranoto.fms.ui.widgets.skincare_routine_widget.SkincareRoutineLargeWidgetProvider
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.PrefsHelper
import java.time.LocalDate

/**
 * Starts the app under Robolectric: launches MainActivity, plays the Dart side, places one widget of
 * each provider as a launcher does and prints what each one shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        WidgetHost.start()
        val dart = WidgetHost.launchApp()
        val today = LocalDate.now()
        // Each product's id is its name length (8, 5 and 9). Expiry falls 5, 21 and 75 days after
        // today, written as ISO dates to match ProductRepository's "yyyy-MM-dd" format.
        val products = listOf(5L to "Cleanser", 21L to "Serum", 75L to "Sunscreen").joinToString(",", "[", "]") { (days, name) ->
            """{"product":{"id":${name.length},"name":"$name gel","category":{"name":"$name"},"ratingScore":4.5,"voteCount":3},"expiryDate":"${today.plusDays(days)}"}"""
        }
        // Today and tomorrow are stored, so shownDayIndex picks today at index 0: back is disabled
        // and forward is enabled. Step "b" has no productName.
        val days = listOf(today, today.plusDays(1)).joinToString(",", "[", "]") { date ->
            """{"routineId":"r1","routineName":"Morning","stepTypeId":"t1","stepTypeName":"Morning routine","date":"$date","steps":[""" +
                """{"stepItemId":"a","stepName":"Cleanser","productName":"Cleanser gel"},{"stepItemId":"b","stepName":"Sunscreen"}]}"""
        }
        // These keys are the ones LoginState, WidgetPrefs and RoutineWidgetActionHandler read,
        // committed before updateWidgets so the redraws see them.
        PrefsHelper.getPreferences(context).edit().putBoolean("flutter.isLoggedIn", true).putString("flutter.lang", "en")
            .putString("flutter.expiringProducts", products).putString("flutter.routineWidgetDays", days).commit()
        // The Dart side has the products already; it answers a fetch after a network's half second.
        dart.setDartHandler(PrefsHelper.CHANNEL) { _, result ->
            Handler(Looper.getMainLooper()).postDelayed({ result.success(null) }, 500)
        }
        // PrefsHelper's handler sends updates for both expiry widget types and the routine
        // widgets, then answers success(null), which prints the first message.
        dart.invokeFromDart(PrefsHelper.CHANNEL, "updateWidgets", null, object : MethodChannel.Result {
            override fun success(result: Any?) = println("Dart: widgets redrawn")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("Dart: $errorCode")
            override fun notImplemented() = println("Dart: not implemented")
        })

        // The ids 1 to 4 given here are read back in order below as i + 1.
        place(ProductExpireSmallWidgetProvider::class.java, 1, R.layout.loading_layout)
        place(ProductExpireNormalWidgetProvider::class.java, 2, R.layout.loading_layout)
        place(SkincareRoutineLargeWidgetProvider::class.java, 3, R.layout.glance_default_loading_layout)
        place(SkincareRoutineLarge4x2WidgetProvider::class.java, 4, R.layout.glance_default_loading_layout)
        // Waits for this because the routine widgets compose asynchronously.
        waitFor("the routine widgets") { "Morning" in texts(3) && "Morning" in texts(4) }

        listOf("Small expiry", "Normal expiry", "Routine Large", "Routine 4x2").forEachIndexed { i, name ->
            val root = widgets.getViewFor(i + 1)
            // The expiry widgets' rows live in each ListView's adapter, not under the root view,
            // so they are built through getView to be read.
            val rows = views(root).filterIsInstance<ListView>().flatMap { list ->
                (0 until list.adapter.count).map { "  row: " + texts(list.adapter.getView(it, null, list)).joinToString(" | ") }
            }
            println("$name widget:\n  " + texts(root).joinToString(" | ") + rows.joinToString("") { "\n$it" })
        }
    }
}
