/*
 * Robolectric tests of which activity SplashScreen starts next, checked against a local backend
 * that is started and stopped around each test. Each test prepares one state: not signed in,
 * signed in with or without a completed survey, an expired token, a stopped server, or a new
 * server that rejects the stored token. routeFromSplash then builds the splash, takes the next
 * started intent and checks that the splash is finishing. One test opens a notification link in a
 * custom tab and routes only once the splash is resumed.
 */
package si.cynevia.pilot.activities.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;

import java.time.Duration;
import java.util.List;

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
import si.cynevia.pilot.activities.initialSurvey.SurveyActivity;
import si.cynevia.pilot.activities.login.Login;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.api.PilotClient;
import si.cynevia.pilot.api.models.SurveyData;

/** The splash screen's routing, each branch against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = LocalBackend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private String routeFromSplash() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash must have finished itself after starting the next activity. The returned
        // class name is what each test compares.
        Intent next = Backend.nextStarted(splash);
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutCredentialsLeadsToLogin() throws Exception {
        assertEquals(Login.class.getName(), routeFromSplash());
    }

    @Test
    public void completedSurveyLeadsHome() throws Exception {
        String token = Backend.signIn(context, backend, "done@example.com");
        // The survey is submitted with the signed-in user's token, and execute() runs the call
        // synchronously, so the backend already holds it when the splash asks.
        PilotClient.INSTANCE.getINSTANCE().submitInitialSurvey(token, new SurveyData(1, new SurveyData.InitialSurvey(
                "Mining", List.of("Quarry"), new SurveyData.App(true, "")))).execute();

        assertEquals(NavigationActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void uncompletedSurveyLeadsToTheSurvey() throws Exception {
        Backend.signIn(context, backend, "new@example.com");

        assertEquals(SurveyActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void expiredAccessTokenLeadsToLogin() throws Exception {
        Backend.signIn(context, backend, "new@example.com");
        // This signs in the same way as the survey test but expires the stored access token, which
        // sends the splash to Login.
        Backend.expireAccessToken(context);

        assertEquals(Login.class.getName(), routeFromSplash());
    }

    @Test
    public void unreachableServerLeadsHome() throws Exception {
        Backend.signIn(context, backend, "new@example.com");
        // A stopped backend cannot be reached. The signed-in user still goes home instead of being
        // sent to Login.
        backend.stop();

        assertEquals(NavigationActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void httpErrorLeadsHome() throws Exception {
        Backend.signIn(context, backend, "new@example.com");
        // A new server that does not know the stored token answers 401.
        backend.stop();
        // A new server does not know the stored token. An HTTP error still leads home, while an
        // expired token leads to Login.
        backend = LocalBackend.start();

        assertEquals(NavigationActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void notificationLinkOpensInACustomTabAndRoutesOnReturn() throws Exception {
        String url = "https://docs.example/news/1";
        // The link arrives in the "notif-redirect-url" extra.
        Intent intent = new Intent(context, SplashScreen.class).putExtra("notif-redirect-url", url);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, intent).setup();

        Intent tab = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse(url), tab.getData());
        // A VIEW intent for the URL that carries EXTRA_SESSION is what a custom tab launch looks
        // like.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // No timed routing while the tab is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds on the main looper start nothing, so routing is held while the tab is open.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Coming back from the tab runs pause, stop, restart, start and resume. With no sign-in,
        // the splash then routes to Login.
        controller.pause().stop().restart().start().resume();
        assertEquals(Login.class.getName(), Backend.nextStarted(controller.get()).getComponent().getClassName());
    }
}
