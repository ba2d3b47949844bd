/*
 * Shows step 2 of 4 in the initial survey, where the user picks one or more usage options for the
 * industry chosen earlier. The industry code and any earlier picks arrive as fragment arguments,
 * which onCreate reads into two fields before the view exists. onViewCreated then wires the Back
 * and Next buttons, relabels up to seven checkboxes for the industry through setScreen, and
 * restores earlier picks. After that, every checkbox toggle rebuilds selectedUsage and enables
 * Next only when at least one box is checked. Next hands the industry code and the selected
 * indices to the host SurveyActivity, so this fragment must be hosted by that activity or the
 * casts throw.
 */
package si.cynevia.pilot.activities.initialSurvey

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import si.cynevia.pilot.R

class SurveyUsageScreen: Fragment() {
    companion object {
        const val ARGS_SELECTED_INDUSTRY = "args-selectedIndustry"
        private const val ARGS_SELECTED_USAGE = "args-selectedUsage"

        /**
         * Builds the fragment with its inputs in the arguments Bundle, which the framework keeps
         * and hands back when it recreates the fragment, so onCreate can always reread them from
         * there.
         */
        fun newInstance(selectedIndustry: Int, selectedUsage: ArrayList<Int>): SurveyUsageScreen {
            val args = Bundle()
            args.putInt(ARGS_SELECTED_INDUSTRY, selectedIndustry)
            args.putIntegerArrayList(ARGS_SELECTED_USAGE, selectedUsage)

            return SurveyUsageScreen().apply {
                arguments = args
            }
        }
    }

    /**
     * Industry code read from the arguments. The code reads 1 to 5 as specific industries. It
     * stays 0 when the key is absent, and 0 or any other unmatched value makes setScreen change no
     * labels or visibility.
     */
    private var selectedIndustry = 0
    /**
     * Zero-based positions of the checked boxes, 0 for checkBox1 through 6 for checkBox7.
     * checkSelected replaces this with a new list on every change instead of editing it in place.
     */
    private var selectedUsage = arrayListOf<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.screen_survey_usage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The HTML string draws the step number 2 in bold ahead of the plain text " of 4".
        requireView().findViewById<TextView>(R.id.surveyTitle2).text = Html.fromHtml("<b>2</b>" + " of 4")

        requireView().findViewById<ImageButton>(R.id.surveyBackButton2).setOnClickListener {
            (activity as SurveyActivity).onBackPressed()
        }

        // Next starts disabled, and setScreen ends in checkSelected, which sets the real state
        // from the restored picks.
        requireView().findViewById<AppCompatButton>(R.id.surveyNextButton2).isEnabled = false
        // The list passed here is whatever selectedUsage holds at click time, which is the result
        // of the latest checkSelected call.
        requireView().findViewById<AppCompatButton>(R.id.surveyNextButton2).setOnClickListener {
            (activity as SurveyActivity).setSoftwareScreen(selectedIndustry, selectedUsage)
        }

        // setScreen runs before the listeners below are attached, so checking boxes there does not
        // trigger them. That is why setCheckboxes ends by calling checkSelected explicitly.
        setScreen()

