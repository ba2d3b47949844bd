/*
 * Shows a survey step with five single-choice buttons and holds the choice as an integer from 1 to
 * 5, with 0 meaning nothing is chosen. newInstance stores a starting value in the arguments,
 * onCreate copies it into selected, and onViewCreated wires the buttons before calling setScreen
 * to highlight that value. Every highlight goes through setButtons, which enables Next, marks one
 * button selected and retints all five through tintButtonDrawable. Next passes the stored number
 * to the host SurveyActivity.
 */
package si.cynevia.pilot.activities.initialSurvey

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import si.cynevia.pilot.R

class SurveyIndustryTypeScreen : Fragment() {

    // Selected industry: 1..5 matches the buttons below, 0 means none chosen yet
    private var selected = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.screen_survey_industry, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Html.fromHtml renders the step number in bold.
        requireView().findViewById<TextView>(R.id.surveyTitle1).text = Html.fromHtml("<b>1</b> of 4")
        // Next starts disabled, so it cannot send 0; the first call to setButtons enables it,
        // whether from a tap or from setScreen restoring a passed-in value.
        requireView().findViewById<AppCompatButton>(R.id.surveyNextButton1).isEnabled = false
        requireView().findViewById<AppCompatButton>(R.id.surveyNextButton1).setOnClickListener {
            (activity as SurveyActivity).setUsageScreen(selected)
        }
        requireView().findViewById<AppCompatButton>(R.id.surveyMappingButton).setOnClickListener {
            // Each choice listener highlights the tapped view and then records its number;
            // setButtons never reads selected, so this order is not required.
            setButtons(
                it as Button
            )
            selected = 1
        }
        requireView().findViewById<AppCompatButton>(R.id.surveyConstructionButton).setOnClickListener {
            setButtons(
                it as Button
            )
            selected = 2
        }
        requireView().findViewById<AppCompatButton>(R.id.surveyMiningButton).setOnClickListener {
            setButtons(
                it as Button
            )
            selected = 3
        }
        requireView().findViewById<AppCompatButton>(R.id.surveyInspectionButton).setOnClickListener {
            setButtons(
                it as Button
            )
            selected = 4
        }
        requireView().findViewById<AppCompatButton>(R.id.surveyDocumentationButton).setOnClickListener {
            setButtons(
                it as Button
            )
            selected = 5
        }
        // Runs after the view exists because setScreen and setButtons look buttons up through
        // requireView.
        setScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 for a missing key, which leaves nothing chosen.
            selected = it.getInt(ARGS_SELECTED_INDUSTRY)
        }
    }

    private fun setScreen() {
        // Any value outside 1 to 5, including 0, matches no branch, so no button is highlighted
        // and Next stays disabled.
        when (selected) {
            1 -> {
                setButtons(requireView().findViewById<Button>(R.id.surveyMappingButton))
            }
            2 -> {
                setButtons(requireView().findViewById<Button>(R.id.surveyConstructionButton))
            }
            3 -> {
                setButtons(requireView().findViewById<Button>(R.id.surveyMiningButton))
            }
            4 -> {
                setButtons(requireView().findViewById<Button>(R.id.surveyInspectionButton))
            }
            5 -> {
                setButtons(requireView().findViewById<Button>(R.id.surveyDocumentationButton))
            }
        }
    }

    private fun setButtons(button: Button) {
        // After this, Next stays enabled for the life of this view, because nothing sets it back
        // to false.
        requireView().findViewById<AppCompatButton>(R.id.surveyNextButton1).isEnabled = true
        // The check uses reference identity, so only the one view passed in becomes selected and
        // the other four are cleared.
        requireView().findViewById<AppCompatButton>(R.id.surveyMappingButton).isSelected = requireView().findViewById<AppCompatButton>(R.id.surveyMappingButton) === button
        requireView().findViewById<AppCompatButton>(R.id.surveyConstructionButton).isSelected = requireView().findViewById<AppCompatButton>(R.id.surveyConstructionButton) === button
        requireView().findViewById<AppCompatButton>(R.id.surveyMiningButton).isSelected = requireView().findViewById<AppCompatButton>(R.id.surveyMiningButton) === button
        requireView().findViewById<AppCompatButton>(R.id.surveyInspectionButton).isSelected = requireView().findViewById<AppCompatButton>(R.id.surveyInspectionButton) === button
        requireView().findViewById<AppCompatButton>(R.id.surveyDocumentationButton).isSelected = requireView().findViewById<AppCompatButton>(R.id.surveyDocumentationButton) === button
        // Tinting must come after the isSelected updates above, because tintButtonDrawable picks
        // its colours from that flag.
        tintButtonDrawable(requireView().findViewById<Button>(R.id.surveyMappingButton))
        tintButtonDrawable(requireView().findViewById<Button>(R.id.surveyConstructionButton))
        tintButtonDrawable(requireView().findViewById<Button>(R.id.surveyMiningButton))
        tintButtonDrawable(requireView().findViewById<Button>(R.id.surveyInspectionButton))
        tintButtonDrawable(requireView().findViewById<Button>(R.id.surveyDocumentationButton))
    }

    // Tints the left icon by selection state and shows a check mark on the right when selected
    private fun tintButtonDrawable(button: Button) {
        // The context is null when the fragment is not attached, and then the button is left
        // unchanged.
        val context = this.context
        if (context != null) {
            // compoundDrawables is ordered left, top, right, bottom, so index 0 is the left icon
            // that every state keeps.
            val drawables = button.compoundDrawables
            drawables[0].setColorFilter(ContextCompat.getColor(context, if (button.isSelected) R.color.surveySelected else R.color.surveyDefault), PorterDuff.Mode.SRC_ATOP)
            if (button.isSelected) {
                val drawable = ContextCompat.getDrawable(context, R.drawable.ic_survey_select)
                drawable?.setColorFilter(ContextCompat.getColor(context, R.color.surveySelected), PorterDuff.Mode.SRC_ATOP)
                // Setting all four positions again replaces the right drawable and clears top and
                // bottom, so a check mark never remains on a button that is no longer selected.
                button.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null, drawable, null)
            } else
                button.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null, null, null)
        }
    }

    companion object {
        const val ARGS_SELECTED_INDUSTRY = "args-selectedIndustry"

        /**
         * Passing 3, for example, leads onCreate to set selected to 3, and then setScreen
         * highlights the mining button and enables Next.
         */
        fun newInstance(selectedIndustry: Int): SurveyIndustryTypeScreen {
            val fragment = SurveyIndustryTypeScreen()
            val args = Bundle()
            args.putInt(ARGS_SELECTED_INDUSTRY, selectedIndustry)
            fragment.arguments = args
            return fragment
        }
    }
}
