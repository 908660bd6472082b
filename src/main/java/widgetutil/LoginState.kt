package widgetutil

import android.content.SharedPreferences

/** The app's login and app-version state, as the Dart side stores them. */
object LoginState {
    fun isLoggedIn(preferences: SharedPreferences): Boolean = preferences.getBoolean("flutter.isLoggedIn", false)

    fun isVersionSupported(preferences: SharedPreferences): Boolean =
        preferences.getBoolean("flutter.isAppVersionSupported", true)
}
