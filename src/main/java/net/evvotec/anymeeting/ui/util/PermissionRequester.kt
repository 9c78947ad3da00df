/*
 * Runs runtime permission requests keyed by request code. requestPermission answers at once when
 * everything is already granted. Otherwise it stores the callback under the code and asks the
 * system. The host must pass the system's answer to onRequestPermissionsResult, which removes the
 * callback and reports a grant or the rationale.
 */
package net.evvotec.anymeeting.ui.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import net.intermedia.newmeeting.R

interface PermissionCallback {
    fun onPermissionGranted()

    /** [messageRes] is a text with one argument, the app name. */
    fun showPermissionRationale(messageRes: Int)
}

/**
 * Asks for the permissions of a request code: 300 the camera, 301 and 302 the microphone and camera.
 * The callback hears of the grant, or gets the rationale text when the user refuses.
 */
class PermissionRequester {
    private val callbacks = HashMap<Int, PermissionCallback>()

    fun requestPermission(activity: Activity?, requestCode: Int, callback: PermissionCallback) {
        activity ?: return
        val permissions = permissionsOf(requestCode)
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onPermissionGranted()
        } else {
            // A second request with the same code before the answer arrives replaces the first
            // callback.
            callbacks[requestCode] = callback
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    fun request(activity: Activity?, requestCode: Int, callback: PermissionCallback) =
        requestPermission(activity, requestCode, callback)

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // Answers for codes with no stored callback are ignored, and the removal means each
        // callback is answered once.
        val callback = callbacks.remove(requestCode) ?: return
        // An empty result array, as when the request is interrupted, counts as a refusal.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onPermissionGranted()
        } else {
            callback.showPermissionRationale(
                if (requestCode == 300) R.string.permission_rationale_camera else R.string.permission_rationale_meeting
            )
        }
    }

    /**
     * Any code other than 300, not only 301 and 302, asks for the microphone and the camera.
     */
    private fun permissionsOf(requestCode: Int) =
        if (requestCode == 300) arrayOf(Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
}
