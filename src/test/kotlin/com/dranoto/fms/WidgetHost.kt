package com.dranoto.fms

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import io.flutter.embedding.engine.dart.DartExecutor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Plays the launcher that hosts the widgets, on Robolectric. */
object WidgetHost {
    val context get() = RuntimeEnvironment.getApplication()
    val widgets get() = shadowOf(AppWidgetManager.getInstance(context))

    /**
     * Robolectric also hands an explicit broadcast to every receiver whose filter matches its action;
     * Android hands it to the named component only. Re-registered with a filter that no implicit
     * broadcast matches, each provider gets only its own broadcasts, as on a device.
     */
    fun start() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        shadowOf(context).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<AppWidgetProvider>().forEach {
            context.unregisterReceiver(it)
            context.registerReceiver(it, IntentFilter().apply { addDataScheme("explicit-only") })
        }
    }

    /** Launches MainActivity; its engine's Dart side is played through the returned executor. */
    fun launchApp(): DartExecutor =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor

    /** Binds [id] to [provider] and sends the broadcasts a launcher's placing causes. */
    fun place(provider: Class<*>, id: Int, initialLayout: Int) {
        val component = ComponentName(context, provider)
        val first = AppWidgetManager.getInstance(context).getAppWidgetIds(component).isEmpty()
        widgets.addBoundWidget(id, AppWidgetProviderInfo().also { it.provider = component; it.initialLayout = initialLayout })
        if (first) context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component))
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [condition] holds, for Glance's background rendering. */
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The factory that [service] gives widget [id]'s collection, created as the launcher's adapter does. */
    fun factory(service: Class<out RemoteViewsService>, id: Int): RemoteViewsService.RemoteViewsFactory =
        Robolectric.setupService(service).onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
            .apply { onCreate() }

    /**
     * Shows [item] inside [collection] with the collection-child flag that a launcher's adapter adds
     * (Robolectric's leaves it off, so fill-in taps would do nothing), as a launcher shows it.
     */
    fun showItem(collection: AdapterView<*>, item: RemoteViews): View {
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD)
        val holder = (collection.getChildAt(0) ?: collection.adapter.getView(0, null, collection)) as ViewGroup
        return item.apply(context, holder).also { holder.addView(it) }
    }

    /** Taps [viewId]; false when it has no click action. */
    fun View.tap(viewId: Int): Boolean = find(viewId).performClick().also { idle() }

    fun View.find(viewId: Int): View = findViewById<View>(viewId)!!

    /** The shown views under [root], in layout order. */
    fun views(root: View): List<View> = if (root.visibility != View.VISIBLE) emptyList() else
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun texts(root: View): List<String> =
        views(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

    /** The texts that widget [id] shows. */
    fun texts(id: Int): List<String> = widgets.getViewFor(id)?.let(::texts).orEmpty()
}
