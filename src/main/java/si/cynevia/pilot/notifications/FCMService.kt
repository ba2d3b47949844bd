/*
 * Turns incoming Firebase push messages into system notifications that open the splash screen.
 * onCreate registers the channel first. Each message with a notification part then goes through
 * showNotification, which builds the tap intent and either posts at once or hands off to Glide to
 * fetch the image. A redirect link from the data payload rides along as an intent extra, and a
 * counter in the service supplies notification ids.
 */
package si.cynevia.pilot.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.splash.SplashScreen

class FCMService : FirebaseMessagingService() {

    /**
     * Incremented just before each post, so the first notification gets id 1 and each later one a
     * new id; the count lives in this service instance and starts again from 0 in a new one.
     */
    private var notificationId = 0

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    /**
     * Data-only messages have no notification part and show nothing; the redirect link is read
     * from the data map and may be null.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.notification?.let {
            showNotification(it.title, it.body, it.imageUrl, remoteMessage.data[NOTIFICATION_REDIRECT_URL])
        }
    }

    private fun showNotification(title: String?, body: String?, image: Uri?, redirectionLink: String?) {

        // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK clears the target
        // task so the splash screen starts fresh.
        val intent = Intent(this, SplashScreen::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        // With no link, no extra or action is set, and the null link's hashCode gives request code
        // 0 below.
        if (redirectionLink != null) {
            intent.putExtra(NOTIFICATION_REDIRECT_URL, redirectionLink)
            // PendingIntent matching ignores extras, so the fixed action also sets linked intents
            // apart from ones without a link.
            intent.action = "si.cynevia.pilot"
        }
        // The request code follows the redirect link, so a push with another link gets its own
        // PendingIntent; one that still matches an older one is updated to this push's link.
        val pendingIntent = PendingIntent.getActivity(
            this, redirectionLink.hashCode(),
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Posts to CHANNEL_ID, created in onCreate; below API 26 the channel is ignored and the
        // priority set here applies instead.
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_map_style_satellite)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        // With an image, posting waits for the bitmap to load; if the load fails, it is posted
        // without the image.
        if (image != null) {
            showNotificationWithImage(notificationBuilder, image)
        } else {
            notificationId++
            with(NotificationManagerCompat.from(this)) {
                notify(notificationId, notificationBuilder.build())
            }
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "main channel"
            val descriptionText = "default notification channel"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Glide loads asynchronously and calls back later, so the builder is captured and posted only
     * from the success or failure callback.
     */
    private fun showNotificationWithImage(notificationBuilder: NotificationCompat.Builder, image: Uri) {
        Glide.with(this)
            .asBitmap()
            .load(image)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    notificationBuilder.setLargeIcon(resource)
                    // The picture shows in the expanded view; bigLargeIcon(null) hides the large
                    // icon there so the bitmap is not shown twice.
                    notificationBuilder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(resource)
                            .bigLargeIcon(null)
                    )
                    notificationId++
                    with(NotificationManagerCompat.from(this@FCMService)) {
                        notify(notificationId, notificationBuilder.build())
                    }
                }

                // Posts without the image so the message still shows.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    notificationId++
                    with(NotificationManagerCompat.from(this@FCMService)) {
                        notify(notificationId, notificationBuilder.build())
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Only defers to the superclass; the token is not stored or sent anywhere here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    companion object {
        private const val TAG = "FCMService"
        const val CHANNEL_ID = "MAIN"
        /**
         * Serves both as the data-payload key and as the intent extra key for the link.
         */
        const val NOTIFICATION_REDIRECT_URL = "notif-redirect-url"
    }

}
