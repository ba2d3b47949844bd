package si.cynevia.pilot;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

import backend.LocalBackend;

/**
 * Test helpers around the local backend: a user signed in on it, what a screen starts once its
 * backend calls have answered, and a finger's tap.
 */
public final class Backend {

    private static final String CLIENT_ID = "pilot-android";
    private static final String REDIRECT_URI = "si.cynevia.pilot:/oauth2redirect";

    private Backend() {
    }

    /**
     * Signs the user with this email in on the backend by the authorization-code flow that Login
     * runs, and stores the AuthState where the app reads it. Returns the Authorization value.
     */
    public static String signIn(Context context, LocalBackend backend, String email) throws Exception {
        HttpURLConnection authorize = (HttpURLConnection) new URL(backend.url() + "o/authorize/?response_type=code"
                + "&client_id=" + CLIENT_ID + "&login_hint=" + URLEncoder.encode(email, UTF_8)
                + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, UTF_8)).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String code = Uri.parse(authorize.getHeaderField("Location")).getQueryParameter("code");

        HttpURLConnection token = (HttpURLConnection) new URL(backend.url() + "o/token/").openConnection();
        token.setDoOutput(true);
        try (OutputStream out = token.getOutputStream()) {
            out.write(("grant_type=authorization_code&client_id=" + CLIENT_ID + "&code=" + code
                    + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, UTF_8)).getBytes(UTF_8));
        }
        String body = new String(token.getInputStream().readAllBytes(), UTF_8);

        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                Uri.parse(backend.url() + "o/authorize/"), Uri.parse(backend.url() + "o/token/"));
        TokenRequest request = new TokenRequest.Builder(configuration, CLIENT_ID)
                .setAuthorizationCode(code)
                .setRedirectUri(Uri.parse(REDIRECT_URI))
                .build();
        AuthState state = new AuthState();
        state.update(new TokenResponse.Builder(request).fromResponseJsonString(body).build(), null);
        context.getSharedPreferences("shared pref", Context.MODE_PRIVATE).edit()
                .putString("stored_credentials", state.jsonSerializeString())
                .commit();
        return "Bearer " + state.getAccessToken();
    }

    /** Lets the stored sign-in's access token have expired an hour ago. */
    public static void expireAccessToken(Context context) throws Exception {
        SharedPreferences preferences = context.getSharedPreferences("shared pref", Context.MODE_PRIVATE);
        JSONObject state = new JSONObject(preferences.getString("stored_credentials", null));
        state.getJSONObject("mLastTokenResponse").put("expires_at", System.currentTimeMillis() - 3_600_000);
        preferences.edit().putString("stored_credentials", state.toString()).commit();
    }

    /** Lets the main looper run until the activity starts another one; returns that intent, or null. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Lets the main looper run (delays included) while backend calls answer on their own threads,
     * until the condition holds or a minute has passed.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A tap in the middle of the view, as a finger gives it (a disabled view ignores it). */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
