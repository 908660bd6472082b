/*
 * Tests the method channel between the Dart side and the widgets under Robolectric. One test
 * places widgets before launch and checks their logged-out and no-routine texts. It then seeds the
 * preferences and has Dart call updateWidgets and an unknown method. The other test checks that
 * fetchProducts passes the Dart side's answer on to the caller's result.
 */
package com.dranoto.fms

import com.dranoto.app.R
import com.dranoto.fms.WidgetHost.context
import com.dranoto.fms.WidgetHost.idle
import com.dranoto.fms.WidgetHost.place
import com.dranoto.fms.WidgetHost.texts
import com.dranoto.fms.WidgetHost.waitFor
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireNormalWidgetProvider
import com.dranoto.fms.ui.widgets.skincare_routine_widget.SkincareRoutineLargeWidgetProvider
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.PrefsHelper

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /** Keeps what reached it, as the Dart side's or the native side's result. */
    private class Answers : MethodChannel.Result {
        /**
         * Answers are recorded in arrival order, so the assertions also check the order of the
         * replies.
         */
        val got = mutableListOf<Any?>()
        override fun success(result: Any?) { got += result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { got += "error $errorCode" }
        override fun notImplemented() { got += "notImplemented" }
    }

    /**
     * WidgetHost is started again before each test.
     */
    @Before
    fun setUp() = WidgetHost.start()

    @Test
    fun launchRegistersTheChannelOnWhichDartHasEveryWidgetRedrawn() {
        place(ProductExpireNormalWidgetProvider::class.java, 1, R.layout.loading_layout)
        place(SkincareRoutineLargeWidgetProvider::class.java, 30, R.layout.glance_default_loading_layout)
        val noRoutine = context.getString(R.string.routine_widget_no_routine)
        waitFor("no routine") { noRoutine in texts(30) }
        // Before login, the expiry widget's first text is the not-logged-in message.
        assertEquals(context.getString(R.string.common_not_logged_in_message_v1), texts(1)[0])
        val dart = WidgetHost.launchApp()

        // The single day's date is not today, so shownDayIndex falls back to index 0 and the day
        // still shows. The empty product list "[]" leads to the no-products message.
        PrefsHelper.getPreferences(context).edit().putBoolean("flutter.isLoggedIn", true)
            .putLong("flutter.widget.lastUpdateTime", System.currentTimeMillis()).putString("flutter.expiringProducts", "[]")
            .putString("flutter.routineWidgetDays", """[{"routineName":"Morning","date":"2026-12-16"}]""").commit()
        val answers = Answers()
        dart.invokeFromDart(PrefsHelper.CHANNEL, "updateWidgets", null, answers)
        dart.invokeFromDart(PrefsHelper.CHANNEL, "unknown", null, answers)
        idle()
        // The null comes from updateWidgets' success(null), and "notImplemented" comes from the
        // unknown method.
        assertEquals(listOf(null, "notImplemented"), answers.got)
        assertEquals(context.getString(R.string.product_expire_widget_no_products_to_show_message_v1), texts(1)[0])
        waitFor("the routine") { "Morning" in texts(30) }
    }

    @Test
    fun fetchProductsHandsTheDartAnswerToItsResult() {
        val dart = WidgetHost.launchApp()
        val answers = Answers()
        // The handler echoes the method name, so "fetchProducts done" shows that the call reached
        // Dart under that name and that the answer came back.
        dart.setDartHandler(PrefsHelper.CHANNEL) { call, result -> result.success("${call.method} done") }
        // This needs the channel that configure stores; without one, answers would get
        // notImplemented.
        PrefsHelper.fetchProducts(context, answers)
        idle()
        assertEquals(listOf("fetchProducts done"), answers.got)
    }
}
