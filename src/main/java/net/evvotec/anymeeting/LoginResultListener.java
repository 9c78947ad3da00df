/*
 * Callback through which the login screen hands its account result bundle to its host.
 */
package net.evvotec.anymeeting;

import android.os.Bundle;

/** A host of the login screen that takes the login result (the account bundle) instead of navigating on. */
public interface LoginResultListener {
    void onLoginResult(Bundle result);
}
