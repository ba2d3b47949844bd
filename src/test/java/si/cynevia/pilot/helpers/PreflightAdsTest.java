/*
 * Stores two ads in shared preferences, one of them with an image, starts NavigationActivity
 * against the local backend, and waits until the stored list has been replaced by the single
 * served ad with its image. It then checks the ad's fields, the kept counter, the served image's
 * size and that the dropped ad's image is gone.
 */
package si.cynevia.pilot.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import backend.LocalBackend;
import si.cynevia.pilot.Backend;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.api.models.PreflightAd;

/**
 * NATIVE graphics mode backs Bitmaps with real native graphics, so created and stored images have
 * real widths and heights.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreflightAdsTest {

    private LocalBackend backend;
    private ActivityController<NavigationActivity> home;

    @Before
    public void startBackend() throws Exception {
        backend = LocalBackend.start();
    }

    @After
    public void stopBackend() {
        // The activity is taken down before the backend stops.
        home.pause().stop().destroy();
        backend.stop();
    }

    /**
     * When the home screen starts, the served ads replace the stored ones (an ad already stored
     * keeps its counter, the image of one no longer served is removed) and each gets its image.
     */
    @Test
    public void homeStartStoresTheServedAdsWithTheirImages() throws Exception {
        // A user record with id 42 is stored before the activity starts.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("shared pref", Context.MODE_PRIVATE);
        preferences.edit().putString("user_data", "{\"id\":42}").commit();
        AppSettings appSettings = new AppSettings(preferences);
        // The stored ad with id "0" gets an 8x8 image and counter 4. The stored ad "1" has no
        // image and counter 3.
        PreflightAd old = new PreflightAd("0", "Full 3D Textured Model", null, 4);
        old.saveImage(preferences, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        appSettings.saveAds(List.of(old, new PreflightAd("1", "Old text", null, 3)));

        home = Robolectric.buildActivity(NavigationActivity.class).setup();
        // Waits for both results: the list shrinking to one ad, and that ad's image having been
        // saved.
        Backend.idleUntil(() -> appSettings.getStoredAds().size() == 1
                && appSettings.getStoredAds().get(0).getImage(preferences) != null);

        PreflightAd ad = appSettings.getStoredAds().get(0);
        assertEquals("1", ad.getId());
        assertEquals("Survey training courses near you", ad.getTitle());
        // The title comes from the served ad, but the counter of 3 is the one stored earlier for
        // id "1".
        assertEquals(3, ad.getCounter());
        Bitmap image = ad.getImage(preferences);
        assertEquals(120, image.getWidth());
        assertEquals(60, image.getHeight());
        // Ad "0" is no longer served, so its 8x8 image must be gone from preferences.
        assertNull(old.getImage(preferences));
    }
}
