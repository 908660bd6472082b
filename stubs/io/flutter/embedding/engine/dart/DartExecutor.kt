// Stand-in for the Flutter engine (not served): the messenger between native and Dart. It runs no Dart;
// tests and the start play the Dart side with setDartHandler and invokeFromDart.
package io.flutter.embedding.engine.dart

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger {
    private val nativeHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    private val dartHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

    val binaryMessenger: BinaryMessenger get() = this

    override fun setNativeHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) nativeHandlers.remove(channel) else nativeHandlers[channel] = handler
    }

    /** A native call reaches the Dart side's handler, else notImplemented, later on the main thread. */
    override fun invokeDart(channel: String, call: MethodCall, result: MethodChannel.Result) {
        Handler(Looper.getMainLooper()).post {
            val handler = dartHandlers[channel]
            if (handler == null) result.notImplemented() else handler.onMethodCall(call, result)
        }
    }

    /** The Dart side registers its handler for calls from native on [channel]. */
    fun setDartHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
        dartHandlers[channel] = handler
    }

    /** The Dart side calls the native handler of [channel]. */
    fun invokeFromDart(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = nativeHandlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(MethodCall(method, arguments), result)
    }
}
