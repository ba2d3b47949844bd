/*
 * Sells two subscription products through the Play Billing client and keeps a short-lived cached
 * flag in shared preferences saying whether a subscription is active. onCreate builds the client
 * and connects. Once setup succeeds, fetchSkuInfo loads product details into the shared companion
 * fields and passes the owned purchases to handlePurchases, which verifies, acknowledges and
 * records them. Subclasses react through the three abstract hooks, and results go out on the
 * global bus as RefreshPurchasesResponseEvent. While the activity is resumed, a
 * RefreshPurchasesEvent reruns the query, and subscribe starts the purchase flow whose result
 * returns in onPurchasesUpdated.
 */
package si.cynevia.pilot.billing

import android.os.Bundle
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Calendar
import javax.inject.Inject
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.bus.global.GlobalBus
import si.cynevia.pilot.bus.global.events.GlobalCommunicationEvent
import si.cynevia.pilot.bus.global.events.GlobalMessageEvent
import si.cynevia.pilot.bus.global.events.RefreshPurchasesEvent
import si.cynevia.pilot.bus.global.events.RefreshPurchasesResponseEvent

/**
 * Registers itself as the billing client's listener, so every purchase-flow result arrives in
 * onPurchasesUpdated.
 */
abstract class BillingActivity : AppCompatActivity(), PurchasesUpdatedListener {

    companion object {

        /**
         * Preference keys that hold an expiry time in epoch milliseconds; saveSubscribeValueToPref
         * writes them and getSubscribeValueFromPref reads them.
         */
        const val SUBSCRIBE_KEY_MONTHLY = "premium-subscription-monthly"
        const val SUBSCRIBE_KEY_YEARLY = "premium-subscription-yearly"

        // Add subscription sku to this list. Should match with what is added on play console
        const val ITEM_SKU_SUBSCRIBE_MONTHLY = "monthly_subscription"
        const val ITEM_SKU_SUBSCRIBE_YEARLY = "yearly_subscription"

        /**
         * The preferences file that both getPreferenceObject and getPreferenceEditObject open in
         * private mode (0).
         */
        const val PREF_FILE = "shared pref"

        /**
         * These sit in the companion object, so every instance of every subclass shares them. They
         * stay null until a fetchSkuInfo callback assigns them, and find leaves one null when its
         * product ID is missing from the result.
         */
        var monthlySku: SkuDetails? = null
        var yearlySku: SkuDetails? = null

        /**
         * Chooses both the preference key and the product ID; handlePurchases maps any purchase
         * whose first product ID is not the monthly one to YEARLY.
         */
        enum class SubscriptionType {
          MONTHLY,
          YEARLY
        }
    }

    /**
     * Supplied by the mainComponent inject call in onCreate, which runs before
     * connectBillingClient first uses it.
     */
    @Inject
    open lateinit var globalBus: GlobalBus

    private var cachedSubCheck: Boolean? = null
    private lateinit var billingClient: BillingClient
    /**
     * Created anew in each onResume and disposed in onPause, so bus events are handled only while
     * the activity is resumed.
     */
    open var compositeDisposable: CompositeDisposable? = null

    /**
     * Called when the cached check finds an unexpired value, and when a purchase is first recorded
     * in preferences.
     */
    abstract fun handleSubscriptionActive()
    /**
     * Receives null from connectBillingClient when no unexpired cached value exists, or the
     * purchase when Play reports it in an unspecified state.
     */
    abstract fun handleSubscriptionInactive(purchase: Purchase?)
    abstract fun handlePurchasePending(purchase: Purchase)

    /**
     * The client must be built before connectBillingClient starts a connection on it.
     * enablePendingPurchases lets Play return purchases in the PENDING state that handlePurchases
     * routes to handlePurchasePending.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as PilotApplication).mainComponent.inject(this)

        // Initialising Billing Client and adding listener
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build()

        connectBillingClient()
    }

    override fun onResume() {
        super.onResume()

        // A fresh CompositeDisposable is needed on each resume, because one that was disposed in
        // onPause disposes anything later added to it.
        compositeDisposable = CompositeDisposable().apply {
            // Global events
            add(globalBus.listen(GlobalCommunicationEvent::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object: DisposableObserver<GlobalCommunicationEvent>() {
                        override fun onNext(event: GlobalCommunicationEvent) {
                            handleGlobalEvent(event)
                        }

                        override fun onComplete() {}
                        // Any error ends this subscription, so no further bus events are handled
                        // until the next onResume.
                        override fun onError(e: Throwable) {}
                    })
            )
        }
    }

    override fun onPause() {
        super.onPause()
        compositeDisposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends whichever client the field holds at this point, which may be the one subscribe
        // built to replace the original.
        billingClient.endConnection()
    }

    /**
     * When the client is not ready, reconnecting leads to fetchSkuInfo through the setup callback
     * once setup returns OK.
     */
    fun refreshSkuInfo() {
        // If client is ready
        if (billingClient.isReady) {
            fetchSkuInfo()
        } else {
            // If the service has been disconnected for some reason
            connectBillingClient()
        }
    }

