/*
 * Shows the third of four survey steps, asks whether the user works with our software, and submits
 * the whole initial survey from here. The industry and 0-based usage indices come in as fragment
 * arguments built by newInstance; onCreate reads them and shifts the usage indices to 1-based. The
 * Yes and No buttons set selectedOurSoftware and show or hide the text field. Next builds a
 * SurveyData from the stored indices and the field, then sends it with a bearer token taken from
 * the stored AuthState. A missing or expired token sends the user to Login, and any server answer,
 * success or failure, moves the activity to its finish screen.
 */
package si.cynevia.pilot.activities.initialSurvey

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import net.openid.appauth.AuthState
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.login.Login
import si.cynevia.pilot.api.PilotClient
import si.cynevia.pilot.api.models.SurveyData

class SurveySoftwareScreen : Fragment() {

    /**
     * Only 1 to 5 match an industry in getSurveyData, so the default 0 sends an empty mode and no
     * usage entries.
     */
    private var selectedIndustry: Int = 0
    private var selectedUsage: ArrayList<Int> = arrayListOf()

    /**
     * Starts false while the text field is hidden, so Next does nothing until Yes is tapped or No
     * is tapped and a name is typed.
     */
    private var selectedOurSoftware: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.screen_survey_software, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bolds the step number in the step counter.
        requireView().findViewById<TextView>(R.id.surveyTitle3).text = Html.fromHtml("<b>3</b> of 4")
        // The field stays hidden until No is chosen, because no answer is preselected.
        requireView().findViewById<TextView>(R.id.softwareSubtitle).visibility = INVISIBLE
        requireView().findViewById<EditText>(R.id.softwareTextField).visibility = INVISIBLE
        requireView().findViewById<ImageButton>(R.id.surveyBackButton3).setOnClickListener {
            (activity as SurveyActivity).onBackPressed()
        }
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = INVISIBLE
        requireView().findViewById<AppCompatButton>(R.id.surveyNextButton3).setOnClickListener {
            // Whitespace-only input does not count as entered, as it is trimmed to empty when the
            // data is built.
            val softwareEntered = requireView().findViewById<EditText>(R.id.softwareTextField).text.isNotBlank()
            if (softwareEntered || selectedOurSoftware) { // Continue only once our software is chosen or another one is named
                sendSurveyData()
            }
        }

        // Yes means our software is used, so no other name is asked for.
        requireView().findViewById<AppCompatButton>(R.id.softwareYesButton).setOnClickListener {
            hide()
        }

        requireView().findViewById<AppCompatButton>(R.id.softwareNoButton).setOnClickListener {
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {args ->
            selectedIndustry = args.getInt(ARGS_SELECTED_INDUSTRY)
            // A missing list keeps the empty default, so no usage entries are sent. The usage
            // screen counts its boxes from 0, the option tables below from 1.
            args.getIntegerArrayList(ARGS_SELECTED_USAGE)?.let { selectedUsage = ArrayList(it.map { index -> index + 1 }) }
        }
    }

    /**
     * Runs on No: reveals the field, highlights No over Yes and clears the flag so that
     * getSurveyData reads the typed name.
     */
    private fun show() {
        requireView().findViewById<TextView>(R.id.softwareSubtitle).visibility = VISIBLE
        requireView().findViewById<EditText>(R.id.softwareTextField).visibility = VISIBLE
        context?.let {
            requireView().findViewById<AppCompatButton>(R.id.softwareYesButton).setBackgroundColor(ContextCompat.getColor(it, R.color.surveyDefault))
            requireView().findViewById<AppCompatButton>(R.id.softwareNoButton).setBackgroundColor(ContextCompat.getColor(it, R.color.surveySelected))
        }
        selectedOurSoftware = false
    }

    /**
     * Runs on Yes. The field is only hidden, not cleared, so a name typed earlier comes back if No
     * is tapped again, but it is not sent while the flag is true.
     */
    private fun hide() {
        requireView().findViewById<TextView>(R.id.softwareSubtitle).visibility = INVISIBLE
        requireView().findViewById<EditText>(R.id.softwareTextField).visibility = INVISIBLE
        context?.let {
            requireView().findViewById<AppCompatButton>(R.id.softwareYesButton).setBackgroundColor(ContextCompat.getColor(it, R.color.surveySelected))
            requireView().findViewById<AppCompatButton>(R.id.softwareNoButton).setBackgroundColor(ContextCompat.getColor(it, R.color.surveyDefault))
        }
        selectedOurSoftware = true
    }

