/*
 * Subscription dialog that requests purchase data over the global bus and switches among three
 * panels: loading, a message, or the monthly and yearly offers. On every resume it subscribes for
 * a RefreshPurchasesResponseEvent and then publishes RefreshPurchasesEvent, showing the loading
 * panel until a response, an error or a one-minute timeout arrives. The subscription lives in a
 * CompositeDisposable created in onResume and disposed in onPause, so responses are only handled
 * while the dialog is resumed. Continue publishes the chosen plan as SubscriptionOptionSelected
 * and closes the dialog.
 */
package si.cynevia.pilot.dialog

import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import si.cynevia.pilot.R
import si.cynevia.pilot.billing.BillingActivity
import si.cynevia.pilot.bus.global.GlobalBus
import si.cynevia.pilot.bus.global.events.GlobalCommunicationEvent
import si.cynevia.pilot.bus.global.events.RefreshPurchasesEvent
import si.cynevia.pilot.bus.global.events.RefreshPurchasesResponseEvent
import si.cynevia.pilot.bus.global.events.SubscriptionOptionSelected

class PaymentSubscriptionDialog(
    private val globalBus: GlobalBus
) : DialogFragment() {

    /**
     * Null until the first onResume; each resume replaces it with a new container, and onPause
     * disposes the current one.
     */
    private var compositeDisposable: CompositeDisposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.shape_rounded_corners)
        return inflater.inflate(R.layout.dialog_payment_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This cancel belongs to the offers panel and closes the dialog without publishing any
        // choice.
        requireView().findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        // Cancel button of the message panel, so the dialog can also be closed after an error or
        // the active-subscription notice.
        requireView().findViewById<AppCompatButton>(R.id.messageStateBtnCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatButton>(R.id.btnContinue).setOnClickListener {

            // If monthly is not checked, the plan is YEARLY.
            val type = if (requireView().findViewById<RadioButton>(R.id.radioBtnMonthly).isChecked) {
                BillingActivity.Companion.SubscriptionType.MONTHLY
            } else {
                BillingActivity.Companion.SubscriptionType.YEARLY
            }


            globalBus.publish(
                SubscriptionOptionSelected(
                    type
                )
            )

            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set here, once the dialog is shown (its window sets wrap_content when the content view is
        // set): width 80% of the screen; height is fixed to 80% inside setWidthPercent regardless
        // of the argument.
        setWidthPercent(80)

        // The listener is set up first, then the request is published; a pause followed by a
        // resume repeats both and shows the loading panel again.
        compositeDisposable = CompositeDisposable().also {
            registerGlobalBus(it)
            fetchData()
        }
    }

    override fun onPause() {
        super.onPause()
        compositeDisposable?.dispose()
    }

    /**
     * Example on a 1080 by 2400 display with 80: percent is 0.8, so the layout is 864 by 1920.
     * Sizes come from the system display metrics, not the fragment's resources.
     */
    fun DialogFragment.setWidthPercent(percentage: Int) {
        val percent = percentage.toFloat() / 100
        val dm = Resources.getSystem().displayMetrics
        val rect = dm.run { Rect(0, 0, widthPixels, heightPixels) }
        val percentWidth = rect.width() * percent
        val percentHeight = rect.height() * .80

        dialog?.window?.setLayout(percentWidth.toInt(), percentHeight.toInt())
    }

    private fun registerGlobalBus(compositeDisposable: CompositeDisposable) {
        // Only purchase responses pass the filter; other global events on the bus are dropped
        // before the cast.
        compositeDisposable.add(globalBus.listen(GlobalCommunicationEvent::class.java)
            .filter { it is RefreshPurchasesResponseEvent }
            .timeout(1, TimeUnit.MINUTES) // on timeout onError shows the could-not-fetch message
            .cast(RefreshPurchasesResponseEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<RefreshPurchasesResponseEvent>() {
                override fun onNext(event: RefreshPurchasesResponseEvent) {
                    // An error string takes priority over any prices in the same event.
                    when {
                        event.error != null -> {
                            showMessageState(event.error)
                        }
                        // Both prices must be present; with only one of them set, the else branch
                        // shows the could-not-fetch message.
                        event.priceMonthly != null && event.priceYearly != null -> {

                            if (event.subsActive) {
                                showMessageState(getString(R.string.subs_dialog_subscription_active))
                            } else {
                                showContent(event.priceMonthly, event.priceYearly)
                            }
                        }
                        else -> {
                            showMessageState(getString(R.string.subs_dialog_could_not_fetch_data))
                        }
                    }
                }

                // Errors, including the timeout, show the generic message rather than the
                // exception text.
                override fun onError(e: Throwable) {
                    showMessageState(getString(R.string.subs_dialog_could_not_fetch_data))
                }

                override fun onComplete() {

                }
            })
        )
    }

    /**
     * Shows only the loading panel before the request goes out; each of the three show methods
     * makes exactly one panel visible.
     */
    private fun fetchData() {

        requireView().findViewById<ConstraintLayout>(R.id.loadingContent).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.messageState).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.subscriptionContent).visibility =
            View.GONE

        globalBus.publish(RefreshPurchasesEvent())
    }

    /**
     * Used both for errors and for the active-subscription notice, so the parameter holds any
     * message text, not only errors.
     */
    private fun showMessageState(error: String) {

        requireView().findViewById<ConstraintLayout>(R.id.loadingContent).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.messageState).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.subscriptionContent).visibility =
            View.GONE

        requireView().findViewById<TextView>(R.id.tvMessage).text = error
    }

    /**
     * Each price string is passed as a format argument to its title and description resources.
     */
    private fun showContent(priceMonthly: String, priceYearly: String) {
        requireView().findViewById<ConstraintLayout>(R.id.loadingContent).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.messageState).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.subscriptionContent).visibility =
            View.VISIBLE

        requireView().findViewById<TextView>(R.id.tvMonthlySubscriptionTitle).text =
            getString(R.string.subs_dialog_monthly_title, priceMonthly)

        requireView().findViewById<TextView>(R.id.tvMonthlyDesc).text =
            getString(R.string.subs_dialog_monthly_desc, priceMonthly)

        requireView().findViewById<TextView>(R.id.tvYearlySubscriptionTitle).text =
            getString(R.string.subs_dialog_yearly_title, priceYearly)

        requireView().findViewById<TextView>(R.id.tvYearlyDesc).text =
            getString(R.string.subs_dialog_yearly_desc, priceYearly)

    }
}
