/*
 * Flutter host activity passing its engine to PrefsHelper.
 */
package com.dranoto.fms

import prefs.PrefsHelper
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Runs after super, using the application context, not the activity.
        PrefsHelper.configure(applicationContext, flutterEngine)
    }
}
