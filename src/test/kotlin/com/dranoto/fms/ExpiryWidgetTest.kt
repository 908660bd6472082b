/*
 * Tests the product-expiry home-screen widgets by writing the preferences the app keeps after a
 * log-in, placing widgets through WidgetHost and reading back the texts, visibilities, colors and
 * click actions that the providers draw. The Dart side of the "fetchProducts" call is played on
 * the launched activity's executor. Refresh tests can therefore decide when each fetch succeeds or
 * fails, and they count how many fetches start. setUp must run before each test so that every
 * broadcast reaches only the provider it names. Each test binds its own widget ids, so the ids are
 * not shared between tests.
 */
package com.dranoto.fms

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterViewFlipper
import android.widget.ListView
import android.widget.TextView
import com.dranoto.app.R
import com.dranoto.fms.WidgetHost.context
import com.dranoto.fms.WidgetHost.factory
import com.dranoto.fms.WidgetHost.find
import com.dranoto.fms.WidgetHost.showItem
import com.dranoto.fms.WidgetHost.tap
import com.dranoto.fms.WidgetHost.idle
import com.dranoto.fms.WidgetHost.place
import com.dranoto.fms.WidgetHost.texts
import com.dranoto.fms.WidgetHost.widgets
import com.dranoto.fms.ui.widgets.product_expire_widget.flipper_service.service.NormalProductExpireViewFlipperService
import com.dranoto.fms.ui.widgets.product_expire_widget.flipper_service.service.SmallProductExpireViewFlipperService
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireNormalWidgetProvider
import com.dranoto.fms.ui.widgets.product_expire_widget.widget_provider.product_expire.ProductExpireSmallWidgetProvider
import io.flutter.plugin.common.MethodChannel
import logging.WidgetLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import prefs.PrefsHelper
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ExpiryWidgetTest {
    /**
     * This is a getter rather than a stored value, so each access asks PrefsHelper for the
     * preferences of the running test's application context.
     */
    private val prefs get() = PrefsHelper.getPreferences(context)
    /**
     * These provider classes both bind widgets through place and address the broadcasts the tests
     * send.
     */
    private val small = ProductExpireSmallWidgetProvider::class.java
    private val normal = ProductExpireNormalWidgetProvider::class.java

    @Before
    fun setUp() = WidgetHost.start()

    /** Stores what the app stores after a log-in; products expire in the given days from today. */
    private fun storeLogin(vararg expiresInDays: Int) {
        // A product's id and comment count are its index, so product i is "Product i" in "Category
        // i". For example, storeLogin(3, 20) stores product 0 expiring three days from today and
        // product 1 in 20 days, with dates in LocalDate's ISO text.
        val products = expiresInDays.mapIndexed { i, days ->
            """{"product":{"id":$i,"name":"Product $i","category":{"id":"c$i","name":"Category $i"},""" +
                """"ratingScore":4.5,"voteCount":12,"commentCount":$i},"expiryDate":"${LocalDate.now().plusDays(days.toLong())}"}"""
        }
        // The update time is set to now, so placing a widget finds no refresh due. commit writes
        // synchronously, so the provider reads these values on its next update.
        prefs.edit().putBoolean("flutter.isLoggedIn", true).putString("flutter.lang", "en")
            .putString("flutter.expiringProducts", products.joinToString(",", "[", "]"))
            .putLong("flutter.widget.lastUpdateTime", System.currentTimeMillis()).commit()
    }

    /**
     * This finds the view in what the host currently shows for widget id. It fails with a
     * NullPointerException when the view is absent.
     */
    private fun view(id: Int, viewId: Int): View = widgets.getViewFor(id).find(viewId)

    /**
     * The expected date text uses the pattern MMM d, yyyy in US locale and is derived from today,
     * so assertions hold on any day the tests run.
     */
    private fun date(days: Int) = LocalDate.now().plusDays(days.toLong()).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US))

    /**
     * This resolves a color resource to its ARGB int for comparison with drawable and span colors.
     */
    private fun color(res: Int) = context.getColor(res)

    /** Answers the Dart side's "fetchProducts" with [answer], counting the calls. */
    private fun dartAnswers(answer: (MethodChannel.Result) -> Unit): () -> Int {
        // The returned lambda captures this counter, so the caller reads the live count after
        // later idles.
        var calls = 0
        // Launching MainActivity sets up its engine. answer sees every method on the channel, but
        // only fetchProducts is counted. Native calls reach this handler only when the main looper
        // runs.
        WidgetHost.launchApp().setDartHandler(PrefsHelper.CHANNEL) { call, result ->
            if (call.method == "fetchProducts") calls++
            answer(result)
        }
        // The count is returned as a function, not a number, so fetches started after this call
        // are still seen.
        return { calls }
    }

    @Test
    fun emptyStatesShowInOrderAndTheirActionOpensAppOrStore() {
        // With the version flag already false, the not-logged-in state still shows first. Then,
        // after log-in, the unsupported-version state shows, and then the no-products state.
        prefs.edit().putBoolean("flutter.isAppVersionSupported", false).commit()
        place(small, 1, R.layout.loading_layout)
        assertEquals(listOf(context.getString(R.string.common_not_logged_in_message_v1), "Log in"), texts(1))
        // The not-logged-in action starts MainActivity. nextStartedActivity takes the recorded
        // start off the queue.
        view(1, R.id.actionView).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)

        storeLogin()
        // Widget 1 is already bound, so place sends only the update broadcast, and the provider
        // redraws from the changed preferences.
        place(small, 1, R.layout.loading_layout)
        assertEquals(context.getString(R.string.common_app_version_not_supported_message_v1), texts(1)[0])
        view(1, R.id.actionView).performClick()
        // The unsupported-version action starts a VIEW intent instead of MainActivity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(context).nextStartedActivity.action)

        // An empty JSON array with a supported version gives the no-products state.
        prefs.edit().putBoolean("flutter.isAppVersionSupported", true).putString("flutter.expiringProducts", "[]").commit()
        place(small, 1, R.layout.loading_layout)
        assertEquals(listOf(context.getString(R.string.product_expire_widget_no_products_to_show_message_v1), "Open"), texts(1))
    }

    @Test
    fun smallWidgetFlipsOneProductPerPage() {
        storeLogin(3, 20, 60)
        place(small, 2, R.layout.loading_layout)
        val flipper = view(2, R.id.smallAdapterViewFlipperView) as AdapterViewFlipper
        // The small layout hides the list view and uses the flipper, with one page per stored
        // product.
        assertEquals(View.INVISIBLE, view(2, R.id.listView).visibility)
        assertEquals(3, flipper.adapter.count)
        val pages = factory(SmallProductExpireViewFlipperService::class.java, 2)
        // Each page is rendered inside the flipper with the collection-child flag, so its tap
        // areas act as on a launcher.
        fun page(position: Int) = showItem(flipper, pages.getViewAt(position))

        // The rating line combines ratingScore and voteCount. Three days away is shown as a count
        // of days.
        assertEquals(
            listOf("Product 0", "Category 0", "4.5 (12 ratings)", "Might end in 3 days", "Expires in 3 days"),
            texts(page(0))
        )
        // A product three days from expiry gets the red background.
        assertEquals(color(R.color.fms_red), (page(0).find(R.id.mightEndOnView).background as ColorDrawable).color)
        assertEquals(R.drawable.background_green_bottom_radius_20, shadowOf(page(2).find(R.id.expiresOnView).background).createdFromResId)
        // Sixty days away switches both lines from a day count to a formatted date.
        assertEquals(listOf("Might end on ${date(60)}", "Expires on ${date(60)}"), texts(page(2)).takeLast(2))
        // The "1" is product 1's comment count, which storeLogin sets to its index.
        assertTrue(texts(page(1)).containsAll(listOf("1", "Might end in 20 days")))

        // The first page has no previous action, so tap reports false. The last page likewise has
        // no next action.
        assertFalse(page(0).tap(R.id.previousTapAreaView))
        assertTrue(page(0).tap(R.id.nextTapAreaView))
        assertEquals(1, flipper.displayedChild)
        assertTrue(page(1).tap(R.id.nextTapAreaView))
        assertEquals(2, flipper.displayedChild)
        assertFalse(page(2).tap(R.id.nextTapAreaView))
        assertTrue(page(2).tap(R.id.previousTapAreaView))
        assertEquals(1, flipper.displayedChild)
    }

    @Test
    fun normalWidgetListsOneRowPerProductAndARowOpensTheApp() {
        storeLogin(3, 60)
        place(normal, 3, R.layout.loading_layout)
        val list = view(3, R.id.listView) as ListView
        // The normal layout is the reverse of the small one: the flipper is hidden and the list
        // shows one row per product.
        assertEquals(View.INVISIBLE, view(3, R.id.smallAdapterViewFlipperView).visibility)
        assertEquals(2, list.adapter.count)
        val rows = factory(NormalProductExpireViewFlipperService::class.java, 3)
        // Sixty days is shown as "(2 months)" after the date on every line of the row.
        assertEquals(
            listOf("Category 1", "Product 1", "Expires ${date(60)} (2 months)", "Might end ${date(60)} (2 months)", "Opened ${date(60)} (2 months)"),
            texts(showItem(list, rows.getViewAt(1)))
        )
        val row = showItem(list, rows.getViewAt(0))
        val soon = (row.find(R.id.expiresView) as TextView).text
        assertEquals("Expires ${date(3)} (3 days)", soon.toString())
        // The last color span over the "(3 days)" suffix marks it red.
        val suffix = (soon as Spanned).getSpans(soon.indexOf("("), soon.length, ForegroundColorSpan::class.java).last()
        assertEquals(color(R.color.fms_red), suffix.foregroundColor)

        // The launcher sends the list's template with the row's fill-in; Robolectric records no start for it.
        assertTrue(list.performItemClick(row.parent as View, 0, 0))
        // The list's tag holds the pending-intent template set on it, and its saved intent targets
        // MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(list.tag as PendingIntent).savedIntent.component?.className)
    }

    @Test
    fun layoutToggleSwitchesThatWidgetBetweenSmallAndNormal() {
        storeLogin(3)
        place(small, 4, R.layout.loading_layout)
        // Widget 5 uses the same provider but is never toggled, which shows that the layout choice
        // is kept per widget id.
        place(small, 5, R.layout.loading_layout)
        widgets.getViewFor(4).tap(R.id.layoutToggleTapAreaView)
        assertEquals(View.VISIBLE, view(4, R.id.listView).visibility)
        assertEquals(View.INVISIBLE, view(5, R.id.listView).visibility)
        // A second toggle returns widget 4 to the small layout.
        widgets.getViewFor(4).tap(R.id.layoutToggleTapAreaView)
        assertEquals(View.VISIBLE, view(4, R.id.smallAdapterViewFlipperView).visibility)
        assertEquals(View.INVISIBLE, view(4, R.id.listView).visibility)
    }

    @Test
    fun refreshAsksDartOnceAndStoresTimeOnSuccessOrToastsItsError() {
        storeLogin(3)
        // Results are collected and left unanswered, so the test decides when and how each fetch
        // ends.
        val answers = mutableListOf<MethodChannel.Result>()
        val calls = dartAnswers { answers += it }
        place(small, 6, R.layout.loading_layout)
        // A pending refresh from widget 6 also disables refresh on widget 7, which is a normal
        // widget.
        place(normal, 7, R.layout.loading_layout)

        view(6, R.id.refreshTapAreaView).performClick()
        // The tap sends the "expire_products_refresh" broadcast carrying the tapped widget's id,
        // which here is 6.
        val tapped = shadowOf(context).broadcastIntents.last { it.action == "expire_products_refresh" }
        assertEquals(6, tapped.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // Idling delivers the broadcast and the posted Dart call.
        idle()
        val before = prefs.getLong("flutter.widget.lastUpdateTime", 0)
        assertEquals(1, calls())
        assertFalse(view(6, R.id.refreshTapAreaView).hasOnClickListeners())
        assertFalse(view(7, R.id.refreshTapAreaView).hasOnClickListeners())
        // A refresh broadcast sent while the fetch is still pending starts no second fetch.
        context.sendBroadcast(Intent("expire_products_refresh").setClass(context, small))
        idle()
        assertEquals(1, calls())

        // Waiting a few milliseconds makes the time stored on success strictly later than before.
        Thread.sleep(5)
        answers.removeAt(0).success(null)
        idle()
        assertTrue(prefs.getLong("flutter.widget.lastUpdateTime", 0) > before)
        assertTrue(view(6, R.id.refreshTapAreaView).hasOnClickListeners())
        assertTrue(view(7, R.id.refreshTapAreaView).hasOnClickListeners())

        view(7, R.id.refreshTapAreaView).performClick()
        idle()
        // An error message of NO_INTERNET_CONNECTION gives the no-internet toast. Any other
        // message gives the generic failed-to-refresh toast.
        answers.removeAt(0).error("fetch", "NO_INTERNET_CONNECTION", null)
        idle()
        assertEquals(context.getString(R.string.common_no_internet_connection_message_v1), ShadowToast.getTextOfLatestToast())
        view(7, R.id.refreshTapAreaView).performClick()
        idle()
        answers.removeAt(0).error("fetch", "server said no", null)
        idle()
        assertEquals(
            context.getString(R.string.product_expire_widget_failed_to_refresh_products_message_v1),
            ShadowToast.getTextOfLatestToast()
        )
        // After a failure, the refresh tap area gets its click action back.
        assertTrue(view(7, R.id.refreshTapAreaView).hasOnClickListeners())

        // With a refresh due, the tap's own redraw starts no second fetch, so its failure toasts
        // and redraws without fetching again.
        prefs.edit().remove("flutter.widget.lastUpdateTime").commit()
        view(7, R.id.refreshTapAreaView).performClick()
        idle()
        answers.removeAt(0).error("fetch", "NO_INTERNET_CONNECTION", null)
        idle()
        assertEquals(context.getString(R.string.common_no_internet_connection_message_v1), ShadowToast.getTextOfLatestToast())
        // Every collected result has been answered, so no extra fetch is waiting.
        assertEquals(listOf<MethodChannel.Result>(), answers)
    }

    @Test
    fun dueRefreshStartsOnlyTenMinutesAfterTheLastUpdate() {
        storeLogin(3)
        val calls = dartAnswers { it.success(null) }
        // Nine minutes since the last update is too soon, so placing the widget starts no fetch.
        prefs.edit().putLong("flutter.widget.lastUpdateTime", System.currentTimeMillis() - 9 * 60_000).commit()
        place(small, 8, R.layout.loading_layout)
        assertEquals(0, calls())

        // Exactly ten minutes counts as due, and the options-changed redraw starts one fetch.
        prefs.edit().putLong("flutter.widget.lastUpdateTime", System.currentTimeMillis() - 10 * 60_000).commit()
        sendOptionsChanged(8)
        idle()
        assertEquals(1, calls())
        // The successful fetch stored a new update time, so placing the widget again starts
        // nothing.
        place(small, 8, R.layout.loading_layout)
        assertEquals(1, calls())
    }

    @Test
    fun failedDueRefreshAsksDartOnceThenSettlesOnTheProducts() {
        storeLogin(3)
        place(small, 11, R.layout.loading_layout)
        val looper = shadowOf(Looper.getMainLooper())
        // Both an error and a notImplemented answer count as a failed fetch.
        listOf<(MethodChannel.Result) -> Unit>({ it.error("fetch", "NO_INTERNET_CONNECTION", null) }, { it.notImplemented() })
            .forEach { answer ->
                val calls = dartAnswers(answer)
                // Removing the update time makes a refresh due on the next redraw.
                prefs.edit().remove("flutter.widget.lastUpdateTime").commit()
                sendOptionsChanged(11)
                // Bounded, so that a fetch started again after each failure fails here instead of hanging.
                repeat(300) { if (!looper.isIdle) looper.runOneTask() }
                // Each pass uses a new counter, so one call means the failure did not trigger a
                // fetch loop.
                assertEquals(1, calls())
                assertTrue(looper.isIdle)
                // After the failure, the widget still shows the single stored product.
                assertEquals(1, (view(11, R.id.smallAdapterViewFlipperView) as AdapterViewFlipper).adapter.count)
            }
    }

    /**
     * This goes to the small provider with an empty options bundle, making it redraw widget id
     * without placing it again.
     */
    private fun sendOptionsChanged(id: Int) = context.sendBroadcast(
        Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(context, small)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, android.os.Bundle())
    )

    @Test
    fun removingTheLastWidgetStopsTheRefreshAndClearsOnlyTheWidgetKeys() {
        storeLogin(3)
        // The Dart side never answers, so the refresh started below stays pending and the logger
        // keeps running.
        dartAnswers { }
        place(small, 9, R.layout.loading_layout)
        place(normal, 10, R.layout.loading_layout)
        // Toggling widget 9 stores its size key, which the assertions below look for.
        widgets.getViewFor(9).tap(R.id.layoutToggleTapAreaView)
        widgets.getViewFor(9).tap(R.id.refreshTapAreaView)
        assertTrue(WidgetLogger.isRunning("ProductExpireBaseWidgetProvider"))
        // While widget 9 is still bound to the small provider, this disabled broadcast clears
        // nothing.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, normal))
        idle()
        assertTrue(prefs.contains("flutter.widget.size.9"))

        // Once id 9's info names no provider, the next disabled broadcast removes every
        // "flutter.widget." key and stops the logged refresh, but keeps the log-in key.
        widgets.putWidgetInfo(9, android.appwidget.AppWidgetProviderInfo())
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, normal))
        idle()
        assertFalse(prefs.all.keys.any { it.startsWith("flutter.widget.") })
        assertFalse(WidgetLogger.isRunning("ProductExpireBaseWidgetProvider"))
        assertTrue(prefs.getBoolean("flutter.isLoggedIn", false))
    }
}