    private fun sendSurveyData() {
        val token = getToken()
        if (token != null) {
            // The button stays disabled until the call answers, so repeated taps cannot enqueue a
            // second submission.
            requireView().findViewById<ProgressBar>(R.id.loading).visibility = VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.surveyNextButton3).isEnabled = false
            PilotClient.INSTANCE.submitInitialSurvey(token, getSurveyData()).enqueue(object : Callback<Any> {
                // A screen left or recreated meanwhile has no view and no activity; the answer
                // is then dropped.
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    view?.findViewById<AppCompatButton>(R.id.surveyNextButton3)?.isEnabled = true
                    (activity as SurveyActivity?)?.setFinishScreen()
                }
                // A failed request still moves to the finish screen, so the survey never blocks
                // the user.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view?.findViewById<AppCompatButton>(R.id.surveyNextButton3)?.isEnabled = true
                    (activity as SurveyActivity?)?.setFinishScreen()
                }
                }
            )
        } else {
            // Without a usable token the survey cannot be sent, so the user signs in again and
            // this activity is closed.
            val intent = Intent(context, Login::class.java)
            startActivity(intent)
            activity?.finish()
        }
    }

    /**
     * Maps the stored indices to the labels the server receives. For example, industry 2 with
     * usage boxes [0, 3] becomes [1, 4] in onCreate and gives mode "Construction" and usage
     * ["Construction site monitoring", "Orthophoto mapping"]. An index with no label adds an empty
     * string rather than being skipped.
     */
    private fun getSurveyData(): SurveyData {
        var mode: String = ""
        val usage: MutableList<String> = mutableListOf()
        when (selectedIndustry) {
            1 -> {
                mode = "Surveying & Mapping"
                for (item in selectedUsage) {
                    usage.add(getSurveyingOptions(item))
                }
            }
            2 -> {
                mode = "Construction"
                for (item in selectedUsage) {
                    usage.add(getConstructionOptions(item))
                }
            }
            3 -> {
                mode = "Mining"
                for (item in selectedUsage) {
                    usage.add(getMiningOptions(item))
                }
            }
            4 -> {
                mode = "Inspection & Public Safety"
                for (item in selectedUsage) {
                    usage.add(getInspectionOptions(item))
                }
            }
            5 -> {
                mode = "3D Documentation"
                for (item in selectedUsage) {
                    usage.add(getDocumentOptions(item))
                }
            }
        }
        // The typed name is read only when our software was not chosen; otherwise an empty name is
        // sent beside the true flag.
        var software: String = ""
        if(!selectedOurSoftware) {
            software = requireView().findViewById<EditText>(R.id.softwareTextField).text.toString().trim()
        }
        return SurveyData(1, SurveyData.InitialSurvey(mode, usage, SurveyData.App(selectedOurSoftware, software)))
    }

    private fun getToken(): String? {
        // A detached fragment has no context, which gives a null preferences object and so a null
        // token.
        val sharedPref = context?.getSharedPreferences("shared pref", Context.MODE_PRIVATE)
        val json: String? = sharedPref?.getString("stored_credentials", null)
        json?.let {
            val authState = AuthState.jsonDeserialize(json)
            // Neither the client secret nor the access token may have expired (a missing token
            // counts as expired); the token is sent with a "Bearer " prefix, as the Authorization
            // header format expects.
            if (!authState.hasClientSecretExpired() && !authState.needsTokenRefresh) {
                return "Bearer " + authState.accessToken
            }
        }
        return null
    }

    /**
     * Each option table maps a 1-based usage index to its label for one industry and returns an
     * empty string for any other index; the same label, such as "Calculate volume", can appear in
     * several tables.
     */
    private fun getConstructionOptions(id: Int): String {
        return when (id) {
            1 -> "Construction site monitoring"
            2 -> "Calculate volume"
            3 -> "Calculate vertical cross-sections"
            4 -> "Orthophoto mapping"
            5 -> "BIM"
            6 -> "Indoor mapping"
            7 -> "3D Visualization"
            else -> ""
        }
    }

    private fun getDocumentOptions(id: Int): String {
        return when (id) {
            1 -> "For archaeological objects"
            2 -> "For construction site"
            3 -> "For construction designers"
            4 -> "For 3D printing"
            5 -> "For fun"
            else -> ""
        }
    }

    private fun getInspectionOptions(id: Int): String {
        return when (id) {
            1 -> "Road, railway or bridge inspection"
            2 -> "Building inspection"
            3 -> "Landslides monitoring"
            4 -> "Flood studies"
            5 -> "Accident mapping"
            6 -> "Forensic mapping"
            else -> ""
        }
    }

    private fun getMiningOptions(id: Int): String {
        return when (id) {
            1 -> "Open pit mining"
            2 -> "Quarry"
            3 -> "Stockpile management"
            4 -> "Calculate volume"
            5 -> "Calculate profile lines"
            6 -> "Report"
            else -> ""
        }
    }

    private fun getSurveyingOptions(id: Int): String {
        return when (id) {
            1 -> "Topographic survey"
            2 -> "Calculate volume"
            3 -> "Calculate profile lines"
            4 -> "Orthophoto mapping"
            5 -> "Land surveying map for cadastre"
            6 -> "Textured 3D model for visualization"
            7 -> "Digital terrain model"
            else -> ""
        }
    }

    companion object {
        private const val ARGS_SELECTED_INDUSTRY = "args-selectedIndustry"
        private const val ARGS_SELECTED_USAGE = "args-selectedUsage"

        /**
         * Puts both values into the arguments bundle instead of fields, so onCreate can read them
         * again after the fragment is recreated.
         */
        fun newInstance(selectedIndustry: Int, selectedUsage: ArrayList<Int>): SurveySoftwareScreen {
            val frag = SurveySoftwareScreen()
            val bundle = Bundle()
            bundle.putInt(ARGS_SELECTED_INDUSTRY, selectedIndustry)
            bundle.putIntegerArrayList(ARGS_SELECTED_USAGE, selectedUsage)
            frag.arguments = bundle
            return frag
        }
    }
}
