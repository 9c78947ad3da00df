/*
 * Login hosts that serve the account authenticator implement only finishWithResult, and the
 * default onLoginResult forwards the login result bundle to it.
 */
package net.evvotec.anymeeting;

import android.os.Bundle;

/** A login host that answers the authenticator's caller: the login result finishes it with that result. */
public interface AuthenticatorResultHandler extends LoginResultListener {
    void finishWithResult(Bundle result);

    @Override
    default void onLoginResult(Bundle result) {
        finishWithResult(result);
    }
}
