// Stand-in for the Flutter engine (not served): one call over a method channel.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)
