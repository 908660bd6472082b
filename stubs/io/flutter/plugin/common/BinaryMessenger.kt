// Stand-in for the Flutter engine (not served): what a MethodChannel needs from the engine's messenger.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setNativeHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    fun invokeDart(channel: String, call: MethodCall, result: MethodChannel.Result)
}
