/*
 * Runs a survey as fragments swapped in one container, going from industry to usage to software to
 * finish. Each public set...Screen method replaces the fragment with a right-to-left animation and
 * records the new screen tag in currentScreen. The chosen industry and usage are kept in fields,
 * so stepping back can rebuild earlier screens with the previous choices.
 */
package si.cynevia.pilot.activities.initialSurvey

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import si.cynevia.pilot.R

class SurveyActivity : AppCompatActivity() {

  /**
   * Tag of the screen on display; onBackPressed picks its target from this.
   */
  private var currentScreen = TAG_SCREEN_SURVEY_INDUSTRY
  private var sourceScreen = TAG_SCREEN_SURVEY_INDUSTRY
  private var selectedIndustry: Int = 0
  private var selectedUsage: ArrayList<Int> = ArrayList()

  private var handler: Handler? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_survey)

    handler = Handler(Looper.getMainLooper())
    var setIndustryScreen = true

    // After recreation the fragment manager brings back earlier fragments while these fields start
    // over at defaults. Only a restored industry screen is kept. Any other restored screen is
    // removed, and the flow restarts at industry.
    if (supportFragmentManager.fragments.isEmpty()){
      setIndustryScreen = true
    }else{
      if (supportFragmentManager.fragments[0].tag == TAG_SCREEN_SURVEY_INDUSTRY){
        currentScreen = TAG_SCREEN_SURVEY_INDUSTRY
        setIndustryScreen = false
      } else {
        for (fragment in supportFragmentManager.fragments){
          supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        setIndustryScreen = true
      }
    }

    if (setIndustryScreen){
      setIndustryScreen()
    }

  }

  /**
   * Uses add rather than replace because the container is empty or was just cleared, and shows no
   * animation.
   */
  private fun setIndustryScreen(){
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.add(R.id.surveyFragmentContainer, SurveyIndustryTypeScreen.newInstance(selectedIndustry), TAG_SCREEN_SURVEY_INDUSTRY)
    fragmentTransaction.commit()
    sourceScreen = currentScreen
    currentScreen = TAG_SCREEN_SURVEY_INDUSTRY
  }

  fun setUsageScreen(selectedIndustry: Int){
    this.selectedIndustry = selectedIndustry
    // A new industry pick clears earlier usage choices, so selections made for another industry
    // never reach the usage screen.
    this.selectedUsage = ArrayList()
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
    fragmentTransaction.replace(R.id.surveyFragmentContainer, SurveyUsageScreen.newInstance(selectedIndustry, selectedUsage), TAG_SCREEN_SURVEY_USAGE)
    fragmentTransaction.commit()
    sourceScreen = currentScreen
    currentScreen = TAG_SCREEN_SURVEY_USAGE
  }

  fun setSoftwareScreen(selectedIndustry: Int, selectedUsage: ArrayList<Int>){
    this.selectedIndustry = selectedIndustry
    this.selectedUsage = selectedUsage
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
    fragmentTransaction.replace(R.id.surveyFragmentContainer, SurveySoftwareScreen.newInstance(selectedIndustry, selectedUsage), TAG_SCREEN_SURVEY_SOFTWARE)
    fragmentTransaction.commit()
    sourceScreen = currentScreen
    currentScreen = TAG_SCREEN_SURVEY_SOFTWARE
  }

  fun setFinishScreen(){
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
    fragmentTransaction.replace(R.id.surveyFragmentContainer, SurveyFinishScreen(), TAG_SCREEN_SURVEY_FINISH)
    fragmentTransaction.commit()
    sourceScreen = currentScreen
    currentScreen = TAG_SCREEN_SURVEY_FINISH
  }

  /**
   * Only the usage and software screens step back, one screen per press. On the industry or finish
   * screen the press does nothing, since super.onBackPressed is never called.
   */
  override fun onBackPressed() {
    when(currentScreen){
      TAG_SCREEN_SURVEY_USAGE -> {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
        // The earlier screen is rebuilt rather than popped, because no transaction here joins the
        // back stack. The stored selectedIndustry restores the earlier choice.
        fragmentTransaction.replace(R.id.surveyFragmentContainer, SurveyIndustryTypeScreen.newInstance(selectedIndustry), TAG_SCREEN_SURVEY_INDUSTRY)
        fragmentTransaction.commit()
        currentScreen = TAG_SCREEN_SURVEY_INDUSTRY
        return
      }

      TAG_SCREEN_SURVEY_SOFTWARE -> {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
        fragmentTransaction.replace(R.id.surveyFragmentContainer, SurveyUsageScreen.newInstance(selectedIndustry, selectedUsage), TAG_SCREEN_SURVEY_USAGE)
        fragmentTransaction.commit()
        currentScreen = TAG_SCREEN_SURVEY_USAGE
        return
      }
    }
  }

  companion object {
    private const val TAG_SCREEN_SURVEY_INDUSTRY = "screen_survey_industry"
    private const val TAG_SCREEN_SURVEY_USAGE = "screen_survey_usage"
    private const val TAG_SCREEN_SURVEY_SOFTWARE = "screen_survey_software"
    private const val TAG_SCREEN_SURVEY_FINISH = "screen_survey_finish"
  }
}
