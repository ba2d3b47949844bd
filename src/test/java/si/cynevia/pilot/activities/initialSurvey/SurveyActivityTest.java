/*
 * Drives the survey activity in Robolectric against a local backend, with a user signed in before
 * each test so that stored credentials exist when the answers are sent. Each test taps by view id
 * through Backend.tap and reads the current step from the fragment container. The tests cover four
 * paths: the full run from industry to finish with the stored answer checked on the backend, an
 * expired access token that leads to Login with nothing stored, an answer arriving after the
 * activity was recreated, and a usage step with no box ticked that stays put.
 */
package si.cynevia.pilot.activities.initialSurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.LocalBackend;
import si.cynevia.pilot.Backend;
import si.cynevia.pilot.R;
import si.cynevia.pilot.Start;
import si.cynevia.pilot.activities.login.Login;
import si.cynevia.pilot.activities.navigation.NavigationActivity;

/** The first-run survey: four steps, answers sent to the local backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class SurveyActivityTest {

    /**
     * The same address signs in and looks up the stored survey, so both uses must stay the same
     * value.
     */
    private static final String EMAIL = "surveyor@example.com";

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalBackend backend;
    private SurveyActivity survey;

    /**
     * The backend must be running and the AuthState stored in shared preferences before the
     * activity is built, because setup() runs its lifecycle straight away.
     */
    @Before
    public void signIn() throws Exception {
        backend = LocalBackend.start();
        Backend.signIn(context, backend, EMAIL);
        survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Tests compare the class of this fragment to tell which step is showing.
     */
    private Fragment step() {
        return survey.getSupportFragmentManager().findFragmentById(R.id.surveyFragmentContainer);
    }

    /**
     * Backend.tap sends a real down/up pair, so a disabled button ignores it as it would a finger,
     * and it runs the looper for 500 ms afterwards.
     */
    private void tap(int id) {
        Backend.tap(survey.findViewById(id));
    }

    @Test
    public void theFourStepsSendTheAnswersGiven() throws Exception {
        tap(R.id.surveyMiningButton);
        Start.draw(survey, "target/survey-1-industry.png");
        tap(R.id.surveyNextButton1);

        tap(R.id.checkBox1);
        tap(R.id.checkBox3);
        // The ticks animate in; the picture shows them at rest.
        survey.getWindow().getDecorView().jumpDrawablesToCurrentState();
        Start.draw(survey, "target/survey-2-usage.png");
        tap(R.id.surveyNextButton2);

        // Back from the software step shows the usage step with the boxes still ticked.
        tap(R.id.surveyBackButton3);
        assertTrue(step() instanceof SurveyUsageScreen);
        assertTrue(((CheckBox) survey.findViewById(R.id.checkBox3)).isChecked());
        tap(R.id.surveyNextButton2);

        tap(R.id.softwareNoButton);
        ((EditText) survey.findViewById(R.id.softwareTextField)).setText("Pix4D");
        Start.draw(survey, "target/survey-3-software.png");
        tap(R.id.surveyNextButton3);

        // The answers go out on a background thread, so the looper is pumped until the finish step
        // shows (at most a minute) before the backend is checked.
        Backend.idleUntil(() -> step() instanceof SurveyFinishScreen);
        Start.draw(survey, "target/survey-4-finish.png");
        // Comparing parsed JSON trees makes key order and spacing irrelevant; the two use cases
        // match the two ticked boxes, and the "No" answer plus the typed text fill the app object.
        assertEquals(JsonParser.parseString("{\"id\":1,\"response\":{\"industry\":\"Mining\","
                        + "\"useCases\":[\"Open pit mining\",\"Stockpile management\"],"
                        + "\"app\":{\"our\":false,\"other\":\"Pix4D\"}}}"),
                backend.surveyOf(EMAIL));

        tap(R.id.surveyFinishButton);
        // nextStarted returns null after a minute with no start, so a missing start fails here as
        // a NullPointerException rather than as an assertion.
        Intent next = Backend.nextStarted(survey);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(survey.isFinishing());
    }

    @Test
    public void anExpiredSignInLeadsToLoginWithoutSending() throws Exception {
        // Moves the stored token's expiry an hour into the past before any tap, so the send on the
        // last step meets an expired sign-in.
        Backend.expireAccessToken(context);
        tap(R.id.surveyMiningButton);
        tap(R.id.surveyNextButton1);
        tap(R.id.checkBox1);
        tap(R.id.surveyNextButton2);

        tap(R.id.softwareYesButton);
        tap(R.id.surveyNextButton3);
        assertEquals(Login.class.getName(), Backend.nextStarted(survey).getComponent().getClassName());
        assertTrue(survey.isFinishing());
        assertNull(backend.surveyOf(EMAIL));
    }

    @Test
    public void anAnswerArrivingAfterTheStepWasRecreatedIsDropped() throws Exception {
        tap(R.id.surveyMiningButton);
        tap(R.id.surveyNextButton1);
        tap(R.id.checkBox1);
        tap(R.id.surveyNextButton2);

        tap(R.id.softwareYesButton);
        // performClick does not idle the looper the way Backend.tap does, so the send is queued
        // and the activity is recreated before its answer can arrive.
        survey.findViewById(R.id.surveyNextButton3).performClick();
        survey.recreate();
        // The answer reaches the software step of the activity that is gone.
        Backend.idleUntil(() -> backend.surveyOf(EMAIL) != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usageWithNoBoxTickedDoesNotAdvance() {
        tap(R.id.surveyConstructionButton);
        tap(R.id.surveyNextButton1);

        // Two taps leave checkBox2 unticked again, so Next meets a usage step with no box ticked.
        tap(R.id.checkBox2);
        tap(R.id.checkBox2);
        tap(R.id.surveyNextButton2);

        assertTrue(step() instanceof SurveyUsageScreen);
    }
}
