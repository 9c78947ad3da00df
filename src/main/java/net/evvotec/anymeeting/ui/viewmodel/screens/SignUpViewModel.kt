/*
 * Drives the sign-up WebView. The client it hands out sets loading for each page start and finish,
 * and sets registrationResult to true when a finished page's path equals the completion path. The
 * screen observes both values, loads signUpUrl, and the WebView callbacks set the values on the
 * main thread.
 */
package net.evvotec.anymeeting.ui.viewmodel.screens

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.evvotec.anymeeting.EnvConfig
import net.evvotec.anymeeting.data.datasource.remote.MeetingService

/** The service's sign-up page in the WebView: reaching its completion page means the user is registered. */
class SignUpViewModel : ViewModel() {
    val registrationResult = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

    fun getWebViewClient() = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: android.graphics.Bitmap?) {
            loading.value = true
        }

        override fun onPageFinished(view: WebView, url: String) {
            loading.value = false
            if (Uri.parse(url).path == MeetingService.SIGN_UP_COMPLETE_PATH) registrationResult.value = true
        }
    }

    companion object {
        /**
         * A getter, so the address is rebuilt from BASE_HOST on every read.
         */
        val signUpUrl get() = "http://${EnvConfig.BASE_HOST}${MeetingService.SIGN_UP_PATH}"
    }
}
