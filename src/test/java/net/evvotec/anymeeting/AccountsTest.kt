/*
 * Drives the account screens under Robolectric against a local HTTP server started for each test.
 * It covers the start screen's navigation, password and web sign-in, field errors, a lost server,
 * sign-up through the page's form, and the system AccountManager flow. Screen work advances by
 * idling the main looper, and calls to the server are awaited with until. Assertions check
 * destinations, errors, toasts, the stored account and token, and what the server itself reports.
 */
package net.evvotec.anymeeting

import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.textfield.TextInputLayout
import net.evvotec.anymeeting.data.datasource.remote.MeetingService
import net.evvotec.anymeeting.data.repository.auth.AccountAuthenticatorService
import net.evvotec.anymeeting.stub.StubServer
import net.evvotec.anymeeting.ui.AccountManagerLoginActivity
import net.evvotec.anymeeting.ui.MainActivity
import net.intermedia.newmeeting.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.xmlpull.v1.XmlPullParser.START_TAG
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Start screen, log in (password and web), sign up, system account sign-in, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private lateinit var server: StubServer
    private val accounts get() = App.instance.accountRepository

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port. The chosen port is published through a system
        // property before any screen is launched.
        server = StubServer.start(0)
        System.setProperty("meetings.server.port", server.port.toString())
    }

    @After
    fun stopServer() = server.close()

    /**
     * setup runs the activity up to resumed; idling then runs the navigation work it posted.
     */
    private fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun navHost(a: FragmentActivity) = a.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    private fun destination(a: FragmentActivity) = navHost(a).navController.currentDestination!!.id
    /**
     * Idles the looper first, so pending view updates are applied before the lookup.
     */
    private fun <T : View> FragmentActivity.view(id: Int): T = ShadowLooper.idleMainLooper().let { findViewById(id) }
    private fun error(a: FragmentActivity, id: Int) = a.view<TextInputLayout>(id).error?.toString()

    /** Runs the main looper until [done] holds, while the screens' calls to the server finish. */
    private fun until(done: () -> Boolean) {
        // At most 500 rounds with 10 ms sleeps, about five seconds plus idle time, before the test
        // fails.
        repeat(500) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(10) }
        fail("timed out")
    }

    private fun next(a: FragmentActivity) = a.view<View>(R.id.buttonNext).performClick()

    private fun enterEmail(a: FragmentActivity, email: String) {
        a.view<EditText>(R.id.emailEditText).setText(email)
        next(a)
    }

    private fun signIn(a: FragmentActivity, email: String, password: String) {
        enterEmail(a, email)
        until { a.view<View>(R.id.passwordLayout).isShown }
        // The editor's Next action submits the password here, whereas next() clicks the button.
        a.view<EditText>(R.id.passwordEditText).apply { setText(password) }.onEditorAction(EditorInfo.IME_ACTION_NEXT)
    }

    @Test
    fun startScreenOffersStartJoinAndSettings() {
        val a = launch()
        assertEquals("Start meeting", a.view<TextView>(R.id.startBtn).text)
        assertNotNull(shadowOf(a).optionsMenu.findItem(R.id.settings_item))
        assertTrue(shadowOf(a).clickMenuItem(R.id.settings_item))
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.settingsFragment, destination(a))
        a.onBackPressed()
        a.view<View>(R.id.joinBtn).performClick()
        assertEquals(R.id.joinMeetingFragment, destination(a))
        a.onBackPressed()
        a.view<View>(R.id.startBtn).performClick()
        assertEquals(R.id.loginFragment, destination(a))
    }

    @Test
    fun passwordSignInSavesTokenAndAccount() {
        val a = launch()
        a.view<View>(R.id.startBtn).performClick()
        enterEmail(a, "alice@example.com")
        until { a.view<View>(R.id.passwordLayout).isShown }
        // Back from the password step returns to the email step with the email field enabled
        // again.
        a.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(a.view<View>(R.id.passwordLayout).isShown)
        assertTrue(a.view<View>(R.id.emailLayout).isEnabled)
        // A leading space and capitals; the account name asserted below is the trimmed, lower-case
        // address.
        enterEmail(a, " Alice@Example.com")
        until { a.view<View>(R.id.buttonForgotPassword).isShown }
        a.view<View>(R.id.buttonForgotPassword).performClick()
        // Forgot password opens the server's page in another activity.
        assertEquals("http://${server.host}/forgot-password", shadowOf(a).nextStartedActivity.dataString)
        a.view<EditText>(R.id.passwordEditText).setText("alice-pass")
        next(a)
        until { destination(a) == R.id.mainContentFragment }
        assertEquals("alice@example.com", accounts.getCurrentAccount()!!.name)
        val token = accounts.getToken()!!.accessToken
        // Fetching the profile with the stored access token shows that the server accepts the
        // token.
        assertEquals("Alice Example", MeetingService(server.host).getProfile(token).getString("name"))
    }

    @Test
    fun wrongInputShowsFieldErrors() {
        val a = launch()
        a.view<View>(R.id.startBtn).performClick()
        // Next with no email shows the error at once, with no wait for the server.
        next(a)
        assertEquals("Enter your email", error(a, R.id.emailLayout))
        enterEmail(a, "nobody@example.com")
        until { error(a, R.id.emailLayout) == "There is no account with this email" }
        signIn(a, "alice@example.com", "wrong")
        until { error(a, R.id.passwordLayout) == "Wrong password" }
        // A wrong password leaves the user on the login screen with no account stored.
        assertEquals(R.id.loginFragment, destination(a))
        assertNull(accounts.getCurrentAccount())
    }

    @Test
    fun serviceDownShowsToast() {
        val a = launch()
        a.view<View>(R.id.startBtn).performClick()
        // Closing the server first makes the email check fail to connect.
        server.close()
        enterEmail(a, "alice@example.com")
        until { ShadowToast.getTextOfLatestToast() == "Cannot reach the sign-in service. Check your connection." }
        assertFalse(a.view<View>(R.id.passwordLayout).isShown)
    }

    @Test
    fun webSignInExchangesTheCallbackCode() {
        val a = launch()
        a.view<View>(R.id.startBtn).performClick()
        enterEmail(a, "bob@example.com")
        val web = a.view<WebView>(R.id.webView)
        until { web.isShown }
        // This user signs in on the web: the page loads with the email, its @ encoded as %40.
        assertEquals("http://${server.host}/auth/web?email=bob%40example.com", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // a code the service never issued: the error dialog
        client.shouldOverrideUrlLoading(web, "http://${server.host}/auth/callback?code=forged")
        // The error dialog is shown under this tag in the nav host's child fragment manager.
        until { navHost(a).childFragmentManager.findFragmentByTag("DIALOG_TAG") != null }
        val dialog = (navHost(a).childFragmentManager.findFragmentByTag("DIALOG_TAG") as DialogFragment).dialog as AlertDialog
        assertEquals("Sign-in failed: invalid_grant", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // the page's form, as the WebView posts it: the service redirects to the callback with a code
        val form = FormBody.Builder().add("email", "bob@example.com").add("password", "bob-pass").build()
        // Redirects are not followed, so the Location header, the callback URL with a code, can be
        // handed to the WebView client.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(shadowOf(web).lastLoadedUrl).post(form).build()).execute().use { it.header("Location")!! }
        // true means the client handles the callback itself instead of letting the WebView load
        // it.
        assertTrue(client.shouldOverrideUrlLoading(web, redirect))
        until { destination(a) == R.id.mainContentFragment }
        assertEquals("bob@example.com", accounts.getCurrentAccount()!!.name)
    }

    @Test
    fun signUpPageRegistersAndGoesBack() {
        val a = launch()
        a.view<View>(R.id.startBtn).performClick()
        a.view<View>(R.id.buttonRegister).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.signUpFragment, destination(a))
        val web = a.view<WebView>(R.id.webView)
        assertEquals("http://${server.host}/signup", shadowOf(web).lastLoadedUrl)
        val form = FormBody.Builder().add("name", "Carol").add("email", "carol@example.com").add("password", "carol-pass").build()
        // The completion page's address, which the form's response redirects to.
        val done = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(shadowOf(web).lastLoadedUrl).post(form).build()).execute().use { it.header("Location")!! }
        // Only onPageFinished is called, as the WebView would report it. SignUpViewModel matches
        // its path and marks the registration done.
        shadowOf(web).webViewClient.onPageFinished(web, done)
        ShadowLooper.idleMainLooper()
        assertEquals("Your account has been created", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.loginFragment, destination(a))
        // The server now knows the new user as a password user.
        assertEquals("password", MeetingService(server.host).checkEmail("carol@example.com").getString("method"))
    }

    @Test
    fun systemAddAccountSignsInThroughTheAuthenticator() {
        // The account manager permission is granted before the authenticator is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER")
        var result: Bundle? = null
        var error: String? = null
        // Records what the authenticator reports: the result bundle, or the error message.
        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle) { result = value }
            override fun onRequestContinued() {}
            override fun onError(code: Int, message: String) { error = message }
        }
        // the account type the system reads from the authenticator's description
        fun accountType(): String = RuntimeEnvironment.getApplication().resources.getXml(R.xml.authenticator).let {
            // Skips to the first start tag, the root element that holds the attribute.
            while (it.next() != START_TAG) Unit
            it.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType")
        }
        // the system's part: bind the authenticator, ask it to add an account, start the activity it hands out
        fun addAccount(): ActivityController<AccountManagerLoginActivity> {
            val binder = Robolectric.setupService(AccountAuthenticatorService::class.java).onBind(Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT))
            IAccountAuthenticator.Stub.asInterface(binder).addAccount(response, accountType(), null, null, Bundle())
            val intent = result!!.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
            // Cleared so that any result checked later comes only from the flow started here.
            result = null
            return Robolectric.buildActivity(AccountManagerLoginActivity::class.java, intent).setup()
        }
        val flow = addAccount()
        val left = flow.get()
        // the sign-up link opens the sign-up page in this flow too
        left.view<View>(R.id.buttonRegister).performClick()
        assertEquals(R.id.signUpFragment, destination(left))
        left.onBackPressed()
        // Back from the login leaves the flow, and the caller hears that it was canceled
        left.onBackPressed()
        assertTrue(left.isFinishing)
        // The lifecycle runs on to destroy before the error, "canceled", is read.
        flow.pause().stop().destroy()
        assertEquals("canceled", error)
        val a = addAccount().get()
        signIn(a, "alice@example.com", "alice-pass")
        until { a.isFinishing }
        assertEquals("alice@example.com", result!!.getString(AccountManager.KEY_ACCOUNT_NAME))
        // The auth token handed back is the access token the repository holds.
        assertEquals(accounts.getToken()!!.accessToken, result!!.getString(AccountManager.KEY_AUTHTOKEN))
        // one account only: a second request is refused
        val second = addAccount().get()
        // The third request finishes at once, because an account already exists.
        assertTrue(second.isFinishing)
        assertEquals("You are already signed in; only one account can be added", error)
        assertEquals(error, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signedInUserSkipsStart() {
        launch().apply { view<View>(R.id.startBtn).performClick(); signIn(this, "alice@example.com", "alice-pass") }
        until { accounts.getCurrentAccount() != null }
        // A fresh launch with a stored account goes straight to the main content.
        assertEquals(R.id.mainContentFragment, destination(launch()))
    }
}
