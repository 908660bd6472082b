package prefs

import android.content.Context
import android.content.SharedPreferences
import app.dralario.DralaRioManager
import com.dranoto.fms.ui.widgets.skincare_routine_widget.SkincareRoutineWidgetProvider
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * The widgets' link to the Flutter app: its SharedPreferences and the method channel to its Dart side.
 */
object PrefsHelper {
    const val CHANNEL = "com.dranoto.fms/widgets"

    /** Keys that the widgets own; all other keys belong to the app. */
    const val WIDGET_KEY_PREFIX = "flutter.widget."

    private var appContext: Context? = null
    private var channel: MethodChannel? = null

    /** Keeps the engine's channel; the Dart side calls "updateWidgets" on it to have every widget redrawn. */
    fun configure(context: Context, flutterEngine: FlutterEngine) {
        appContext = context
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).apply {
            setMethodCallHandler { call, result ->
                if (call.method != "updateWidgets") return@setMethodCallHandler result.notImplemented()
                DralaRioManager.sendUpdate(context, DralaRioManager.WidgetType.SMALL_EXPIRE_PRODUCTS)
                DralaRioManager.sendUpdate(context, DralaRioManager.WidgetType.NORMAL_EXPIRE_PRODUCTS)
                SkincareRoutineWidgetProvider.sendUpdate(context)
                result.success(null)
            }
        }
    }

    /** The file and "flutter." key prefix of Flutter's shared_preferences plugin, so Dart sees the same keys. */
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    /** Asks the Dart side for the products; without an engine there is no Dart side to answer. */
    fun fetchProducts(context: Context, result: MethodChannel.Result) {
        channel?.invokeMethod("fetchProducts", null, result) ?: result.notImplemented()
    }

    fun onWidgetEnabled(context: Context) {
        appContext = context.applicationContext
    }

    fun clearPrefs() {
        val preferences = getPreferences(appContext ?: return)
        val editor = preferences.edit()
        preferences.all.keys.filter { it.startsWith(WIDGET_KEY_PREFIX) }.forEach(editor::remove)
        editor.apply()
    }
}
