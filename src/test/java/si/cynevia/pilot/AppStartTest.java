package si.cynevia.pilot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import si.cynevia.pilot.activities.login.Login;
import si.cynevia.pilot.activities.splash.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withoutStoredCredentialsTheSplashLeadsToLogin() throws Exception {
        Activity reached = Start.follow(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(Login.class, reached.getClass());
    }
}
