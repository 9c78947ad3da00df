/*
 * Hosts the navigation graph, and routes the up button and permission results to it and to
 * permissionRequester.
 */
package net.evvotec.anymeeting.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import net.evvotec.anymeeting.ui.util.PermissionRequester
import net.intermedia.newmeeting.R

/** The launcher activity: hosts the navigation graph of the app's screens. */
class MainActivity : AppCompatActivity(R.layout.activity_main) {

    val permissionRequester: PermissionRequester? = PermissionRequester()

    /**
     * Up goes back in the navigation graph. When the graph cannot go up, the default handling
     * runs.
     */
    override fun onSupportNavigateUp() =
        Navigation.findNavController(this, R.id.navHostFragment).navigateUp() || super.onSupportNavigateUp()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code and grant results are forwarded.
        permissionRequester?.onRequestPermissionsResult(requestCode, grantResults)
    }
}
