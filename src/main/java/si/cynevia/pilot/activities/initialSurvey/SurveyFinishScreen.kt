package si.cynevia.pilot.activities.initialSurvey

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.navigation.NavigationActivity

/**
 * Last of four survey steps: thanks the user and continues to the home screen. SurveyActivity is
 * finished, so Back does not return to the survey.
 */
class SurveyFinishScreen : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.screen_survey_finish, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.surveyTitle4).text = Html.fromHtml("<b>4</b> of 4")
        requireView().findViewById<Button>(R.id.surveyFinishButton).setOnClickListener {
            startActivity(Intent(context, NavigationActivity::class.java))
            activity?.finish()
        }
    }
}
