/*
 * Runs a sign-in screen as a small state machine over many LiveData fields. onNextClicked sends
 * the email check, and its answer switches to the password step or the web step. A second click,
 * or the web redirect, then gets a token that signedIn turns into an account bundle. Every service
 * call goes through call, which runs on a plain background thread and therefore posts its results.
 * The show*Step methods set their fields together so the screen switches steps as a whole, and the
 * email and password are kept here between steps.
 */
package net.evvotec.anymeeting.ui.viewmodel.login

import android.accounts.AccountManager
import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import kotlin.concurrent.thread
import mapper.TokenMapper
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.EnvConfig
import net.evvotec.anymeeting.common.Resource
import net.evvotec.anymeeting.data.datasource.remote.MeetingService
import net.evvotec.anymeeting.data.datasource.remote.ServiceException
import net.intermedia.newmeeting.R
import org.json.JSONObject

/**
 * Sign-in in steps: the email, then the password or, when the service says so, its web sign-in page.
 * The token is saved and the account created; the account bundle is the result.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val accounts = getApplication<App>().accountRepository
    private val service = MeetingService(EnvConfig.BASE_HOST)
    private var email = ""
    private var password = ""

    val screenName = MutableLiveData("login_email")
    val title = MutableLiveData(text(R.string.login_title))
    val buttonText = MutableLiveData(text(R.string.next))
    val subtitle = MutableLiveData<CharSequence>(text(R.string.login_subtitle_email))
    val subtitle2 = MutableLiveData("")
    val loginPanelVisible = MutableLiveData(true)
    val webViewVisible = MutableLiveData(false)
    val emailVisible = MutableLiveData(true)
    val passwordVisible = MutableLiveData(false)
    val stsProgressVisible = MutableLiveData(false)
    val emailEnabled = MutableLiveData(true)
    val inProgress = MutableLiveData(false)
    val backPressEnabled = MutableLiveData(false)
    val registerHidden = MutableLiveData<Boolean>()
    val webUrl = MutableLiveData<Resource<String>>()
    val emailError = MutableLiveData<Resource<String>?>()
    val passwordError = MutableLiveData<Resource<String>?>()
    val toastMessage = MutableLiveData<Resource<String>>()
    val errorDialog = MutableLiveData<Resource<String>>()
    val navigationBundle = MutableLiveData<Bundle>()

    /** Back from the password or web step returns to the email step. */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showEmailStep()
    }

    /** The web sign-in page redirects to the callback with a one-time code, which is exchanged for the token. */
    val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            val code = uri.getQueryParameter("code")
            // Any other URL, or the callback without a code, loads normally in the WebView; only
            // the callback that carries a code is intercepted.
            if (uri.path != MeetingService.SIGN_IN_CALLBACK_PATH || code == null) return false
            // Returns to the email step before the exchange starts and shows the separate progress
            // flag, which call clears when it finishes.
            showEmailStep()
            stsProgressVisible.value = true
            call({ service.exchangeCode(code) }, ::signedIn)
            return true
        }
    }

    /**
     * True as soon as the repository has a current account.
     */
    fun shouldSkipLogin() = accounts.getCurrentAccount() != null

    fun onEmailChanged(text: String) {
        // Trimmed so that surrounding spaces are not sent, and typing clears any email error that
        // is shown.
        email = text.trim()
        emailError.value = null
    }

    fun onPasswordChanged(text: String) {
        password = text
        passwordError.value = null
    }

    fun onNextClicked() {
        // The active step is read from passwordVisible. In the password step, an empty password
        // gives a field error and any other value sends the login. In the email step, an empty
        // email gives a field error and any other value sends the email check.
        when {
            passwordVisible.value == true ->
                if (password.isEmpty()) passwordError.value = Resource(text(R.string.login_error_password_empty))
                else call({ service.login(email, password) }, ::signedIn)
            email.isEmpty() -> emailError.value = Resource(text(R.string.login_error_email_empty))
            else -> call({ service.checkEmail(email) }) {
                // The service's email replaces the typed one, so the later steps and createAccount
                // use the server's form.
                email = it.getString("email")
                registerHidden.postValue(true)
                // Method "web" opens web_url and any other method goes to the password step. This
                // runs on call's background thread, which is why both step methods post their
                // values.
                if (it.getString("method") == "web") showWebStep(it.getString("web_url")) else showPasswordStep()
            }
        }
    }

    private fun showPasswordStep() {
        screenName.postValue("login_password")
        subtitle.postValue(text(R.string.login_subtitle_password))
        subtitle2.postValue(email)
        buttonText.postValue(text(R.string.login_button_sign_in))
        emailEnabled.postValue(false)
        passwordVisible.postValue(true)
        backPressEnabled.postValue(true)
    }

    private fun showWebStep(url: String) {
        screenName.postValue("login_web")
        loginPanelVisible.postValue(false)
        webViewVisible.postValue(true)
        webUrl.postValue(Resource(url))
        backPressEnabled.postValue(true)
    }

    private fun showEmailStep() {
        // Uses setValue, so it must run on the main thread; it is called from the back callback
        // and from shouldOverrideUrlLoading, both of which run on that thread.
        screenName.value = "login_email"
        subtitle.value = text(R.string.login_subtitle_email)
        subtitle2.value = ""
        buttonText.value = text(R.string.next)
        emailEnabled.value = true
        passwordVisible.value = false
        webViewVisible.value = false
        loginPanelVisible.value = true
        backPressEnabled.value = false
    }

    /** Saves the token, creates the account unless there is one, and hands out the account bundle. */
    private fun signedIn(answer: JSONObject) {
        // Runs on call's background thread, so everything it sets is posted.
        val token = TokenMapper().map(answer)
        // A non-null result from saveToken is used as it is, and only otherwise is a new account
        // created for the email; if both return null, the error dialog is shown.
        val account = accounts.saveToken(token) ?: accounts.createAccount(email)
        if (account == null) return errorDialog.postValue(Resource(text(R.string.login_error_account)))
        // The bundle uses the AccountManager keys for account name, account type and auth token.
        navigationBundle.postValue(bundleOf(AccountManager.KEY_ACCOUNT_NAME to account.name,
            AccountManager.KEY_ACCOUNT_TYPE to account.type, AccountManager.KEY_AUTHTOKEN to token.accessToken))
    }

    /** Calls the service off the main thread; a refusal shows the field error or the dialog, no connection the toast. */
    private fun call(request: () -> JSONObject, onAnswer: (JSONObject) -> Unit) {
        // inProgress is set with setValue before the thread starts, so call itself must be started
        // on the main thread.
        inProgress.value = true
        thread {
            try {
                // onAnswer also runs on this worker thread, so it may only post to LiveData.
                onAnswer(request())
            } catch (e: ServiceException) {
                when {
                    // A 404 means an unknown email in any step. A 401 means a wrong password only
                    // in the password step; otherwise it goes to the dialog with the service's
                    // message.
                    e.status == 404 -> emailError.postValue(Resource(text(R.string.login_error_email_unknown)))
                    e.status == 401 && passwordVisible.value == true ->
                        passwordError.postValue(Resource(text(R.string.login_error_password_wrong)))
                    else -> errorDialog.postValue(Resource(getApplication<App>().getString(R.string.login_error_service, e.message)))
                }
            } catch (e: IOException) {
                toastMessage.postValue(Resource(text(R.string.login_error_no_connection)))
            }
            // Both progress flags are cleared after a success and after either handled failure;
            // stsProgressVisible only matters after a web code exchange.
            inProgress.postValue(false)
            stsProgressVisible.postValue(false)
        }
    }

    private fun text(id: Int) = getApplication<App>().getString(id)
}
