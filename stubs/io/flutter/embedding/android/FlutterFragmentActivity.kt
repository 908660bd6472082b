// Stand-in for the Flutter engine (not served): an Activity that creates a FlutterEngine and hands it
// to configureFlutterEngine, as Flutter's activity does. It runs no Dart.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : Activity() {
    /** The engine this activity created; tests and the start play the Dart side through it. */
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this).also { configureFlutterEngine(it) }
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) = Unit
}
