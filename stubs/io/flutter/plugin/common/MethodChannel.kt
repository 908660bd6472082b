// Stand-in for the Flutter engine (not served): a named channel between native code and the Dart side.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setNativeHandler(name, handler)

    fun invokeMethod(method: String, arguments: Any?, callback: Result) =
        messenger.invokeDart(name, MethodCall(method, arguments), callback)

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}
