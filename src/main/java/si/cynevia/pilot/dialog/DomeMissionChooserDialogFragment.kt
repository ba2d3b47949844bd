/*
 * Modal dialog that asks the user whether a dome mission should be planned manually or flown in
 * free flight, and reports the answer on the mission editor bus. A radio listener swaps two
 * preview images to match the choice; Continue reads the radio state at click time, publishes the
 * sub-type and dismisses, while Cancel publishes a close-editor event. Back presses and outside
 * taps are disabled, so one of these two buttons is the way out. The window is sized in onStart to
 * a fixed share of the display.
 */
package si.cynevia.pilot.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.CloseMissionEditorEvent
import si.cynevia.pilot.bus.missionEditor.events.DomeMissionSubTypeSelectedEvent

/**
 * The bus is passed in the constructor; a system-recreated instance, built through the
 * no-argument path, takes the same app-wide bus from the main component.
 */
class DomeMissionChooserDialogFragment(
    val missionEditorBus: MissionEditorBus = PilotApplication.instance.mainComponent.missionEditorBus()
) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The dialog exists before the content view is created, so its window background can be
        // replaced with the rounded shape here.
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.shape_rounded_corners)
        return inflater.inflate(R.layout.dialog_dome_chooser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // To prevent cancelling the dialog when user taps outside or back button
        isCancelable = false
        dialog?.run {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        // Only the manual button is watched; whenever it becomes unchecked, the images switch to
        // the free-flight state.
        requireView().findViewById<RadioButton>(R.id.radioBtnManual)
            .setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                setManualSelected()
            } else {
                setFreeFlightSelected()
            }
        }


        // Cancel only publishes the close event; this listener does not call dismiss.
        requireView().findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener { missionEditorBus.publish(
            CloseMissionEditorEvent()
        ) }
        requireView().findViewById<AppCompatButton>(R.id.btnContinue).setOnClickListener {
            // The choice is read when Continue is tapped, not tracked in a field; if manual is not
            // checked, the result is FREE_FLIGHT.
            val domeMissionSubType = if (requireView().findViewById<RadioButton>(R.id.radioBtnManual).isChecked) {
                DomeMissionSubType.MANUAL
            } else {
                DomeMissionSubType.FREE_FLIGHT
            }
            missionEditorBus.publish(DomeMissionSubTypeSelectedEvent(
                domeMissionSubType
            ))
            // Dismissal follows the publish, so listeners receive the choice before the dialog
            // goes away.
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()

        // On a 2400 by 1080 display this gives a width of 1728 and a height of 928 pixels; it runs
        // after super.onStart, which shows the dialog.
        val width = (resources.displayMetrics.widthPixels * 0.72).toInt()
        val height = (resources.displayMetrics.heightPixels * 0.86).toInt()

        dialog!!.window?.setLayout(width, height)
    }

    /**
     * Sets the manual image to its selected drawable and the free-flight image to its plain one,
     * so exactly one preview looks selected.
     */
    private fun setManualSelected() {
        requireView().findViewById<ImageView>(R.id.ivDomeManual).setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_dome_manual_selected)
        )
        requireView().findViewById<ImageView>(R.id.ivDomeFreeFlight).setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_dome_freeflight)
        )
    }

    /**
     * The mirror of setManualSelected: free flight shows as selected, manual as plain.
     */
    private fun setFreeFlightSelected() {
        requireView().findViewById<ImageView>(R.id.ivDomeManual).setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_dome_manual)
        )
        requireView().findViewById<ImageView>(R.id.ivDomeFreeFlight).setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_dome_freeflight_selected)
        )
    }
}
