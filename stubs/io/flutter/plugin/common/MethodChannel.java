// Stand-in for io.flutter.plugin.common.MethodChannel of the embedded Flutter module: the named
// channel between the app and the board inside a FlutterView.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);
    }

    private static final Result NO_REPLY = result -> { };

    private final FlutterView messenger;
    private MethodCallHandler handler;

    public MethodChannel(FlutterView messenger, String name) {
        this.messenger = messenger;
        messenger.attachChannel(this);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    /** App to board. */
    public void invokeMethod(String method, Object arguments) {
        // Runs synchronously here; Flutter sends the call asynchronously to the engine.
        messenger.onChannelCall(method, arguments);
    }

    /** Board to app: the handler set by the app receives the call. */
    public void deliver(String method, Object arguments) {
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), NO_REPLY);
        }
    }
}
