/*
 * Hosts the sign-up web page in a WebView and reacts to the outcome reported by SignUpViewModel.
 * On first creation the web view is configured and loads SignUpViewModel.signUpUrl. When recreated
 * with a saved bundle and a web view that has no URL, the saved page state is restored instead of
 * reloading. The view model supplies the WebViewClient and exposes registration-result and loading
 * flags, which drive a success toast with upward navigation and the progress indicator.
 */
package net.evvotec.anymeeting.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import net.intermedia.newmeeting.R
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker
import net.evvotec.anymeeting.ui.util.extensions.navigateUp
import net.evvotec.anymeeting.ui.util.extensions.showToast
import net.evvotec.anymeeting.ui.viewmodel.screens.SignUpViewModel

class SignUpFragment : BaseMeetingFragment(R.layout.fragment_signup) {

    private val viewModel: SignUpViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }
    /**
     * The view is force-unwrapped, so accessing this while no view exists throws
     * NullPointerException.
     */
    private val webView: WebView get() = view?.findViewById<WebView>(R.id.webView)!!
    private val progress: View get() = requireView().findViewById(R.id.progress)

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        // JavaScript is enabled, and cached content is used before the network.
        webView.settings.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        // Page navigation is handled by the client the view model supplies.
        webView.webViewClient = viewModel.getWebViewClient()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the web view's history in the bundle that onViewCreated later passes to
        // restoreState.
        webView?.saveState(outState)
    }

    override fun onStart() {
        super.onStart()
        ScreenTracker.trackScreen(this, "signup")
    }

    override fun onStop() {
        super.onStop()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var isInitialized = false
        if (savedInstanceState != null) {
            // A recreated web view without a page gets its saved state back
            if (webView.url.isNullOrBlank()) {
                webView.restoreState(savedInstanceState)
                configureWebView()
                isInitialized = true
            }
        }
        // Covers a first launch with no saved bundle, and a web view that already has a URL, which
        // is reconfigured and reloaded from the start.
        if (!isInitialized) {
            configureWebView()
            webView.loadUrl(SignUpViewModel.signUpUrl)
        }

        viewModel.registrationResult.observe(viewLifecycleOwner, Observer { result ->
            if (result) {
                ScreenTracker.trackEvent("sign_up", null)

                context?.showToast(R.string.toast_register_success)
                navigateUp()
            }
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            progress.visibility = if (it) View.VISIBLE else View.GONE
        })
    }
}
