/*
 * Two Robolectric tests of NavigationActivity's billing handling. In the first, a purchase whose
 * signature does not verify is passed to onPurchasesUpdated; the test checks that no subscription
 * key is stored and that one RefreshPurchasesResponseEvent carries the error. In the second,
 * getSubscribeValueFromPref is checked against yearly and monthly expiry times stored in the
 * billing preferences file.
 */
package si.cynevia.pilot.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.bus.global.events.RefreshPurchasesResponseEvent;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyStoresNoSubscription() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The observer subscribes before the purchase update, so the event that the update
        // publishes is captured.
        TestObserver<RefreshPurchasesResponseEvent> responses =
                activity.getGlobalBus().listen(RefreshPurchasesResponseEvent.class).test();
        // Purchased and already acknowledged: only the signature check stands before the grant.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"si.cynevia.pilot\","
                + "\"productId\":\"yearly_subscription\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"autoRenewing\":true,\"acknowledged\":true}", "c2lnbmF0dXJl");
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);

        // A response code of OK means only the purchase's own check can refuse the grant.
        activity.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchases);

        assertFalse(activity.getSubscribeValueFromPref());
        SharedPreferences prefs = activity.getSharedPreferences(BillingActivity.PREF_FILE, Context.MODE_PRIVATE);
        assertFalse(prefs.contains(BillingActivity.SUBSCRIBE_KEY_MONTHLY));
        assertFalse(prefs.contains(BillingActivity.SUBSCRIBE_KEY_YEARLY));
        // Exactly one event is expected: inactive, with the error text "Error : invalid Purchase".
        responses.assertValueCount(1);
        assertFalse(responses.values().get(0).getSubsActive());
        assertEquals("Error : invalid Purchase", responses.values().get(0).getError());
    }

    @Test
    public void subscriptionHoldsOnlyBeforeTheStoredExpiryTime() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences(BillingActivity.PREF_FILE, Context.MODE_PRIVATE);
        assertFalse(activity.getSubscribeValueFromPref());

        // An expiry one minute ahead counts as subscribed. One millisecond in the past already
        // does not.
        prefs.edit().putLong(BillingActivity.SUBSCRIBE_KEY_YEARLY, System.currentTimeMillis() + 60_000).commit();
        assertTrue(activity.getSubscribeValueFromPref());
        prefs.edit().putLong(BillingActivity.SUBSCRIBE_KEY_YEARLY, System.currentTimeMillis() - 1).commit();
        assertFalse(activity.getSubscribeValueFromPref());

        // clear() removes the yearly key, so the monthly checks depend on the monthly key alone.
        prefs.edit().clear().putLong(BillingActivity.SUBSCRIBE_KEY_MONTHLY, System.currentTimeMillis() + 60_000).commit();
        assertTrue(activity.getSubscribeValueFromPref());
        prefs.edit().putLong(BillingActivity.SUBSCRIBE_KEY_MONTHLY, System.currentTimeMillis() - 1).commit();
        assertFalse(activity.getSubscribeValueFromPref());
    }
}