        // Each listener ignores which box changed and which way. checkSelected rescans all seven
        // boxes, so every path ends up with the same full list.
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).setOnCheckedChangeListener { _, _ -> checkSelected() }
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).setOnCheckedChangeListener { _, _ -> checkSelected() }
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).setOnCheckedChangeListener { _, _ -> checkSelected() }
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).setOnCheckedChangeListener { _, _ -> checkSelected() }
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).setOnCheckedChangeListener { _, _ -> checkSelected() }
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).setOnCheckedChangeListener { _, _ -> checkSelected() }
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).setOnCheckedChangeListener { _, _ -> checkSelected() }
    }

    /**
     * onCreate runs before onCreateView and onViewCreated, so both fields are filled in before
     * setScreen reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            selectedIndustry = it.getInt(ARGS_SELECTED_INDUSTRY)
            // When the usage list is missing, the empty list from the field initializer is kept,
            // which means no box is checked and Next stays disabled.
            it.getIntegerArrayList(ARGS_SELECTED_USAGE)?.let { selectedUsageArg ->
                selectedUsage = selectedUsageArg
            }
        }
    }

    private fun setScreen() {
        // Chooses the label set and visible boxes. Industries 1 and 2 show all seven boxes, 3 and
        // 4 show six, and 5 shows five.
        when (selectedIndustry) {
            1 -> {
                setUpForSurveying()
            }
            2 -> {
                setUpForConstruction()
            }
            3 -> {
                setUpForMining()
            }
            4 -> {
                setUpForInspection()
            }
            5 -> {
                setUpForDocumentation()
            }
        }

        // Restoring checks after relabeling means indices are applied to the boxes of the current
        // industry.
        setCheckboxes()
    }

    /**
     * Each setUp method sets the visibility of every box it uses, so the result does not depend on
     * the visibility the layout or an earlier pass left.
     */
    private fun setUpForSurveying() {
        requireView().findViewById<TextView>(R.id.usageSubtitle).text = "Surveying & Mapping"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).text = "Topographic survey"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).text = "Calculate volume"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).text = "Calculate profile lines"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).text = "Orthophoto mapping"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).text = "Land surveying map for cadastre"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).text = "Textured 3D model for visualization"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).text = "Digital terrain model"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).visibility = View.VISIBLE
    }

    private fun setUpForConstruction() {
        requireView().findViewById<TextView>(R.id.usageSubtitle).text = "Construction"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).text = "Construction site monitoring"
        // Stored indices mean box positions, not labels. Calculate volume is index 1 here and for
        // surveying, but index 3 for mining.
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).text = "Calculate volume"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).text = "Calculate vertical cross-sections"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).text = "Orthophoto mapping"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).text = "BIM"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).text = "Indoor mapping"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).text = "3D Visualization"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).visibility = View.VISIBLE
    }

    private fun setUpForMining() {
        requireView().findViewById<TextView>(R.id.usageSubtitle).text = "Mining"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).text = "Open pit mining"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).text = "Quarry"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).text = "Stockpile management"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).text = "Calculate volume"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).text = "Calculate profile lines"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).text = "Report"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).visibility = View.VISIBLE
        // GONE both hides checkBox7 and removes the space it would take, because mining has only
        // six options.
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).visibility = View.GONE
    }

    private fun setUpForInspection() {
        requireView().findViewById<TextView>(R.id.usageSubtitle).text = "Inspection & Public Safety"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).text = "Road, railway or bridge inspection"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).text = "Building inspection"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).text = "Landslides monitoring"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).text = "Flood studies"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).text = "Accident mapping"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).text = "Forensic mapping"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).visibility = View.VISIBLE
        // Inspection also has six options, so checkBox7 is hidden as it is for mining.
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).visibility = View.GONE
    }

    private fun setUpForDocumentation() {
        requireView().findViewById<TextView>(R.id.usageSubtitle).text = "3D Documentation"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).text = "For archaeological objects"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).text = "For construction site"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).text = "For construction designers"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).text = "For 3D printing"
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).text = "For fun"

        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).visibility = View.VISIBLE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).visibility = View.VISIBLE
        // Documentation has five options, so the last two boxes are both hidden.
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).visibility = View.GONE
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).visibility = View.GONE
    }

    /**
     * Rebuilds the selection from the checkboxes' current states in box order. For example, with
     * checkBox1 and checkBox4 checked it produces [0, 3] and enables Next, and with nothing
     * checked it produces [] and disables Next. It reads isChecked without looking at visibility.
     */
    private fun checkSelected() {
        val selectedTemp = arrayListOf<Int>()

        if (requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).isChecked) {
            selectedTemp.add(0)
        }
        if (requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).isChecked) {
            selectedTemp.add(1)
        }
        if (requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).isChecked) {
            selectedTemp.add(2)
        }
        if (requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).isChecked) {
            selectedTemp.add(3)
        }
        if (requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).isChecked) {
            selectedTemp.add(4)
        }
        if (requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).isChecked) {
            selectedTemp.add(5)
        }
        if (requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).isChecked) {
            selectedTemp.add(6)
        }

        // At least one checked box is required to move on to the next survey step.
        requireView().findViewById<AppCompatButton>(R.id.surveyNextButton2).isEnabled = selectedTemp.size > 0
        // The new list is assigned only after the button state is set, and both come from the same
        // scan.
        selectedUsage = selectedTemp
    }

    /**
     * Sets every box from the current selectedUsage, so boxes not listed are cleared. For example,
     * [2, 5] checks checkBox3 and checkBox6 and unchecks the rest. A stored index with no matching
     * box, such as 7, is simply ignored.
     */
    private fun setCheckboxes() {
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox1).isChecked = selectedUsage.contains(0)
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox2).isChecked = selectedUsage.contains(1)
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox3).isChecked = selectedUsage.contains(2)
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox4).isChecked = selectedUsage.contains(3)
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox5).isChecked = selectedUsage.contains(4)
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox6).isChecked = selectedUsage.contains(5)
        requireView().findViewById<android.widget.CheckBox>(R.id.checkBox7).isChecked = selectedUsage.contains(6)

        // Syncs the selection and the Next button with the restored states, because the checkbox
        // listeners are not yet attached when this runs from onViewCreated.
        checkSelected()
    }
}
