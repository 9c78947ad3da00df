/*
 * Runs a login screen for an AccountManager caller and reports the outcome through the
 * AccountAuthenticatorResponse carried in the launching intent. The response is read lazily from
 * the intent and may be null, so every use checks it first. onCreate marks the request as
 * continued and watches the view model's error message. A success arrives through finishWithResult
 * and an error through that observer. onDestroy sends a cancel only when the activity finishes
 * with neither.
 */
package net.evvotec.anymeeting.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.navigation.Navigation;

import com.heapanalytics.android.internal.HeapInternal;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import timber.log.Timber;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.AuthenticatorResultHandler;
import net.evvotec.anymeeting.common.Resource;
import net.evvotec.anymeeting.ui.fragment.ViewModelLazyFactory;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.viewmodel.login.AccountManagerLoginViewModel;

public final class AccountManagerLoginActivity extends AppCompatActivity implements AuthenticatorResultHandler {
    /**
     * Holds the response from the launching intent's extra. It is read on first use and is null
     * when the activity was started without that extra.
     */
    private final Lazy authenticatorResponseDelegate;
    /**
     * View model scoped to this activity, created on the first getValue with the activity's
     * default factory.
     */
    private final Lazy viewModelDelegate;
    // Set once the response has its result or error, so that onDestroy reports a cancel only otherwise.
    private boolean answered;

    public AccountManagerLoginActivity() {
        super(R.layout.activity_account_manager);
        this.viewModelDelegate = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(AccountManagerLoginViewModel.class), new ViewModelLazyFactory(0, this), DefaultFactory.ACTIVITY);
        final class AuthenticatorResponseProducer extends Lambda<AccountAuthenticatorResponse> implements Function0<AccountAuthenticatorResponse> {
            @Override
            public AccountAuthenticatorResponse invoke() {
                // Returns null when the extra is absent, a case that every caller checks for.
                return (AccountAuthenticatorResponse) AccountManagerLoginActivity.this.getIntent()
                        .getParcelableExtra("accountAuthenticatorResponse");
            }

            AuthenticatorResponseProducer() {
                super(0);
            }
        }
        this.authenticatorResponseDelegate = LazyKt.lazy(new AuthenticatorResponseProducer());
    }

    /**
     * Static accessor through which the error observer in onCreate reaches the lazily read
     * response.
     */
    public static final AccountAuthenticatorResponse access$getAuthenticatorResponse(AccountManagerLoginActivity accountManagerLoginActivity) {
        return accountManagerLoginActivity.getAuthenticatorResponse();
    }

    private final AccountAuthenticatorResponse getAuthenticatorResponse() {
        return (AccountAuthenticatorResponse) this.authenticatorResponseDelegate.getValue();
    }

    @Override
    public void finishWithResult(Bundle bundle) {
        AccountAuthenticatorResponse authenticatorResponse = getAuthenticatorResponse();
        if (authenticatorResponse != null) {
            authenticatorResponse.onResult(bundle);
            this.answered = true;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without a result, by Back for example, tells the waiting caller that the request was canceled.
        AccountAuthenticatorResponse authenticatorResponse = getAuthenticatorResponse();
        // isFinishing is false when the activity is destroyed only to be recreated, as on
        // rotation. No cancel goes out then, and the request stays open for the new instance.
        if (authenticatorResponse != null && isFinishing() && !this.answered) {
            authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle bundle) {
        HeapInternal.autoInit(this);
        super.onCreate(bundle);
        Timber.d("savedInstanceState = " + bundle);
        // Finds the NavController of the nav host in the layout given to the constructor. The
        // result is unused, but the call throws if no controller is found there.
        Navigation.findNavController(this, R.id.navHostFragment);
        // Leaving without finishWithResult counts as a cancel.
        setResult(RESULT_CANCELED);
        AccountAuthenticatorResponse authenticatorResponse = getAuthenticatorResponse();
        if (authenticatorResponse != null) {
            // Tells the AccountManager caller that the request is still in progress while the user
            // works through this screen.
            authenticatorResponse.onRequestContinued();
        }
        ((AccountManagerLoginViewModel) this.viewModelDelegate.getValue()).getErrorMessage().observe(this, new Observer() {
            @Override
            public void onChanged(Object resource) {
                // A resource without data carries no message and is ignored. Otherwise the Integer
                // is a string resource id, which is shown as a toast and also sent as the error
                // text.
                Integer num = (Integer) ((Resource) resource).getData();
                if (num != null) {
                    int intValue = num.intValue();
                    NavigationHelper.showToast(AccountManagerLoginActivity.this, intValue);
                    AccountAuthenticatorResponse response = AccountManagerLoginActivity.access$getAuthenticatorResponse(AccountManagerLoginActivity.this);
                    if (response != null) {
                        // The error is reported with the cancel code, and answered is set so that
                        // onDestroy does not send a second answer.
                        response.onError(AccountManager.ERROR_CODE_CANCELED, AccountManagerLoginActivity.this.getString(intValue));
                        AccountManagerLoginActivity.this.answered = true;
                    }
                    AccountManagerLoginActivity.this.finish();
                }
            }
        });
        ((AccountManagerLoginViewModel) this.viewModelDelegate.getValue()).start();
    }
}
