/*
 * A Robolectric test of SubscriptionChooserDialog, opened from the free flight record button with
 * no Play Store available. The computation scheduler is replaced by a TestScheduler so the
 * dialog's timed wait can be advanced by hand. The test checks the "could not fetch" message and
 * the dialog's width. It then reopens the dialog, feeds it prices through the global bus and
 * presses Continue. After both paths, nothing may be stored as a subscription. Screenshots of both
 * states are written as PNGs.
 */
package si.cynevia.pilot.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import si.cynevia.pilot.R;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.billing.BillingActivity;
import si.cynevia.pilot.bus.global.events.RefreshPurchasesResponseEvent;

/**
 * The subscription dialog opened from the free flight record button, with the real billing library
 * and no Play Store: the dialog's one-minute wait runs on a TestScheduler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class PaymentSubscriptionDialogTest {

    @After
    public void tearDown() {
        // Resetting removes the TestScheduler handler, so later tests get the real computation
        // scheduler.
        RxJavaPlugins.reset();
    }

    @Test
    public void withoutPlayStoreTheDialogShowsCouldNotFetchAndNoSubscriptionIsStored() throws Exception {
        TestScheduler clock = new TestScheduler();
        // The handler is set before the activity is built, so code that picks up the computation
        // scheduler later gets the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.setFreeFlightFragment();
        idle();

        activity.findViewById(R.id.btnToggleRecording).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SubscriptionChooserDialog");
        View view = dialog.requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.loadingContent).getVisibility());
        // The loop runs at most 200 rounds. Each round sleeps 20 ms so work on other threads can
        // land, moves the clock one minute so the timed wait can end, and drains the main looper.
        for (int i = 0; i < 200 && view.findViewById(R.id.messageState).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            clock.advanceTimeBy(1, TimeUnit.MINUTES);
            idle();
        }
        assertEquals(View.VISIBLE, view.findViewById(R.id.messageState).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.subscriptionContent).getVisibility());
        assertEquals(activity.getString(R.string.subs_dialog_could_not_fetch_data),
                ((TextView) view.findViewById(R.id.tvMessage)).getText().toString());
        // With 411dp at xhdpi, widthPixels is 822. 822 * 8 / 10 in integer arithmetic gives 657,
        // which must match the decor view's width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 8 / 10,
                dialog.requireDialog().getWindow().getDecorView().getWidth());
        draw(dialog, "target/subscription-dialog-message.png");
        assertNoSubscription(activity);

        // The offers, as Play would price them, then Continue: with no Play Store the purchase
        // never starts and still nothing is stored.
        view.findViewById(R.id.messageStateBtnCancel).performClick();
        idle();
        activity.findViewById(R.id.btnToggleRecording).performClick();
        idle();
        view = dialog.requireView();
        for (int i = 0; i < 200 && view.findViewById(R.id.subscriptionContent).getVisibility() != View.VISIBLE; i++) {
            // The event is published again every round until the offers appear, so an early
            // publish that the dialog misses is repeated.
            activity.getGlobalBus().publish(new RefreshPurchasesResponseEvent(false, "€4.99", "€39.99", null));
            Thread.sleep(20);
            idle();
        }
        // Each title is the period label followed by the published price.
        assertEquals("Monthly: €4.99", ((TextView) view.findViewById(R.id.tvMonthlySubscriptionTitle)).getText().toString());
        assertEquals("Yearly: €39.99", ((TextView) view.findViewById(R.id.tvYearlySubscriptionTitle)).getText().toString());
        draw(dialog, "target/subscription-dialog-offers.png");
        view.findViewById(R.id.btnContinue).performClick();
        Thread.sleep(100);
        idle();
        // After Continue, the dialog is no longer added, and the purchase never started.
        assertFalse(dialog.isAdded());
        assertNoSubscription(activity);
    }

    private static void assertNoSubscription(BillingActivity activity) {
        assertFalse(activity.getSubscribeValueFromPref());
        // No key in the billing preferences may start with "premium-subscription", whichever
        // period it names.
        assertTrue(activity.getSharedPreferences(BillingActivity.PREF_FILE, Context.MODE_PRIVATE).getAll().keySet()
                .stream().noneMatch(key -> key.startsWith("premium-subscription")));
    }

    private static void idle() {
        // idle() runs the tasks already queued on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the dialog's window to a PNG, as Start.draw does for an activity. */
    private static void draw(DialogFragment dialog, String path) throws Exception {
        View root = dialog.requireDialog().getWindow().getDecorView();
        // createBitmap needs a width and height above zero, so the dialog must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
