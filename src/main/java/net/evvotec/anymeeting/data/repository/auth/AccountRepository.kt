/*
 * Ties the app's account of one fixed type in the Android AccountManager to the stored auth token,
 * and exposes whether an account exists as LiveData. Tokens are copied field by field between
 * AuthToken and ApplicationToken when saved or read. Creating or deleting an account posts the new
 * account, or null, into a LiveData whose mapping gives the logged-in flag.
 */
package net.evvotec.anymeeting.data.repository.auth

import android.accounts.Account
import android.accounts.AccountManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import storage.TokenStorage
import mapper.TokenMapper
import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken
import net.evvotec.anymeeting.extensions.livedata.map
import net.evvotec.logger.LoggerFactory
import token.AuthToken
import account.AccountSource

class AccountRepository(
    private val accountManager: AccountManager,
    private val tokenStorage: TokenStorage,
    private val tokenMapper: TokenMapper,
) : AccountSource {

    private val logger = LoggerFactory.createLogger(
        className = "AccountRepository",
        category = "Auth",
    )

    /**
     * Seeded synchronously at construction, so loggedInState is already correct before any create
     * or delete posts a value.
     */
    private val accountLiveData: MutableLiveData<Account?> =
        MutableLiveData(getCurrentAccount())

    private val loggedInState = accountLiveData.map { it != null }

    override fun saveToken(token: AuthToken): Account? {
        tokenStorage.saveToken(
            ApplicationToken(token.tokenType, token.accessToken, token.refreshToken, token.idToken, token.expireDate)
        )
        // Saving a token never creates an account; the result is null until createAccount has
        // succeeded.
        return getCurrentAccount()
    }

    override fun getToken(): AuthToken? {
        return tokenStorage.getToken()?.let {
            AuthToken(it.tokenType, it.accessToken, it.refreshToken, it.idToken, it.expireDate)
        }
    }

    override fun createAccount(userName: String): Account? {
        logger.d(message = "createAccount $userName")
        val account = Account(userName, "net.intermedia.anymeeting")
        // When addAccountExplicitly returns false, the LiveData is left unchanged and null is
        // returned.
        return if (accountManager.addAccountExplicitly(account, null, null)) {
            accountLiveData.postValue(account)
            account
        } else {
            null
        }
    }

    override fun deleteCurrentAccount(): Boolean {
        logger.d(message = "deleteCurrentAccount")
        // The token is cleared before removal is tried, so it is gone even if removal fails or
        // throws.
        tokenStorage.clearToken()

        return try {
            val account = getCurrentAccount()
            val accountDeleted = if (account == null) {
                // Having no account counts as success, so observers still receive null.
                true
            } else {
                accountManager.removeAccountExplicitly(account)
            }
            if (accountDeleted) {
                // postValue delivers on the main thread later, so observers may see the change
                // after this method returns.
                accountLiveData.postValue(null)
            }
            accountDeleted
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }

    override fun getCurrentAccount(): Account? {
        logger.d(message = "getCurrentAccount net.intermedia.anymeeting")

        try {
            return accountManager.getAccountsByType("net.intermedia.anymeeting").firstOrNull()
        } catch (ex: SecurityException) {
            ex.printStackTrace()
        }

        return null
    }

    override fun isLoggedIn(): LiveData<Boolean> {
        return loggedInState
    }
}
