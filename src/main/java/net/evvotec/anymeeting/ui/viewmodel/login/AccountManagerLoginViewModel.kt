/*
 * On start, checks whether the account repository already has a current account and, if so, posts
 * the already-exists message. With no account, errorMessage never receives a value.
 */
package net.evvotec.anymeeting.ui.viewmodel.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.common.Resource
import net.intermedia.newmeeting.R

/** The system's add-account request: the app keeps one account, so a second one is refused with a message. */
class AccountManagerLoginViewModel(application: Application) : AndroidViewModel(application) {
    val errorMessage = MutableLiveData<Resource<Int?>>()

    fun start() {
        if (getApplication<App>().accountRepository.getCurrentAccount() != null) {
            errorMessage.value = Resource(R.string.login_error_account_exists)
        }
    }
}
