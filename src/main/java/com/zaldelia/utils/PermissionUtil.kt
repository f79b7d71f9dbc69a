package com.zaldelia.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/**
 * Permission helpers: a check, a request for what is still missing, and a rationale snackbar.
 */
object PermissionUtil {

    fun isGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks only for the permissions not granted yet; the answer reaches the activity's
     * onRequestPermissionsResult with requestCode.
     */
    fun checkPermission(context: Context, requestCode: Int, vararg permissions: String) {
        // Keeps the given order. When every permission is already granted, nothing is requested
        // and no result callback arrives.
        val missing = permissions.filter { !isGranted(context, it) }
        if (missing.isNotEmpty()) {
            // The context must be an Activity; the cast throws for any other context.
            ActivityCompat.requestPermissions(context as Activity, missing.toTypedArray(), requestCode)
        }
    }

    /**
     * Tells why the permission is needed. Once the user has refused it for good, the action opens
     * the app's settings page, the only place left to grant it.
     */
    fun showSnackbarPermissionRationale(activity: Activity, view: View, permission: String, tip: String, actionText: String) {
        val snackbar = Snackbar.make(view, tip, Snackbar.LENGTH_LONG)
        // This is false both after a permanent refusal and before the first request, so the
        // settings action is offered in either case.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            snackbar.setAction(actionText) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The "package:<name>" URI picks this app's own details page.
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(intent)
            }
        }
        snackbar.show()
    }
}
