// Stand-in for the Flutter engine (not served): holds the DartExecutor whose messenger carries the
// method channels. It runs no Dart.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}
