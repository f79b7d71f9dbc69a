// Stand-in for io.flutter.facade.Flutter of the embedded Flutter module (add-to-app), which no
// registry serves: it makes the board view.
package io.flutter.facade;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import io.flutter.view.FlutterView;

public final class Flutter {

    private Flutter() {
    }

    public static FlutterView createView(Activity activity, Lifecycle lifecycle, String initialRoute) {
        // The route and lifecycle are ignored here, unlike Flutter.
        return new FlutterView(activity);
    }
}
