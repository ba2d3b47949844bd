/*
 * Checks how FCMService turns incoming pushes into notifications. It calls onMessageReceived
 * directly on a Robolectric-built service and reads what the shadow NotificationManager received.
 * message builds a RemoteMessage from a Bundle with a title, a body, an optional image URL and the
 * redirect link. link reads that link back out of a notification's tap intent. Native graphics
 * mode lets real bitmaps be encoded and decoded, and Backend.idleUntil waits for notifications
 * that are posted only after an image load.
 */
package si.cynevia.pilot.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import si.cynevia.pilot.Backend;
import si.cynevia.pilot.activities.splash.SplashScreen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FCMServiceTest {

    /**
     * The link reused across pushes, so each tap intent can be compared with it.
     */
    private static final String URL = "https://example.com/news";

    /**
     * A push posts a notification on the MAIN channel; tapping it starts SplashScreen with the
     * redirect URL. With an image, the notification waits for it and shows it.
     */
    @Test
    public void messagePostsNotificationWhoseTapCarriesTheUrl() throws Exception {
        // Built through Robolectric so the service has a context and its onCreate has run before
        // messages arrive.
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // With no image, the notification is posted at once; the next line reads it without
        // waiting.
        service.onMessageReceived(message(null, URL));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(FCMService.CHANNEL_ID, notification.getChannelId());
        assertEquals("New survey", notification.extras.getString(Notification.EXTRA_TITLE));
        // The content intent is a PendingIntent, and its shadow exposes the Intent it wraps.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals(URL, tap.getStringExtra(FCMService.NOTIFICATION_REDIRECT_URL));

        // A 64 × 32 PNG written into the app's cache directory gives the push a local image to
        // load.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "push.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        service.onMessageReceived(message("file://" + image.getAbsolutePath(), URL));
        // Waits for the second notification, which appears only after the image has been read.
        Backend.idleUntil(() -> shadowOf(manager).size() == 2);
        assertEquals(2, shadowOf(manager).size());
        // getNotification looks notifications up by id; these tests read ids 1, 2 and 3 for the
        // first, second and third push.
        Notification withImage = shadowOf(manager).getNotification(2);
        // EXTRA_PICTURE is filled by the big-picture style, so its presence shows the image was
        // attached.
        assertNotNull(withImage.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    /**
     * Each notification's tap carries its own push's link, and a push whose image fails to load
     * is shown without it.
     */
    @Test
    public void eachPushIsShownWithItsOwnLink() throws Exception {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // Two pushes without images, each with its own link. The second post must not overwrite
        // the first notification's intent.
        service.onMessageReceived(message(null, URL));
        service.onMessageReceived(message(null, "https://example.com/offer"));
        assertEquals(URL, link(shadowOf(manager).getNotification(1)));
        assertEquals("https://example.com/offer", link(shadowOf(manager).getNotification(2)));

        // A file path that does not exist makes the image load fail.
        service.onMessageReceived(message("file:///missing/push.png", URL));
        // The third notification appears only after the load attempt, so the test waits for it.
        Backend.idleUntil(() -> shadowOf(manager).size() == 3);
        assertEquals(URL, link(shadowOf(manager).getNotification(3)));
    }

    private static String link(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(FCMService.NOTIFICATION_REDIRECT_URL);
    }

    private static RemoteMessage message(String imageUrl, String link) {
        // The entries use the gcm.n.* keys that RemoteMessage reads as a notification payload:
        // title, body and, when given, image.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New survey");
        bundle.putString("gcm.n.body", "Read what is new");
        if (imageUrl != null) {
            bundle.putString("gcm.n.image", imageUrl);
        }
        // The redirect link travels as a data entry under the service's own key.
        bundle.putString(FCMService.NOTIFICATION_REDIRECT_URL, link);
        return new RemoteMessage(bundle);
    }
}
