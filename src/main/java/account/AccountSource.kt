/*
 * Contract for the signed-in account: save and read its token, create or delete the account, and
 * observe whether anyone is logged in.
 */
package account

import android.accounts.Account
import androidx.lifecycle.LiveData
import token.AuthToken

/** The signed-in account and its token. */
interface AccountSource {
    fun saveToken(token: AuthToken): Account?
    fun getToken(): AuthToken?
    fun createAccount(userName: String): Account?
    fun deleteCurrentAccount(): Boolean
    fun getCurrentAccount(): Account?
    fun isLoggedIn(): LiveData<Boolean>
}
