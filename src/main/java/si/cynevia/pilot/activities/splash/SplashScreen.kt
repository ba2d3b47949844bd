package si.cynevia.pilot.activities.splash

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent

import net.openid.appauth.AuthState

import si.cynevia.pilot.R
import si.cynevia.pilot.activities.initialSurvey.SurveyActivity
import si.cynevia.pilot.activities.login.Login
import si.cynevia.pilot.activities.navigation.NavigationActivity
import si.cynevia.pilot.api.PilotClient
import si.cynevia.pilot.api.models.SurveyStatusResponse

class SplashScreen : AppCompatActivity() {

    private var customTabOpened: Boolean = false
    private var needsToOpenUrl: Boolean = false
    private val redirectHandler = Handler()
    private val redirect = Runnable { checkAppRedirection() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_splash)

        // A notification can start this screen with a redirect URL; in that case the timed
        // redirect is skipped and the URL opens in onResume. A recreated screen keeps whether
        // the tab was opened and does not open the URL again.
        customTabOpened = savedInstanceState?.getBoolean("custom-tab-opened") == true
        needsToOpenUrl = savedInstanceState == null && intent != null && intent.extras != null && intent.extras!!.containsKey("notif-redirect-url")

        if (!needsToOpenUrl && !customTabOpened) {
            // Without a redirect URL, the splash stays for 5000 ms (5 s) before routing; the
            // callback is removed when this instance is destroyed.
            redirectHandler.postDelayed(redirect, 5000)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("custom-tab-opened", customTabOpened)
    }

    override fun onDestroy() {
        redirectHandler.removeCallbacks(redirect)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        if (needsToOpenUrl) {
            // Cleared first so that returning from the custom tab does not reopen the URL.
            needsToOpenUrl = false

            val extras = intent.extras!!
            val url = extras.getString("notif-redirect-url")

            val customTabsIntent = CustomTabsIntent.Builder().build()
            // Marks the tab as opened so the next onResume, after the user returns, moves on to
            // routing.
            customTabOpened = true
            customTabsIntent.launchUrl(this, Uri.parse(url))
        } else if (customTabOpened) {
            checkAppRedirection()
        }

    }

    private fun checkAppRedirection() {
        val token = getToken()

        if (token == null) {
            showLogin()
        } else {
            checkSurveyStatus()
        }
    }

    private fun showLogin() {
        val loginIntent = Intent(this, Login::class.java)
        startActivity(loginIntent)

        finish()
    }

    private fun showHome() {
        startActivity(Intent(this, NavigationActivity::class.java))

        finish()
    }

    private fun showInitialSurvey() {
        startActivity(Intent(this, SurveyActivity::class.java))

        finish()
    }

    /**
     * Returns a ready-to-send Authorization value, e.g. "Bearer abc", or null when no stored state
     * exists, or the client secret or the access token has expired or the token is missing.
     */
    private fun getToken(): String? {
        val authState = getSharedPreferences("shared pref", Context.MODE_PRIVATE).getString("stored_credentials", null)
        if (authState != null) {
            val state = AuthState.jsonDeserialize(authState)
            if (!state.hasClientSecretExpired() && !state.needsTokenRefresh) {
                return "Bearer ${state.accessToken}"
            }
        }

        return null
    }


    private fun checkSurveyStatus() {
        // The token is read again here, and the method returns without navigating if it is null.
        val token = getToken() ?: return

        val call = PilotClient.INSTANCE.getSurveyStatus(token)
        call.enqueue(object : retrofit2.Callback<SurveyStatusResponse> {
            // Network failure, an unsuccessful response or an empty body all fall back to home, so
            // only a response whose completed field is false or null opens the survey.
            override fun onFailure(call: retrofit2.Call<SurveyStatusResponse>, t: Throwable) {
                showHome()
            }

            override fun onResponse(
                call: retrofit2.Call<SurveyStatusResponse>,
                response: retrofit2.Response<SurveyStatusResponse>
            ) {
                if (response.isSuccessful) {
                    val surveyStatusResponse = response.body()
                    if (surveyStatusResponse != null) {
                        if (surveyStatusResponse.completed == true) {
                            showHome()

                        } else {
                            showInitialSurvey()
                        }
                    } else {
                        showHome()
                    }
                } else {
                    showHome()
                }
            }
        })
    }

}
