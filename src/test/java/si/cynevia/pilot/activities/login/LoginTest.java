/*
 * Runs the whole sign-in in Robolectric, with the test standing in for the browser. Login starts
 * AppAuth's authorization activity, and the test follows that activity's browser intent with a
 * real HTTP request to the local backend. The redirect that comes back is passed through AppAuth's
 * redirect receiver and management activity, and reaches Login as an activity result. A fake
 * browser is installed first because AppAuth signs in through one. The test then checks which
 * activity Login opens next and what it stored in shared preferences.
 */
package si.cynevia.pilot.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.LocalBackend;
import si.cynevia.pilot.Backend;
import si.cynevia.pilot.R;
import si.cynevia.pilot.activities.initialSurvey.SurveyActivity;
import si.cynevia.pilot.api.models.UserResponse;

/** Sign-in through Login and AppAuth against the local backend; the test plays the browser. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalBackend backend;

    @Before
    public void startBackendAndInstallABrowser() throws Exception {
        backend = LocalBackend.start();

        // AppAuth signs in through a browser: one that handles http and https links.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        // The installed package is given one signature; the byte inside it carries nothing the
        // test reads.
        browser.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(context.getPackageManager()).installPackage(browser);
        ComponentName browserActivity = new ComponentName(browser.packageName, "com.example.browser.Browser");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browserActivity);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("http");
        links.addDataScheme("https");
        // With this filter the package resolves ACTION_VIEW intents in the BROWSABLE category for
        // http and https, which is how AppAuth's browser intent finds a handler.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browserActivity, links);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signInStoresCredentialsAndProfileAndOpensTheSurveyForANewUser() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Backend.tap(login.findViewById(R.id.btnSignIn));
        // Tapping sign-in starts AppAuth's activity; this intent is kept because the result is
        // later delivered to Login against it.
        Intent authorization = shadowOf(login).getNextStartedActivity();

        // AppAuth's activity opens the authorization request in the browser.
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, authorization).setup();
        Intent browser = shadowOf(management.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri request = browser.getData();
        // Clearing the query leaves only the endpoint, so the check holds whatever parameters
        // AppAuth added to the request.
        assertEquals(backend.url() + "o/authorize/", request.buildUpon().clearQuery().build().toString());
        // The management activity goes to the background as it would behind a browser; the restart
        // further down depends on it being stopped.
        management.pause().stop();

        // The browser's part: the server answers the request with a redirect to the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.toString()).openConnection();
        // The 302 and its Location header, the app's redirect carrying the code, are needed as
        // they are, so redirects are not followed.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));

        // The redirect comes back through AppAuth's receiver to its management activity, which
        // hands the response to Login.
        Activity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, redirect)).create().get();
        // The receiver starts the management activity again with the redirect. newIntent followed
        // by restart, start and resume hands the redirect over on return, after which the activity
        // finishes with a result.
        management.newIntent(shadowOf(receiver).getNextStartedActivity()).restart().start().resume();
        assertTrue(management.get().isFinishing());
        // The management activity's result code and data are passed to Login by hand, matched to
        // the authorization intent it was started with.
        shadowOf(login).receiveResult(authorization,
                shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());

        // Login's code exchange answers on another thread; nextStarted pumps the looper for up to
        // a minute until Login starts the next activity.
        Intent next = Backend.nextStarted(login);
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences preferences = context.getSharedPreferences("shared pref", Context.MODE_PRIVATE);
        AuthState credentials = AuthState.jsonDeserialize(preferences.getString("stored_credentials", null));
        assertNotNull(credentials.getAccessToken());
        UserResponse user = new Gson().fromJson(preferences.getString("user_data", null), UserResponse.class);
        // This flow supplies no address of its own, so the stored profile is compared with the
        // backend's default user.
        assertEquals(LocalBackend.DEFAULT_EMAIL, user.getEmail());
        assertNotNull(user.getId());
    }
}