    /**
     * Open so that subclasses can handle more event types; the base class reacts only to
     * RefreshPurchasesEvent.
     */
    open fun handleGlobalEvent(event: GlobalCommunicationEvent) {
        when (event) {
            is RefreshPurchasesEvent -> refreshSkuInfo()
        }
    }

    /**
     * startConnection returns at once and its listener runs later. The preference branch below
     * therefore runs before setup finishes, giving the subclass a state based on the last stored
     * expiry. Setup results other than OK, and disconnects, trigger nothing.
     */
    private fun connectBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    fetchSkuInfo()
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })
        if (getSubscribeValueFromPref()) {
            handleSubscriptionActive()
        } else {
            handleSubscriptionInactive(null)
        }
    }

    /**
     * The owned-purchase list is read before the detail query starts and is captured for use
     * inside the asynchronous callback.
     */
    private fun fetchSkuInfo() {
        // Querying active purchases
        val queryPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        val purchases = queryPurchaseResult.purchasesList

        val fetchSkuDetailsParams = SkuDetailsParams.newBuilder()
        val skuList = arrayListOf(ITEM_SKU_SUBSCRIBE_MONTHLY, ITEM_SKU_SUBSCRIBE_YEARLY)
        fetchSkuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        // The response code is ignored and only a null list is treated as failure; an empty list
        // leaves both details null.
        billingClient.querySkuDetailsAsync(fetchSkuDetailsParams.build()) { _, skuDetailsList ->
            skuDetailsList?.let {
                // To get the formatted price for specific SKU
                monthlySku = skuDetailsList.find { it.sku == ITEM_SKU_SUBSCRIBE_MONTHLY }
                yearlySku = skuDetailsList.find { it.sku == ITEM_SKU_SUBSCRIBE_YEARLY }

                // With no owned subscription, both keys are removed so the cached check returns
                // false, and a not-subscribed event is published with the prices.
                if (purchases != null && purchases.size > 0) {
                    handlePurchases(purchases)
                } else {
                    // cancelled/expired, update UI
                    saveSubscribeValueToPref(SubscriptionType.MONTHLY, false)
                    saveSubscribeValueToPref(SubscriptionType.YEARLY, false)
                    globalBus.publish(
                        RefreshPurchasesResponseEvent(
                            false,
                            monthlySku!!.price,
                            yearlySku!!.price
                        )
                    )
                }
            } ?: run {
                // When no detail list comes back, the not-subscribed event carries no prices.
                globalBus.publish(RefreshPurchasesResponseEvent(false, null, null))
            }
        }
    }

    private fun getPreferenceObject(): SharedPreferences {
        return applicationContext.getSharedPreferences(PREF_FILE, 0)
    }

    /**
     * Each call opens a separate editor, so each put or remove is committed as its own synchronous
     * write.
     */
    private fun getPreferenceEditObject(): SharedPreferences.Editor {
        val pref = applicationContext.getSharedPreferences(PREF_FILE, 0)
        return pref.edit()
    }

    /**
     * The monthly key is checked first, and while it exists the yearly key is not consulted; the
     * 1L default is never reached because contains is tested first. Example: a value saved at
     * 10:00 reads true at 09:00 the next day and false at 11:00.
     */
    fun getSubscribeValueFromPref() : Boolean {
        if (getPreferenceObject().contains(SUBSCRIBE_KEY_MONTHLY)) {
            return System.currentTimeMillis() < getPreferenceObject().getLong(SUBSCRIBE_KEY_MONTHLY, 1L)
        } else if (getPreferenceObject().contains(SUBSCRIBE_KEY_YEARLY)) {
            return System.currentTimeMillis() < getPreferenceObject().getLong(SUBSCRIBE_KEY_YEARLY, 1L)
        } else {
            return false
        }
    }

    /**
     * A true value stores the current time plus 24 hours under the key for the given type. A false
     * value removes both keys, whatever type is passed.
     */
    fun saveSubscribeValueToPref(subscriptionType: SubscriptionType, value: Boolean) {
        if (value) {
            val c = Calendar.getInstance()
            // We can add extra hours based on Timezone.
            if (subscriptionType == SubscriptionType.MONTHLY) {
                c.add(Calendar.HOUR, 24)
                getPreferenceEditObject().putLong(SUBSCRIBE_KEY_MONTHLY, c.timeInMillis).commit()
            } else {
                c.add(Calendar.HOUR, 24)
                getPreferenceEditObject().putLong(SUBSCRIBE_KEY_YEARLY, c.timeInMillis).commit()
            }
        } else {
            getPreferenceEditObject().remove(SUBSCRIBE_KEY_MONTHLY).commit()
            getPreferenceEditObject().remove(SUBSCRIBE_KEY_YEARLY).commit()
        }
    }

    /**
     * When the client is not ready, a new client replaces the field and starts connecting; the
     * purchase starts only after its setup returns OK.
     */
    fun subscribe(subscriptionType: SubscriptionType) {
        // If client is ready
        if (billingClient.isReady) {
            initiatePurchase(subscriptionType)
        } else {
            // If the service has been disconnected for some reason

            billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this)
                .build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(subscriptionType)
                    }
                }

                override fun onBillingServiceDisconnected() {

                }
            })
        }
    }

    /**
     * Queries details for the single chosen product and launches the flow with the first detail
     * returned. The outcome arrives later in onPurchasesUpdated. If the device does not support
     * subscriptions, a message event is published instead.
     */
    private fun initiatePurchase(subscriptionType : SubscriptionType) {
        val skuList = ArrayList<String>()
        skuList.add(if (subscriptionType == SubscriptionType.MONTHLY) ITEM_SKU_SUBSCRIBE_MONTHLY else ITEM_SKU_SUBSCRIBE_YEARLY)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        val responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {

            // This callback's responseCode parameter shadows the feature-support result declared
            // above.
            billingClient.querySkuDetailsAsync(params.build()) { responseCode,
                                                                                skuDetailsList ->
                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null && skuDetailsList.size > 0) {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList[0]).build()
                    billingClient.launchBillingFlow(this, flowParams)
                }
            }
        } else {
            globalBus.publish(GlobalMessageEvent("Sorry Subscription not Supported. Please Update Play Store"))
        }
    }

    /**
     * Only OK with a non-null list, or ITEM_ALREADY_OWNED, lead to processing; cancellations and
     * other codes take no action.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned product is handled by re-reading the owned subscriptions and
            // running them through handlePurchases, so the cache and listeners catch up.
            val queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            val alreadyPurchases = queryAlreadyPurchasesResult.purchasesList

            alreadyPurchases?.let {
                handlePurchases(it)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

        } else {

        }
    }

    /**
     * Only purchases that carry either product ID are processed; each is then routed by its state
     * to grant, pending or inactive handling.
     */
    fun handlePurchases(purchases: List<Purchase>)  {
        for(purchase in purchases) {
            // Example: a purchase whose first product ID is "yearly_subscription", or any unknown
            // ID, becomes YEARLY.
            val subscriptionType =
                if (purchase.skus.first() == ITEM_SKU_SUBSCRIBE_MONTHLY) SubscriptionType.MONTHLY else SubscriptionType.YEARLY
            //if item is purchased
            if (containsSubscriptionPurchase(purchase) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // A failed signature check publishes an error and returns, so the remaining
                // purchases in the list are not processed.
                if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                    // Invalid purchase
                    // show error to user
                    globalBus.publish(
                        RefreshPurchasesResponseEvent(
                            false,
                            monthlySku?.price,
                            yearlySku?.price,
                            "Error : invalid Purchase"
                        )
                    )
                    return
                }
                // else purchase is valid
                //if item is purchased and not acknowledged
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams
                    ) { billingResult: BillingResult ->
                        //if purchase is acknowledged
                        // Grant entitlement to the user
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // The preference is written only when no unexpired value exists, so an
                            // existing expiry is kept rather than extended.
                            if (!getSubscribeValueFromPref()) {
                                saveSubscribeValueToPref(subscriptionType, true)
                                handleSubscriptionActive()
                            }
                            globalBus.publish(
                                RefreshPurchasesResponseEvent(
                                    true,
                                    monthlySku!!.price,
                                    yearlySku!!.price,
                                )
                            )
                        }
                    }
                } else {
                    // Grant entitlement to the user on item purchase
                    globalBus.publish(
                        RefreshPurchasesResponseEvent(
                            true,
                            monthlySku!!.price,
                            yearlySku!!.price
                        )
                    )
                    // For an already acknowledged purchase, the event is published before the
                    // preference is written and the subscriber hook is called.
                    if (!getSubscribeValueFromPref()) {
                        saveSubscribeValueToPref(subscriptionType, true)
                        handleSubscriptionActive()
                    }
                }
            } else if (containsSubscriptionPurchase(purchase) && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                handlePurchasePending(purchase)
                globalBus.publish(
                    RefreshPurchasesResponseEvent(
                        false,
                        monthlySku!!.price,
                        yearlySku!!.price,
                        "Purchase is Pending. Please complete Transaction"
                    )
                )
            } else if (containsSubscriptionPurchase(purchase) && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                saveSubscribeValueToPref(subscriptionType, false)
                handleSubscriptionInactive(purchase)
                globalBus.publish(
                    RefreshPurchasesResponseEvent(
                        false,
                        monthlySku!!.price,
                        yearlySku!!.price,
                        "Purchase is in an unspecified state."
                    )
                )
            }
        }
    }

    /**
     * True when either subscription product ID appears anywhere in the purchase's product list.
     */
    fun containsSubscriptionPurchase(purchase: Purchase) : Boolean = purchase.skus.contains(ITEM_SKU_SUBSCRIBE_MONTHLY) || purchase.skus.contains(
        ITEM_SKU_SUBSCRIBE_YEARLY)
    /**
     * Passes the key, the signed JSON and the signature to Security.verifyPurchase; an IOException
     * counts as an invalid signature.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            val base64Key =
                "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER"
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            false
        }

    }

}
