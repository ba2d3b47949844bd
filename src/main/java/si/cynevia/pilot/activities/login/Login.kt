package si.cynevia.pilot.activities.login

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import java.net.HttpURLConnection
import java.net.URL

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.connectivity.ConnectionBuilder
import net.openid.appauth.connectivity.DefaultConnectionBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import si.cynevia.pilot.R
import si.cynevia.pilot.activities.initialSurvey.SurveyActivity
import si.cynevia.pilot.activities.navigation.NavigationActivity
import si.cynevia.pilot.api.PilotClient
import si.cynevia.pilot.api.SurveyClient
import si.cynevia.pilot.api.models.SurveyStatusResponse
import si.cynevia.pilot.api.models.UserResponse

/**
 * Signs the user in with an OAuth authorization-code flow (AppAuth, PKCE) in the browser, stores
 * the AuthState under "stored_credentials" and the user's profile under "user_data", then routes
 * like the splash screen: to the survey until it is completed, otherwise home.
 */
class Login : AppCompatActivity() {

    private lateinit var authService: AuthorizationService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_login)

        authService = AuthorizationService(
            this,
            AppAuthConfiguration.Builder().setConnectionBuilder(connectionBuilder).build()
        )

        findViewById<Button>(R.id.btnSignIn).setOnClickListener { startSignIn() }
    }

    override fun onDestroy() {
        authService.dispose()
        super.onDestroy()
    }

    private fun startSignIn() {
        val authUrl = System.getProperty("pilot.auth.url", "https://web.backend.example/o/")
        val configuration = AuthorizationServiceConfiguration(
            Uri.parse(authUrl + "authorize/"),
            Uri.parse(authUrl + "token/")
        )
        val request = AuthorizationRequest.Builder(
            configuration,
            CLIENT_ID,
            ResponseTypeValues.CODE,
            Uri.parse(REDIRECT_URI)
        ).build()

        try {
            startActivityForResult(authService.getAuthorizationRequestIntent(request), REQUEST_AUTHORIZATION)
            showMessage(null)
        } catch (e: ActivityNotFoundException) {
            showMessage("No browser found to sign in with.")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_AUTHORIZATION) {
            return
        }
        val response = data?.let { AuthorizationResponse.fromIntent(it) }
        val exception = data?.let { AuthorizationException.fromIntent(it) }
        if (response == null) {
            showMessage("Sign in was cancelled or failed." + (exception?.errorDescription?.let { " $it" } ?: ""))
            return
        }

        val authState = AuthState(response, exception)
        setLoading(true)
        authService.performTokenRequest(response.createTokenExchangeRequest()) { tokenResponse, tokenException ->
            authState.update(tokenResponse, tokenException)
            if (tokenResponse?.accessToken == null) {
                setLoading(false)
                showMessage("Sign in failed." + (tokenException?.errorDescription?.let { " $it" } ?: ""))
            } else {
                getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
                    .putString(KEY_STORED_CREDENTIALS, authState.jsonSerializeString())
                    .apply()
                loadUserData("Bearer ${authState.accessToken}")
            }
        }
    }

    /**
     * The profile is stored as JSON; its id keys the user's settings and projects. Routing goes on
     * when it cannot be loaded.
     */
    private fun loadUserData(token: String) {
        SurveyClient.instance.getUserData(token).enqueue(object : Callback<UserResponse> {
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                val userResponse = response.body()
                if (response.isSuccessful && userResponse != null) {
                    getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
                        .putString(KEY_USER_DATA, Gson().toJson(userResponse))
                        .apply()
                }
                checkSurveyStatus(token)
            }

            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                checkSurveyStatus(token)
            }
        })
    }

    /**
     * As in SplashScreen: only a status whose completed field is false or null opens the survey;
     * any failure goes home.
     */
    private fun checkSurveyStatus(token: String) {
        PilotClient.INSTANCE.getSurveyStatus(token).enqueue(object : Callback<SurveyStatusResponse> {
            override fun onResponse(call: Call<SurveyStatusResponse>, response: Response<SurveyStatusResponse>) {
                val surveyStatusResponse = response.body()
                if (response.isSuccessful && surveyStatusResponse != null && surveyStatusResponse.completed != true) {
                    showNext(SurveyActivity::class.java)
                } else {
                    showNext(NavigationActivity::class.java)
                }
            }

            override fun onFailure(call: Call<SurveyStatusResponse>, t: Throwable) {
                showNext(NavigationActivity::class.java)
            }
        })
    }

    private fun showNext(activityClass: Class<*>) {
        startActivity(Intent(this, activityClass))
        finish()
    }

    private fun setLoading(isLoading: Boolean) {
        findViewById<ProgressBar>(R.id.loading).visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
        findViewById<Button>(R.id.btnSignIn).isEnabled = !isLoading
    }

    private fun showMessage(message: String?) {
        findViewById<TextView>(R.id.tvLoginMessage).text = message ?: ""
    }

    companion object {
        private const val CLIENT_ID = "pilot-android"
        private const val REDIRECT_URI = "si.cynevia.pilot:/oauth2redirect"
        private const val REQUEST_AUTHORIZATION = 100

        private const val PREF_FILE = "shared pref"
        private const val KEY_STORED_CREDENTIALS = "stored_credentials"
        private const val KEY_USER_DATA = "user_data"

        /**
         * AppAuth only talks https; plain http is allowed for a server on this device alone (the
         * local backend).
         */
        private val connectionBuilder = ConnectionBuilder { uri ->
            if (uri.scheme == "http" && (uri.host == "127.0.0.1" || uri.host == "localhost")) {
                URL(uri.toString()).openConnection() as HttpURLConnection
            } else {
                DefaultConnectionBuilder.INSTANCE.openConnection(uri)
            }
        }
    }
}
