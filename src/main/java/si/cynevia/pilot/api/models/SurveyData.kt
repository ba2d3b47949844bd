/*
 * Request body for submitting the initial survey: an id plus industry, use cases and app answers.
 */
package si.cynevia.pilot.api.models

data class SurveyData(
    val id: Int,
    val response: InitialSurvey
) {

    data class InitialSurvey (
        val industry: String,
        val useCases: List<String>,
        val app: App
    )

    data class App(
        val our: Boolean,
        val other: String?
    )
}
