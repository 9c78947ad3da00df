/*
 * Tells the start screen whether an account is stored, that is, whether the user is signed in.
 */
package net.evvotec.anymeeting.ui.features.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import net.evvotec.anymeeting.App

/** The start screen: a signed-in user goes on to the main content. */
class StartViewModel(application: Application) : AndroidViewModel(application) {
    fun isLoggedIn() = getApplication<App>().accountRepository.getCurrentAccount() != null
}
