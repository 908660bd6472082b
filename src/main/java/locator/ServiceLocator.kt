package locator

import android.content.Context
import android.content.SharedPreferences
import app.callbacks.DataCallback
import app.widget.expire.WidgetPrefs
import com.dranoto.fms.data.models.serializables.expiring_product.ExpiringProductModel
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import prefs.PrefsHelper
import java.util.concurrent.ConcurrentHashMap

object ServiceLocator {
    /** The product list the app stored; each read is published to [expiringProducts]. */
    val productRepo = Provider { context -> ProductRepository(PrefsHelper.getPreferences(context)) }

    val expiringProducts = DataStream<List<ExpiringProductModel>>(emptyList())
}

fun interface Provider<T> {
    fun provide(context: Context): T
}

class ProductRepository(private val preferences: SharedPreferences) {
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd").create()

    /** Reads the stored JSON list; expiry dates are "yyyy-MM-dd" text. */
    fun products(): List<ExpiringProductModel> {
        val json = WidgetPrefs.getStoredValue(preferences) ?: return emptyList()
        val type = object : TypeToken<List<ExpiringProductModel>>() {}.type
        val products: List<ExpiringProductModel> = gson.fromJson(json, type)
        ServiceLocator.expiringProducts.publish(products)
        return products
    }
}

/** A subscriber gets the current value at once and again whenever it changes. */
class DataStream<T>(private var value: T) {
    private val subscribers = ConcurrentHashMap<String, DataCallback<T>>()

    fun subscribe(key: String, callback: DataCallback<T>) {
        subscribers[key] = callback
        callback.onData(value)
    }

    fun unsubscribe(key: String) {
        subscribers.remove(key)
    }

    fun publish(data: T) {
        if (data == value) return
        value = data
        subscribers.values.forEach { it.onData(data) }
    }
}
