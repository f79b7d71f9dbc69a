// Stand-in for io.flutter.plugin.common.MethodCall of the embedded Flutter module: one call on a
// method channel.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
