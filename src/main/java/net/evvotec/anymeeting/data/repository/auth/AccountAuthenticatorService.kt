/*
 * Bound service that gives the system account framework the binder of the app's
 * AbstractAccountAuthenticator. An add-account request is answered with an intent, not an account:
 * the intent is for AccountManagerLoginActivity and carries the AccountAuthenticatorResponse, so
 * the activity that runs can answer the caller directly. Every other authenticator request throws.
 */
package net.evvotec.anymeeting.data.repository.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import net.evvotec.anymeeting.ui.AccountManagerLoginActivity

/** The app's account authenticator: the system's add-account request gets the login screen, which answers the response. */
class AccountAuthenticatorService : Service() {
    /**
     * Created on first bind rather than at construction, because the service's base context is
     * attached only after its constructor has run.
     */
    private val authenticator by lazy { Authenticator(this) }

    /**
     * Every bind returns the same binder, the one AbstractAccountAuthenticator provides for the
     * account framework.
     */
    override fun onBind(intent: Intent) = authenticator.iBinder

    private class Authenticator(private val context: Context) : AbstractAccountAuthenticator(context) {
        /**
         * Returning KEY_INTENT makes AccountManager start that activity instead of receiving an
         * account at once. accountType, authTokenType, requiredFeatures and options are not looked
         * at.
         */
        override fun addAccount(
            response: AccountAuthenticatorResponse, accountType: String, authTokenType: String?,
            requiredFeatures: Array<String>?, options: Bundle?
        ) = bundleOf(AccountManager.KEY_INTENT to Intent(context, AccountManagerLoginActivity::class.java)
            .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response))

        // The app offers only adding an account; the other requests are not supported.
        override fun editProperties(response: AccountAuthenticatorResponse, accountType: String) =
            throw UnsupportedOperationException()

        override fun confirmCredentials(response: AccountAuthenticatorResponse, account: Account, options: Bundle?) =
            throw UnsupportedOperationException()

        override fun getAuthToken(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, options: Bundle?) =
            throw UnsupportedOperationException()

        override fun getAuthTokenLabel(authTokenType: String) = throw UnsupportedOperationException()

        override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account, authTokenType: String?, options: Bundle?) =
            throw UnsupportedOperationException()

        override fun hasFeatures(response: AccountAuthenticatorResponse, account: Account, features: Array<String>) =
            throw UnsupportedOperationException()
    }
}
